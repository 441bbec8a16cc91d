/*
 * Shows a modal dialog that lists the issues of one page in a table and lets the user add, edit,
 * delete and reorder them. Add and edit open a modal AddEditIssueDialog, while delete and the two
 * move buttons enqueue a TaskSendPageIssue. After each of these actions, getPageissueData enqueues
 * the "pageissue select" query, and its callback installs a fresh table model. The selection
 * listener keeps the button states in line with the selected row. Delete, edit and the move
 * buttons read the issue's sequence number from column 1 of the current model.
 */
package beans;

import client.ClientTask;
import client.TaskExecuteQuery;
import client.TaskSendPageIssue;

import common.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.table.DefaultTableModel;

import model.ResultSetTableModel;

/**
 * Add, Edit, Delete, and Reorder, the issues for a page.
 */
public final class AddEditIssue
    extends JDialog
{
    /**
     * The page whose issues are listed. It is the query parameter, and it is passed to every
     * TaskSendPageIssue and AddEditIssueDialog.
     */
    int pageId;

    /**
     * The move buttons. They are assigned in the constructor after initComponents, and only the
     * selection listener enables them.
     */
    private BasicArrowButton upButton;
    private BasicArrowButton downButton;
    private JButton addButton;
    private JPanel bottomPane;
    private JButton deleteButton;
    private JButton editButton;
    private JPanel issuePane;
    private JScrollPane issueScrollPane;
    private JTable issueTable;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel movePane;
    private JPanel upDownPane;

    /**
     * Creates new form AddEditIssue
     */
    public AddEditIssue(Component comp,int pageId)
    {
        // The owner frame is found from comp, and the dialog is modal, so show() blocks the caller
        // until the dialog closes.
        super(JOptionPane.getFrameForComponent(comp),
              true);
        this.pageId = pageId;
        // The components must exist before the query is enqueued, because its callback sets a
        // model on issueTable.
        initComponents();
        getPageissueData();

        // Single selection lets every action treat getSelectedRow() as the one issue it works on.
        issueTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        issueTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                // Skips the intermediate events fired while a drag is still changing the
                // selection, so only the final state sets the buttons.
                if (e.getValueIsAdjusting())
                {
                    return;
                }
                //Ignore extra messages.
                final ListSelectionModel lsm
                           = (ListSelectionModel)e.getSource();
                // With nothing selected, only Add stays usable.
                if (lsm.isSelectionEmpty())
                {
                    upButton.setEnabled(false);
                    downButton.setEnabled(false);
                    editButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                    addButton.setEnabled(true);
                }
                else
                {
                    int row = issueTable.getSelectedRow();
                    // Up is off for the top row and Down is off for the bottom row. For example,
                    // with three rows, selecting row 2 enables Up and disables Down; with one row,
                    // both stay off.
                    if (row <= 0)
                    {
                        upButton.setEnabled(false);
                    }
                    else
                    {
                        upButton.setEnabled(true);
                    }
                    if (row >= issueTable.getRowCount() - 1)
                    {
                        downButton.setEnabled(false);
                    }
                    else
                    {
                        downButton.setEnabled(true);
                    }
                    editButton.setEnabled(true);
                    deleteButton.setEnabled(true);
                    addButton.setEnabled(true);
                }
           }
        });

        upButton = new BoxButton(BoxButton.UP);
        downButton = new BoxButton(BoxButton.DOWN);
        // These stay disabled until the selection listener sees a row that can move.
        upButton.setEnabled(false);
        downButton.setEnabled(false);
        // Placed in the two-row grid built in initComponents, with Up above Down.
        upDownPane.add(upButton);
        upDownPane.add(downButton);

        upButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                upButtonActionPerformed(evt);
            }
        });

        downButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                downButtonActionPerformed(evt);
            }
        });
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        movePane = new JPanel();
        jLabel2 = new JLabel();
        upDownPane = new JPanel();
        issuePane = new JPanel();
        issueScrollPane = new JScrollPane();
        issueTable = new JTable();
        bottomPane = new JPanel();
        jPanel1 = new JPanel();
        editButton = new JButton();
        addButton = new JButton();
        deleteButton = new JButton();

        setModal(true);
        movePane.setLayout(new FlowLayout(FlowLayout.LEFT));

        // Style 1 is Font.BOLD.
        jLabel2.setFont(new Font("Dialog", 1, 14));
        jLabel2.setText("  Move Selected Issue: ");
        jLabel2.setVerticalAlignment(SwingConstants.TOP);
        movePane.add(jLabel2);

        // Two rows and one column, so the Up and Down arrows stack vertically.
        upDownPane.setLayout(new GridLayout(2, 1));

        movePane.add(upDownPane);

        getContentPane().add(movePane, BorderLayout.NORTH);

        issuePane.setLayout(new BorderLayout());

        issuePane.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        issuePane.setPreferredSize(new Dimension(359, 309));
        issueScrollPane.setFocusable(false);
        issueScrollPane.setPreferredSize(new Dimension(753, 503));
        issueTable.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        // An empty placeholder model that getPageissueData replaces once the query returns.
        issueTable.setModel(new DefaultTableModel(new Object[0][], new String[0]));
        issueTable.setFocusable(false);
        issueTable.setIntercellSpacing(new Dimension(2, 1));
        // Double clicks are routed to the Edit button.
        issueTable.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent evt)
            {
                issueTableMouseClicked(evt);
            }
        });

        issueScrollPane.setViewportView(issueTable);

        issuePane.add(issueScrollPane, BorderLayout.CENTER);

        getContentPane().add(issuePane, BorderLayout.CENTER);

        // One row, with as many columns as buttons and 20-pixel gaps between them.
        jPanel1.setLayout(new GridLayout(1, 0, 20, 0));

        editButton.setMnemonic('E');
        editButton.setText("  Edit  ");
        editButton.setToolTipText("Edit the selected issue.");
        // Edit and Delete need a selected row, so they start disabled; Add does not.
        editButton.setEnabled(false);
        editButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                editButtonActionPerformed(evt);
            }
        });

        jPanel1.add(editButton);

        addButton.setMnemonic('A');
        addButton.setText("  Add ");
        addButton.setToolTipText("Add an issue for this page.");
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                addButtonActionPerformed(evt);
            }
        });

        jPanel1.add(addButton);

        deleteButton.setMnemonic('D');
        deleteButton.setText("Delete");
        deleteButton.setToolTipText("Delete the selected issue.");
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                deleteButtonActionPerformed(evt);
            }
        });

        jPanel1.add(deleteButton);

        bottomPane.add(jPanel1);

        getContentPane().add(bottomPane, BorderLayout.SOUTH);

        // Sizes the dialog to the preferred sizes of the panels built above.
        pack();
    }

    private void issueTableMouseClicked(MouseEvent evt)
    {
        try
        {
            // Uses doClick, so a double click takes the same path and enabled check as pressing
            // Edit.
            if (evt.getClickCount() > 1)
            {
                editButton.doClick();
            }

        }
        catch (Throwable th)
        {
            // Any failure in a handler is handed to Log.quit.
            Log.quit(th);
        }
    }

    private void addButtonActionPerformed(ActionEvent evt)
    {
        try
        {
            int i = issueTable.getSelectedRow();
            if (issueTable.getModel() != null)
            {
                // The table is the parent component and the sequence passed is 0. Edit, by
                // contrast, passes the selected row's sequence.
                AddEditIssueDialog issueDialog =
                    new AddEditIssueDialog(issueTable,pageId,0);
                issueDialog.setModal(true);
                // The dialog is modal, so the reload below runs only after the add dialog closes.
                issueDialog.show();
                getPageissueData();
            }
        }
        catch (Throwable th)
        {
            Log.quit(th);
        }
    }

    private void deleteButtonActionPerformed(ActionEvent evt)
    {
        try
        {
            int i = issueTable.getSelectedRow();
            // getSelectedRow() returns -1 with no selection, and then nothing happens.
            if (i > -1)
            {
                Toolkit.getDefaultToolkit().beep();
                Object[] options = {"Yes","No"};
                // No is the default button. The result is the index of the chosen option, so 0
                // means Yes; choosing No or closing the window (-1) leaves the issue alone.
                int ok = JOptionPane.showOptionDialog(this,
                    "Do you want to delete the selected issue:  " +
                      issueTable.getModel().getValueAt(i,0) + " ",
                    "Delete Verification",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,options,options[1]); 
                if (ok == 0)
                {
                    // Column 1 must hold the sequence as a String. A non-String value fails the
                    // cast, and a non-numeric one throws NumberFormatException; either ends up in
                    // Log.quit.
                    int sequence =
                        Integer.parseInt((String)issueTable.getModel().
                           getValueAt(i,1));
                    // The task carries the page, the sequence and an empty string. The table is
                    // refreshed by a separate query that is enqueued right after this task.
                    ClientTask task = 
                        new TaskSendPageIssue(pageId,sequence,"");
                    task.enqueue(this);
                    getPageissueData();
                }
            }
        }
        catch (Throwable th)
        {
            Log.quit(th);
        }
    }

    private void editButtonActionPerformed(ActionEvent evt)
    {
        try
        {
            int i = issueTable.getSelectedRow();
            // Relies on a selected row, because with no selection the index is -1 and reading the
            // cell throws. The selection listener enables Edit only while a row is selected.
            int sequence =
                Integer.parseInt((String)issueTable.getModel().getValueAt(i,1));
            AddEditIssueDialog issueDialog =
                new AddEditIssueDialog(this,pageId,sequence);
            issueDialog.setModal(true);
            // Blocks until the edit dialog closes, then reloads the list.
            issueDialog.show();
            getPageissueData();
        }
        catch (Throwable th)
        {
            Log.quit(th);
        }
    }

    private void upButtonActionPerformed(ActionEvent evt)
    {
        try
        {
            int i = issueTable.getSelectedRow();
            // Sends the selected issue's sequence with -1; the down handler sends 1 instead. The
            // listener keeps Up disabled on the first row.
            ClientTask task = 
                new TaskSendPageIssue(pageId,
                                      Integer.parseInt((String)issueTable.getModel().
                                            getValueAt(i,1)),
                                      -1);
            task.enqueue(this);
            getPageissueData();
        }
        catch (Throwable th)
        {
            Log.quit(th);
        }
    }

    private void downButtonActionPerformed(ActionEvent evt)
    {
        try
        {
            int i = issueTable.getSelectedRow();
            // Same as the up handler but with 1. The listener keeps Down disabled on the last row.
            ClientTask task = 
                new TaskSendPageIssue(pageId,
                                      Integer.parseInt((String)issueTable.getModel().
                                            getValueAt(i,1)),
                                      1);
            task.enqueue(this);
            getPageissueData();
        }
        catch (Throwable th)
        {
            Log.quit(th);
        }
    }

    private void getPageissueData()
    {
        // Runs the named query "pageissue select" with the page id as its single string parameter.
        // The result is delivered through the callback, not returned here.
        ClientTask task = 
            new TaskExecuteQuery("pageissue select",Integer.toString(pageId));
        task.setCallback(new Runnable()
        {
            public void run()
            {
                // The task result is cast to ResultSet before it is handed on.
                getPageissueDataEntry((ResultSet)task.getResult());
            }
        });
        task.enqueue(this);
    }

    private void getPageissueDataEntry(ResultSet queryResult)
    {
        // A null result keeps the current model, so the table goes on showing the previous list.
        if (queryResult != null)
        {
            // Each reload builds a new model, and ResultSetTableModel receives the single header
            // "Issue".
            issueTable.setModel(new ResultSetTableModel(queryResult,
                     new String[] {"Issue"}));
        }
    }


    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
        // Builds the dialog for page 0 with no parent, so getFrameForComponent(null) falls back to
        // the shared root frame.
        new AddEditIssue(null,0);
    }
}
