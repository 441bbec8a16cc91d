/*
 * Shows a Swing page that lists users in a table and lets an administrator add, edit or delete
 * them. The constructor builds the components and wraps the table's model in a ManagedTableSorter
 * over an SQLManagedTableModel. It also enables Edit and Delete only while a row is selected. Add
 * and Edit open a modal AddEditUsers dialog, while Delete asks for confirmation and then enqueues
 * a TaskSendUsersData with the user's id and name. tabSelected rebuilds the table model each time
 * the tab is shown, and every handler sends any Throwable to Log.quit.
 */
package ui;

import beans.AddEditUsers;

import client.ClientTask;
import client.TaskSendUsersData;

import common.Log;
import common.UsersData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import model.ManagedTableModel;
import model.ManagedTableSorter;
import model.SQLManagedTableModel;

public final class UserAdminPage extends AbstractPage
{
  private JButton addUserButton;
  private JPanel bottomPane;
  private JButton deleteUserButton;
  private JButton editUserButton;
  private JMenuItem exitMenuItem;

  private JMenu fileMenu;

  private JPanel jPanel1;
  private JMenuBar menuBar;
  private JPanel userPane;
  private JScrollPane usersScrollPane;
  private JTable usersTable;


  public UserAdminPage(AdminFrame frame)
  {
    super(frame);
    initComponents();
    // The DefaultTableModel set in initComponents supplies the column headers, so it is handed to
    // makeInstance under the key "UserAdminPage.usersTable" before the sorter wraps the result.
    usersTable.setModel(new ManagedTableSorter(0,
      SQLManagedTableModel.makeInstance("UserAdminPage.usersTable",usersTable.getModel())));
    editUserButton.setEnabled(false);
    deleteUserButton.setEnabled(false);
    // Edit and Delete always act on exactly one row.
    usersTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    usersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
      public void valueChanged(ListSelectionEvent e)
      {
        // Ignores events fired while the selection is still changing, such as during a drag, so
        // the buttons are updated once for the final selection.
        if (e.getValueIsAdjusting())
          return;
        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        if (lsm.isSelectionEmpty())
        {
          editUserButton.setEnabled(false);
          deleteUserButton.setEnabled(false);
        }
        else
        {
          editUserButton.setEnabled(true);
          deleteUserButton.setEnabled(true);
        }
      }
    });

    // column width setting
    TableColumn column = null;
    // Indices 2 through 7 are the headers "Unitize" through "Team Ldr" from initComponents, so
    // this block must be kept in step with that header order. getColumn throws if the model has
    // fewer than eight columns.
    column = usersTable.getColumnModel().getColumn(2);
    column.setPreferredWidth(20);
    column = usersTable.getColumnModel().getColumn(3);
    column.setPreferredWidth(20);
    column = usersTable.getColumnModel().getColumn(4);
    column.setPreferredWidth(20);
    column = usersTable.getColumnModel().getColumn(5);
    column.setPreferredWidth(25);
    column = usersTable.getColumnModel().getColumn(6);
    column.setPreferredWidth(18);
    column = usersTable.getColumnModel().getColumn(7);
    column.setPreferredWidth(20);
  }
  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    menuBar = new JMenuBar();
    fileMenu = new JMenu();
    exitMenuItem = new JMenuItem();
    userPane = new JPanel();
    usersScrollPane = new JScrollPane();
    // Uses the inner subclass rather than a plain JTable so each cell can supply its own tooltip
    // text and position.
    usersTable = new UsersTableClass();
    bottomPane = new JPanel();
    jPanel1 = new JPanel();
    editUserButton = new JButton();
    addUserButton = new JButton();
    deleteUserButton = new JButton();

    fileMenu.setMnemonic('F');
    fileMenu.setText("File");
    exitMenuItem.setMnemonic('E');
    exitMenuItem.setText("Exit");
    exitMenuItem.setToolTipText("Exit program.");
    exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        UserAdminPage.this.exitMenuItemActionPerformed(evt);
      }
    });

    fileMenu.add(exitMenuItem);

    menuBar.add(fileMenu);

    setLayout(new BorderLayout());

    userPane.setLayout(new BorderLayout());

    userPane.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));

    usersTable.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));

    // This model has no rows and only defines the ten headers, which the constructor passes on
    // when it replaces the model.
    usersTable.setModel(new DefaultTableModel(new Object [][] {

      },
      new String [] {
        "User Name", "Name", "Unitize", "Unitize QC", "Coding", "Coding QC", "QA", "Team Ldr", "Admin", "Team"
      }
    ));

    usersTable.setFocusable(false);
    usersTable.setIntercellSpacing(new Dimension(2, 1));

    usersTable.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        UserAdminPage.this.usersTableMouseClicked(evt);
      }
    });

    usersScrollPane.setViewportView(usersTable);

    userPane.add(usersScrollPane, "Center");

    add(userPane, "Center");

    jPanel1.setLayout(new java.awt.GridLayout(1, 0, 20, 0));

    editUserButton.setText("  Edit  ");
    editUserButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        UserAdminPage.this.editUserButtonActionPerformed(evt);
      }
    });

    jPanel1.add(editUserButton);

    addUserButton.setText("  Add ");
    addUserButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        UserAdminPage.this.addUserButtonActionPerformed(evt);
      }
    });

    jPanel1.add(addUserButton);

    deleteUserButton.setText("Delete");
    deleteUserButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        UserAdminPage.this.deleteUserButtonActionPerformed(evt);
      }
    });

    jPanel1.add(deleteUserButton);

    bottomPane.add(jPanel1);

    add(bottomPane, "South");

  }//GEN-END:initComponents
  /**
   * Overrides the two JTable tooltip hooks and forwards them to usersGetToolTipText and
   * usersGetToolTipLocation on the enclosing page.
   */
  private class UsersTableClass
    extends JTable
  {
    public String getToolTipText(MouseEvent event) {
      return usersGetToolTipText(event);
    }
    public Point getToolTipLocation(MouseEvent event) {
      return usersGetToolTipLocation(event);
    }
  }

  /**
   * Delegates to exitForm and routes any Throwable it raises to Log.quit.
   */
  private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_exitMenuItemActionPerformed
  {//GEN-HEADEREND:event_exitMenuItemActionPerformed
    try
    {
      exitForm();
    }
    catch(Throwable th)
    {
      Log.quit(th);
    }
  }//GEN-LAST:event_exitMenuItemActionPerformed

  /**
   * Uses the hovered cell's value as the tooltip text. It returns null for a null or empty value,
   * so such cells show no tooltip.
   */
  public String usersGetToolTipText(MouseEvent event ) {
    int  row = usersTable.rowAtPoint(event.getPoint());
    int  col = usersTable.columnAtPoint(event.getPoint());
    Object o = usersTable.getValueAt(row,col);
    if (o == null)
      return null;
    if (o.toString().equals(""))
      return null;
    return o.toString();
  }

  public Point usersGetToolTipLocation(MouseEvent event ) {
    int  row = usersTable.rowAtPoint(event.getPoint());
    int  col = usersTable.columnAtPoint(event.getPoint());
    Object o = usersTable.getValueAt(row,col);
    if (o == null)
      return null;
    if (o.toString().equals(""))
      return null;
    // Puts the tooltip at the cell's top-left corner, nudged one pixel left and two pixels up. For
    // a cell at (100, 40), the tip appears at (99, 38), so it overlays the cell's own text.
    Point pt = usersTable.getCellRect(row,col,true).getLocation();
    pt.translate(-1, -2);
    return pt;
  }

  private void usersTableMouseClicked(MouseEvent evt) {//GEN-FIRST:event_usersTableMouseClicked
    try
    {
      // A single click does nothing beyond the table's normal selection. A double click presses
      // Edit through doClick, so a double click and the button share one path.
      if (evt.getClickCount()<=1)
      {
      }
      else
      {
        editUserButton.doClick();
      }
    }
    catch(Throwable th)
    {
      Log.quit(th);
    }
  }//GEN-LAST:event_usersTableMouseClicked

  private void addUserButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addUserButtonActionPerformed
    try
    {
      // Passes 0 where Edit passes the selected row's id.
      AddEditUsers usersDialog = new AddEditUsers(this,0);
      usersDialog.setModal(true);
      // Because the dialog is modal, show blocks until the dialog is closed.
      usersDialog.show();
    }
    catch(Throwable th)
    {
      Log.quit(th);
    }
  }//GEN-LAST:event_addUserButtonActionPerformed

  private void deleteUserButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_deleteUserButtonActionPerformed
    try
    {
      // getSelectedRow returns -1 when nothing is selected, and the check below then skips the
      // whole delete.
      int i = usersTable.getSelectedRow();
      Log.print("(Users).deleteUserButton Users i = "+i);
      if (i >= 0 )
      {
        Log.print("Users.deleteUserButtonActionPerformed, i = "+i);
        Object[] options = {"Yes","No"};
        // The dialog preselects "No". The returned index 0 means "Yes", which equals YES_OPTION.
        // Closing the dialog returns CLOSED_OPTION, so the user is not deleted.
        int ok = JOptionPane.showOptionDialog(this,
          "Do you want to delete this user:  "+(String)((ManagedTableModel)usersTable.getModel()).getValueAt(i,0)+" ",
          "Delete Verification",
          JOptionPane.YES_NO_OPTION,
          JOptionPane.QUESTION_MESSAGE,
          null,
          options,
          options[1]);

        if (ok == JOptionPane.YES_OPTION )
        {
          // Reads the row id and the column 0 "User Name" value from the table's current model for
          // the same selected row, and passes both to deleteUser.
          deleteUser(this,((ManagedTableModel)usersTable.getModel()).getRowId(i),(String)((ManagedTableModel)usersTable.getModel()).getValueAt(i,0));
        }
      }
    }
    catch(Throwable th)
    {
      Log.quit(th);
    }
  }//GEN-LAST:event_deleteUserButtonActionPerformed

  private void editUserButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editUserButtonActionPerformed
    try
    {
      int i = usersTable.getSelectedRow();
      Log.print("(Users).editUserButton table selection is "+i);
      // Reads the id of the selected row from the table's current model and opens the dialog for
      // that user.
      AddEditUsers usersDialog = new AddEditUsers(this,((ManagedTableModel)usersTable.getModel()).getRowId(i));
      usersDialog.setModal(true);
      usersDialog.show();
    }
    catch(Throwable th)
    {
      Log.quit(th);
    }
  }//GEN-LAST:event_editUserButtonActionPerformed

  /** @param args the command line arguments */
  public static void main(String args[])
  {
    // Opens the page inside the frame returned by AdminFrame.getInstance(null).
    new UserAdminPage(AdminFrame.getInstance(null)).setVisible(true);
  }

  /**
   * Fills only users_id and user_name in a new UsersData and enqueues the send task against the
   * parent component. Because it is static, it can be called without a page instance.
   */
  protected static void deleteUser(Component parent,int id,String name)
  {
    UsersData data = new UsersData();
    data.users_id = id;
    data.user_name = name;
    ClientTask task = new TaskSendUsersData(data);
    task.enqueue(parent);
  }

  /**
   * Always returns true, so no cross-field check ever fails.
   */
  private boolean crossFieldEdits()
  {
    return true;
  }

  /**
   * Always returns true, so this page never blocks leaving it.
   */
  protected boolean exitPageCheck()
  {
    return true;
  }

  /**
   * Returns the menu bar built in initComponents, which holds only File with Exit.
   */
  protected JMenuBar getPageJMenuBar()
  {
    return menuBar;
  }

  protected void tabSelected()
  {
    Log.print("UserAdminPage tabSelected");
    // Keeps the current model so that it can be passed to makeInstance and then registered after
    // the table has switched to the new sorter.
    ManagedTableModel model1 = (ManagedTableModel)usersTable.getModel();
    usersTable.setModel(new ManagedTableSorter(0,
      SQLManagedTableModel.makeInstance("UserAdminPage.usersTable",model1)));
    model1.register();
  }
}
