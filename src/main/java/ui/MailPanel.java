/*
 * Builds a Swing panel that switches one scroll pane and one text pane between a received-mail
 * table and a sent-mail table, chosen by two radio buttons. Selecting a single row enqueues a
 * TaskExecuteQuery whose callback fills the text pane and caches the sender, recipients, body and
 * user name. The Reply, Reply All and Forward handlers later pass those cached values into a
 * ComposeDialog. Delete gathers the ids of the selected rows and enqueues a client task. Most
 * methods find the visible table and text area through the viewports, and tell the two tables
 * apart by their names "rec" and "sent".
 */
package ui;

import beans.ComposeDialog;

import client.ClientTask;
import client.TaskDeleteMailsent;
import client.TaskExecuteQuery;
import client.TaskSendMailreceivedData;

import common.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import model.MailreceivedManagedModel;
import model.MailsentManagedModel;
import model.ManagedTableModel;
import model.ManagedTableSorter;

/** MailPanel
*
* This class generates the Mail page.
* It creates a GUI to manage sent and received mail.
*
* The current log-on user may send or receive mail
* -- including mail that is replied to or forwarded -- and manage it
* on the client.
**/

public final class MailPanel extends JPanel {

   /**
    * Instance handed out by getInstance; it is created on the first call and reused after that.
    */
   private static MailPanel mailPane = null; 
   /**
    * Shared table models fetched from the managed-model singletons in the constructor; being
    * static, every MailPanel instance points at the same pair.
    */
   private static MailreceivedManagedModel mailreceivedModel;
   private static MailsentManagedModel mailsentModel;
   /**
    * Values cached by getMailsentTextEntry from the most recently loaded mail (query columns 1 to
    * 4); reply, reply-all and forward reuse them, so they always reflect the last loaded mail and
    * stay empty until a load completes.
    */
   private String mailText = "";
   private String sender = "";
   private String user_name = "";
   private String recipientList = "";
   /**
    * Renderer instances shared by the date columns of both tables and by the Status column of the
    * received table.
    */
   private DefaultTableCellRenderer dateRenderer = new DateRenderer();
   private DefaultTableCellRenderer iconRenderer = new IconRenderer();
   /**
    * Formats a millisecond count as abbreviated month, two-digit day, four-digit year and 12-hour
    * time with an AM/PM marker; used by DateRenderer and getMailValue.
    */
   final DateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy hh:mm aa");

   /**
    * Renders date cells whose model value is the negated millisecond time, held as a number or
    * numeric string.
    */
   private class DateRenderer extends DefaultTableCellRenderer
   {
      public void setValue(Object value)
      {
         // The stored value is parsed and negated back, so a stored -5000 is formatted as 5000 ms
         // after the epoch.
         long date = Long.parseLong(value.toString());
         // DateFormat.format accepts a Number and treats it as milliseconds, which is why the long
         // is boxed here.
         setText(DATE_FORMAT.format(new Long(-date)));
      }
   }

   /**
    * Draws an icon for each of the four known status strings in the Status column; any other value
    * gets empty text instead.
    */
   private class IconRenderer extends DefaultTableCellRenderer
   {
      protected void setValue(Object value)
      {
         // Matching is exact and case-sensitive, so for example "unread" falls through to the
         // empty-text branch.
         if(value.equals("Unread"))
            setIcon(new ImageIcon(getClass().getResource("/images/unread.gif"), "Unread"));
         else if(value.equals("Read"))
            setIcon(new ImageIcon(getClass().getResource("/images/read.gif"), "Read"));
         else if(value.equals("Replied"))
            setIcon(new ImageIcon(getClass().getResource("/images/readReplied.gif"), "Replied"));
         else if(value.equals("Forwarded"))
            setIcon(new ImageIcon(getClass().getResource("/images/readForwarded.gif"), "Forwarded"));
         else
            setText("");
      }
   }

   /** MailPanel
   *
   * This is the MailPanel constructor.
   * It obtains the shared models for the sent and received
   * mail tables.
   **/
   public MailPanel() {
      // Order matters: initComponents must come first because every later step dereferences
      // widgets it creates, and the line-wrap settings combine with the word-wrap style set there.
      Log.print("=== enter MailPanel ===");
      
      // Static fields are assigned through this; each construction reassigns them to the same
      // shared instances.
      this.mailreceivedModel = MailreceivedManagedModel.getInstance();
      this.mailsentModel = MailsentManagedModel.getInstance();
      
      initComponents();
      
      /*
         This causes text in either Text Area to wrap
         on word boundaries.
      */
      textreceivedArea.setLineWrap(true);
      textsentArea.setLineWrap(true);
      
      // initialize mail JTables
      initMailTable();
      
      // turn on/off  buttons associated with mail table
      setButtons();
      
      // default radio button to received 
      receivedRadioButton.setSelected(true);

      // set new mail label to not visible (default)
      newMailLabel.setVisible(false);
   }
   
   /*
      Method to retrieve singleton instance of MailPanel
   */
   public static MailPanel getInstance() {
      // Creates the panel on the first call only and returns that same instance afterwards; the
      // constructor is public as well, so this is one way to obtain a panel.
      if (mailPane == null) {
         mailPane = new MailPanel();
      }
      return mailPane;
   }

   /** 
   * Initialization of components for the mail interface
   */
   private void initComponents() {
      // Creates all widgets, then configures and nests them: a toolbar holding the action buttons,
      // radio buttons and new-mail label at NORTH, and a vertical split of mail table over text
      // area at CENTER.
      menuBar = new JMenuBar();
      fileMenu = new JMenu();
      exitMenuItem = new JMenuItem();
      textsentArea = new JTextArea();
      // Both tables delegate tooltip text and location to the panel handlers, which read the
      // visible table; only the visible table receives mouse events, so that is the hovered one.
      mailsentTable = new JTable() {
         public String getToolTipText(MouseEvent e) {
            return mailGetToolTipText(e);
         }
         public Point getToolTipLocation(MouseEvent e) {
            return mailGetToolTipLocation(e);
         }
      };
      buttonGroup = new ButtonGroup();
      mailToolBar = new JToolBar();
      jPanel2 = new JPanel();
      composeButton = new JButton();
      replyButton = new JButton();
      replyallButton = new JButton();
      forwardButton = new JButton();
      deleteButton = new JButton();
      jPanel1 = new JPanel();
      receivedRadioButton = new JRadioButton();
      sentRadioButton = new JRadioButton();
      newMailLabel = new JLabel();
      mailPanel = new JPanel();
      mailSplitPane = new JSplitPane();
      mailScrollPane = new JScrollPane();
      mailreceivedTable = new JTable() {
         public String getToolTipText(MouseEvent e) {
            return mailGetToolTipText(e);
         }
         public Point getToolTipLocation(MouseEvent e) {
            return mailGetToolTipLocation(e);
         }
      };
      textScrollPane = new JScrollPane();
      textreceivedArea = new JTextArea();

      fileMenu.setMnemonic('F');
      fileMenu.setText("File");
      exitMenuItem.setMnemonic('E');
      exitMenuItem.setText("Exit");
      exitMenuItem.setToolTipText("Exit program.");

      fileMenu.add(exitMenuItem);

      menuBar.add(fileMenu);
      textsentArea.setEditable(false);
      textsentArea.setWrapStyleWord(true);
      // Placeholder model with the sent columns and no rows; initMailTable hands it to the managed
      // sent model and then replaces it. The canEdit array makes every cell read-only.
      mailsentTable.setModel(new DefaultTableModel(
         new Object [][] {

         },
         new String [] {
         "Sent To", "Subject", "Date Sent"
         }
      ) {
         boolean[] canEdit = new boolean [] {
         false, false, false
         };

         public boolean isCellEditable(int rowIndex, int columnIndex) {
            return canEdit [columnIndex];
         }
      }
   );
   
   // The names "sent" and "rec" are how callers of getMailTable tell which table is showing.
   mailsentTable.setName("sent");
   
   setLayout(new BorderLayout());
   
   setMinimumSize(new Dimension(455, 464));
   setPreferredSize(new Dimension(639, 478));
   mailToolBar.setBorderPainted(false);
   // Grid of one row and seven columns that holds the five action buttons, fixed at 390 by 49
   // pixels.
   jPanel2.setLayout(new GridLayout(1, 7));
   
   jPanel2.setMaximumSize(new Dimension(390, 49));
   jPanel2.setMinimumSize(new Dimension(390, 49));
   jPanel2.setPreferredSize(new Dimension(390, 49));
   // Font style 0 is Font.PLAIN, at 10 points.
   composeButton.setFont(new Font("Dialog", 0, 10));
   composeButton.setIcon(new ImageIcon(getClass().getResource("/images/new.gif")));
   composeButton.setText("New");
   composeButton.setToolTipText("New Mail");
   composeButton.setFocusable(false);
   composeButton.setHorizontalTextPosition(SwingConstants.CENTER);
   composeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
   composeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         composeButtonActionPerformed(evt);
      }
   }
);

jPanel2.add(composeButton);

replyButton.setFont(new Font("Dialog", 0, 10));
replyButton.setIcon(new ImageIcon(getClass().getResource("/images/reply.gif")));
replyButton.setText("Reply");
replyButton.setToolTipText("Reply");
replyButton.setFocusable(false);
replyButton.setHorizontalTextPosition(SwingConstants.CENTER);
replyButton.setVerticalTextPosition(SwingConstants.BOTTOM);
// Reply, Reply All, Forward and Delete start disabled; setButtons enables them once a row is
// selected.
replyButton.setEnabled(false);
replyButton.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
      replyButtonActionPerformed(evt);
   }
}
);

jPanel2.add(replyButton);

replyallButton.setFont(new Font("Dialog", 0, 10));
replyallButton.setIcon(new ImageIcon(getClass().getResource("/images/replyall.gif")));
replyallButton.setText("Reply All");
replyallButton.setToolTipText("Reply All");
replyallButton.setFocusable(false);
replyallButton.setHorizontalTextPosition(SwingConstants.CENTER);
replyallButton.setVerticalTextPosition(SwingConstants.BOTTOM);
replyallButton.setEnabled(false);
replyallButton.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
      replyallButtonActionPerformed(evt);
   }
}
);

jPanel2.add(replyallButton);

forwardButton.setFont(new Font("Dialog", 0, 10));
forwardButton.setIcon(new ImageIcon(getClass().getResource("/images/forward.gif")));
forwardButton.setText("Forward");
forwardButton.setToolTipText("Forward");
forwardButton.setFocusable(false);
forwardButton.setHorizontalTextPosition(SwingConstants.CENTER);
forwardButton.setVerticalTextPosition(SwingConstants.BOTTOM);
forwardButton.setEnabled(false);
forwardButton.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
      forwardButtonActionPerformed(evt);
   }
}
);

jPanel2.add(forwardButton);

deleteButton.setFont(new Font("Dialog", 0, 10));
deleteButton.setIcon(new ImageIcon(getClass().getResource("/images/delete.gif")));
deleteButton.setText("Delete");
deleteButton.setToolTipText("Delete");
deleteButton.setFocusable(false);
deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
deleteButton.setEnabled(false);
deleteButton.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
      deleteButtonActionPerformed(evt);
   }
}
);

jPanel2.add(deleteButton);

mailToolBar.add(jPanel2);

jPanel1.setLayout(new BorderLayout());

jPanel1.setBorder(new EtchedBorder());
jPanel1.setMaximumSize(new Dimension(103, 73));
receivedRadioButton.setFont(new Font("Dialog", 0, 11));
receivedRadioButton.setText("Received Mail");
// Both radio buttons share buttonGroup, so selecting one deselects the other; their handlers swap
// the table and text views.
buttonGroup.add(receivedRadioButton);
receivedRadioButton.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
      receivedRadioButtonActionPerformed(evt);
   }
}
);

// Received sits at CENTER and Sent at NORTH, so Sent Mail appears above Received Mail.
jPanel1.add(receivedRadioButton, BorderLayout.CENTER);

sentRadioButton.setFont(new Font("Dialog", 0, 11));
sentRadioButton.setText("Sent Mail");
buttonGroup.add(sentRadioButton);
sentRadioButton.addActionListener(new ActionListener() {
   public void actionPerformed(ActionEvent evt) {
      sentRadioButtonActionPerformed(evt);
   }
}
);

jPanel1.add(sentRadioButton, BorderLayout.NORTH);

mailToolBar.add(jPanel1);

// Shown when the received model changes while the sent view is up; hidden again when Received Mail
// is chosen.
newMailLabel.setIcon(new ImageIcon(getClass().getResource("/images/received.gif")));
newMailLabel.setText("New Mail");
newMailLabel.setToolTipText("");
newMailLabel.setFocusable(false);
mailToolBar.add(newMailLabel);

add(mailToolBar, BorderLayout.NORTH);

mailPanel.setLayout(new BorderLayout());

// In a vertical split the left component is the top pane (mail table) and the right one the bottom
// pane (text); the divider starts 200 pixels from the top.
mailSplitPane.setDividerLocation(200);
mailSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
// Placeholder for received mail with a leading Status column, so Date Sent is column 3 here but
// column 2 in the sent table; all four cells are read-only.
mailreceivedTable.setModel(new DefaultTableModel(
   new Object [][] {
      
   },
   new String [] {
   "Status", "Received From", "Subject", "Date Sent"
   }
) {
   boolean[] canEdit = new boolean [] {
   false, false, false, false
   };
   
   public boolean isCellEditable(int rowIndex, int columnIndex) {
      return canEdit [columnIndex];
   }
}
);

mailreceivedTable.setName("rec");
// Only the received table is placed in the viewport at start; the sent table and its text area are
// attached when Sent Mail is chosen.
mailScrollPane.setViewportView(mailreceivedTable);

mailSplitPane.setLeftComponent(mailScrollPane);

textreceivedArea.setEditable(false);
textreceivedArea.setWrapStyleWord(true);
textScrollPane.setViewportView(textreceivedArea);

mailSplitPane.setRightComponent(textScrollPane);

mailPanel.add(mailSplitPane, BorderLayout.CENTER);

add(mailPanel, BorderLayout.CENTER);
}

   /** 
   * Invoked when the user clicks on "Sent Mail"
   * radio button.
   **/
   private void sentRadioButtonActionPerformed(ActionEvent evt)
   {
      // Swapping the viewport views is what changes getMailTable and getTextArea; setButtons then
      // reflects the sent table's own selection, which each table keeps across switches. The
      // new-mail label is left as it was.
      mailScrollPane.setViewportView(mailsentTable);
      textScrollPane.setViewportView(textsentArea);
      setButtons();
   }
   
   /**
   * Invoked when the user clicks on "Received Mail"
   * radio button.
   **/
   private void receivedRadioButtonActionPerformed(ActionEvent evt)
   {
      mailScrollPane.setViewportView(mailreceivedTable);
      textScrollPane.setViewportView(textreceivedArea);
      // Switching to the received view counts as seeing the new-mail notice.
      newMailLabel.setVisible(false);
      setButtons();
   }
   
   /** 
   * Invoked when the user clicks on "Reply"
   * button.
   */
   private void replyButtonActionPerformed(ActionEvent ae)
   {
      try {
         // getSelectedRow gives the first selected row; setButtons enables Reply only with exactly
         // one row. Recipients, text and sender come from the cached fields, so they belong to the
         // mail last loaded by loadMailText.
         int row = getMailTable().getSelectedRow();
         // Subject is column 2 and date column 3 in getMailValue's numbering; the reply goes to
         // the sender alone (last argument). The status becomes Replied only when the dialog
         // reports success and the received table is showing.
         if (doComposeDialog(row, recipientList, mailText, "Re: ", getMailValue(row, 2), getMailValue(row, 3), sender, sender))
            if (getMailTable().getName().equals("rec"))
         mailreceivedModel.updateStatus(row, "Replied");
      }
      catch(Throwable e) { Log.quit(e); }
   }

   /**
   * Invoked when the user clicks on the "Reply All"
   * button.
   */
   private void replyallButtonActionPerformed(ActionEvent ae)
   {
      try {
         int row = getMailTable().getSelectedRow();
         String list;
         // do not add the sender when the sender is the current user
         if (sender.equals(user_name))
            list = recipientList;
         else 
            list = sender + "; " + recipientList;
         
         if (doComposeDialog(row, recipientList, mailText, "Re: ", getMailValue(row, 2), getMailValue(row, 3), sender, list))
            if (getMailTable().getName().equals("rec"))
         mailreceivedModel.updateStatus(row, "Replied");
      }
      catch(Throwable e) { Log.quit(e); }
   }

   /** 
   * Invoked when the user clicks on the "Compose" 
   * button.
   */
   private void composeButtonActionPerformed(ActionEvent ae)
   {
      try {
         // Row -1 keeps mailsent_id at 0 in doComposeDialog and every text field starts empty; the
         // result is ignored since no row needs a status change.
         doComposeDialog(-1, "", "", "", "", "", "", "");
      } 
      catch(Throwable e) { Log.quit(e); }
   }

   /** 
   * Invoked when the user clicks on the "Forward" 
   * button.
   */
   private void forwardButtonActionPerformed(ActionEvent ae)
   {
      try {
         int row = getMailTable().getSelectedRow();
         // The address argument is empty, so a forward starts with no recipient; on success a
         // received mail is marked Forwarded.
         if (doComposeDialog(row, recipientList, mailText, "Fwd: ", getMailValue(row, 2), getMailValue(row,3), sender, ""))
            if (getMailTable().getName().equals("rec"))
         mailreceivedModel.updateStatus(row,"Forwarded");
      } 
      catch(Throwable e) { Log.quit(e); }
   }

   /**
   * Invoked when the user clicks on the "Delete" 
   * button.
   */
   private void deleteButtonActionPerformed(ActionEvent ae)
   {
      // do nothing if nothing is selected
      int sel = getMailTable().getSelectedRow();
      // getSelectedRow returns -1 when nothing is selected, so Delete then does nothing.
      if (sel > -1) {
         // create hashmap to hold mail ids and "Deleted" status
         Map idMap = new HashMap();
         // Selected rows are view indices; getRowId maps each to the mail's id, stored as a
         // decimal string key with the value "Deleted". Two rows with the same id collapse into
         // one entry.
         ManagedTableModel model = (ManagedTableModel)getMailTable().getModel();
         int[] rows = getMailTable().getSelectedRows();
         for (int i = 0; i < rows.length; i++) {
            idMap.put(Integer.toString(model.getRowId(rows[i])),"Deleted");
         }
         // Clearing the selection fires the selection listener, which disables the row buttons
         // before the task is queued.
         getMailTable().clearSelection();
         if (receivedRadioButton.isSelected()) {
            // clear the text view panel
            textreceivedArea.setText("");
            // send the idMap to the server
            if (idMap.size() > 0) {
               // Received deletions go out as a status map through TaskSendMailreceivedData, sent
               // deletions through TaskDeleteMailsent; this method removes no rows from the table
               // itself.
               ClientTask task = new TaskSendMailreceivedData(idMap);
               task.enqueue();
            }
         }
         else {
            // clear the text view panel
            textsentArea.setText("");
            // send the idMap to the server
            if (idMap.size() > 0) {
               ClientTask task = new TaskDeleteMailsent(idMap);
               task.enqueue();
            }
         }
      }
   }

   /** 
   *  Bring up the compose dialog used to either reply, reply to all, forward, or compose a new message.
   */
   private boolean doComposeDialog(int row, String recipientList, String text, String prefix, String subject, String date, String sender, String addr)
   {
      try {
         // Stays 0 when there is no source row, as for a new message.
         int mailsent_id = 0;
         
         // get mailsent_id from row if applicable
         if (row > -1) {
            // The id is read from the visible table's model, so row must index that table.
            mailsent_id = ((ManagedTableModel)getMailTable().getModel()).getRowId(row);
         }
         // The dialog gets this panel as parent plus all context values; getStatus read after show
         // is what callers use to decide whether to update the mail's status.
         ComposeDialog composeDialog = new ComposeDialog(this, true, mailsent_id, recipientList, text, prefix, subject, date, sender, addr);
         composeDialog.show();
         return composeDialog.getStatus();
      } catch (Throwable e) { 
         // Any failure here ends in Log.quit; false is returned if that call returns.
         Log.quit(e); 
      }
      return false;
   }

   /** 
   * Initialize the mail JTable models, the selection listeners,
   * the new mail notification, and the column widths.
   */
   private void initMailTable() {

      // Each managed model takes the placeholder DefaultTableModel from initComponents and then
      // replaces it on the table; getModel must run before setModel, or the managed model would be
      // handed itself.
      mailsentModel.setTableModel(mailsentTable.getModel());
      mailsentTable.setModel(mailsentModel);
      
      mailreceivedModel.setTableModel(mailreceivedTable.getModel());
      mailreceivedTable.setModel(mailreceivedModel);

      // Single-interval selection allows one contiguous block of rows, which Delete uses; Reply,
      // Reply All and Forward need exactly one row.
      mailreceivedTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
      mailreceivedTable.getSelectionModel().addListSelectionListener (
         new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
               // Intermediate events while the selection is still changing are skipped, so only
               // the final selection runs setButtons and possibly a text query.
               if (e.getValueIsAdjusting()) return;           

               // Set button status
               setButtons();
               // update text area
               if (mailreceivedTable.getSelectedRowCount() == 1)
                  if (mailreceivedTable.getSelectionModel().getMinSelectionIndex() > -1)
               loadMailText();
             }
         });

      // Any change to the received model while the sent view is up counts as new mail: beep and
      // show the label. Changes made while the received view is showing, such as status updates,
      // raise no notice.
      mailreceivedTable.getModel().addTableModelListener (
         new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
               // notify user that new mail has been received
               if (sentRadioButton.isSelected())
                {
                  Toolkit.getDefaultToolkit().beep();
                  newMailLabel.setVisible(true);
               }
            }
       });

      mailsentTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
      mailsentTable.getSelectionModel().addListSelectionListener (
         new ListSelectionListener() {
           public void valueChanged(ListSelectionEvent e) {
            // Same handling as for the received table: final selections only, and text is loaded
            // for exactly one selected row.
            if (e.getValueIsAdjusting()) return;

            // Set button status
            setButtons();
            // update text area
            if (mailsentTable.getSelectedRowCount() == 1)
               if (mailsentTable.getSelectionModel().getMinSelectionIndex() > -1)
                  loadMailText();
            }
        });

        // set column widths for received mail table
        TableColumn column = null;
        // Status (column 0) gets a narrow width and the centred icon renderer; the received date
        // is column 3 and the sent date column 2, both drawn by DateRenderer.
        column = mailreceivedTable.getColumnModel().getColumn(0);
        column.setPreferredWidth(4);
        iconRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        column.setCellRenderer(iconRenderer);
        column = mailreceivedTable.getColumnModel().getColumn(3);
        column.setPreferredWidth(25);
        column.setCellRenderer(dateRenderer);
        
        // set column width for sent mail table
        column = mailsentTable.getColumnModel().getColumn(2);
        column.setPreferredWidth(25);
        column.setCellRenderer(dateRenderer);
   }

   /**
   * Enable/disable buttons depending on the selection of an item
   * in the current mail table.
   */
   private void setButtons() {
      // compose button is always enabled
      composeButton.setEnabled(true);
      
      // Three cases: no selection disables all but Compose; several rows enable only Delete; one
      // row enables Delete and Forward, plus Reply and Reply All only in the received view.
      int sel = getMailTable().getSelectedRow();
      if (sel < 0) {
         deleteButton.setEnabled(false);
         forwardButton.setEnabled(false);
         replyButton.setEnabled(false);
         replyallButton.setEnabled(false);
      }
      else if (getMailTable().getSelectedRowCount() > 1) {
         deleteButton.setEnabled(true);
         forwardButton.setEnabled(false);
         replyButton.setEnabled(false);
         replyallButton.setEnabled(false);
      }
      else {
         deleteButton.setEnabled(true);
         forwardButton.setEnabled(true);
         if (receivedRadioButton.isSelected()) {
            replyButton.setEnabled(true);
            replyallButton.setEnabled(true);
         }
         else {
            replyButton.setEnabled(false);
            replyallButton.setEnabled(false);
         }
      }
   }

   /** 
   * Callback for returning tooltip information to the display.
   */
   public String mailGetToolTipText(java.awt.event.MouseEvent e) {
      // rowAtPoint and columnAtPoint locate the hovered cell. Date columns give no tip: column 3
      // on the received table, and column 2 on the sent table, whose columns sit one further left.
      // Null or empty cells also return null, which shows no tooltip.
      int row = getMailTable().rowAtPoint(e.getPoint());
      int col = getMailTable().columnAtPoint(e.getPoint());
      /* do not get tip text for the Date Sent column: 3 received, 2 sent */
      if (col > 2 || (col == 2 && !getMailTable().getName().equals("rec")))
        return null;
      Object o = getMailTable().getValueAt(row, col);
      if (o == null) return null;
      if (o.toString().equals("")) return null;
      return o.toString();
   }
   
   /** 
   * Callback for finding tooltip position of events.
   */
   public Point mailGetToolTipLocation(java.awt.event.MouseEvent e) {
      // Returns null for null or empty cells, otherwise the cell's top-left corner moved 1 pixel
      // left and 2 up so the tip overlays the cell text. Date cells are not skipped here, but the
      // text handler returns null for them, so no tip appears.
      Point pt; 
      int row = getMailTable().rowAtPoint(e.getPoint());
      int col = getMailTable().columnAtPoint(e.getPoint());
      Object o = getMailTable().getValueAt(row, col);
      if (o == null) return null;
      if (o.toString().equals("")) return null;
      pt = getMailTable().getCellRect(row, col, true).getLocation();
      pt.translate(-1, -2);
      return pt;
   }

   /** 
   * Load the text of the selected mail into the text display.
   */
   private void loadMailText() {
      // Only the visible table's selection is used; the radio button chooses which query to run.
      int row = getMailTable().getSelectedRow();
      if (row > -1) {
         ClientTask task;
         if (sentRadioButton.isSelected()) {
            // The row id from the visible table's sorter is the single query parameter, passed as
            // a decimal string.
            task = new TaskExecuteQuery("Mailsent get text", Integer.toString(((ManagedTableSorter)mailsentTable.getModel()).getRowId(row)));
         }
         else {
            task = new TaskExecuteQuery("Mailreceived get text", Integer.toString(((ManagedTableSorter)mailreceivedTable.getModel()).getRowId(row)));
         }
         // The callback passes the query's ResultSet to getMailsentTextEntry, which picks the
         // target table and text area when it runs, not when the task is enqueued.
         task.setCallback(new Runnable() {
            public void run() {
               getMailsentTextEntry((ResultSet)task.getResult());
            }
         });
         task.enqueue(this);
      }
   }
     
   /**
   * Create the appropriate string for the text display
   * based on selected mail.
   */
   private void getMailsentTextEntry(ResultSet queryResult) {
      // Only the first row is read, and an empty result leaves the cached fields and text
      // unchanged. Columns are 1 sender, 2 recipient list, 3 body, 4 current user name and 5
      // status, which is read only for received mail.
      try
      {  
         // go to first row
         if (queryResult.next()) {
            // initialize the fields
            sender = queryResult.getString(1);
            recipientList = queryResult.getString(2);
            mailText = queryResult.getString(3);
            user_name = queryResult.getString(4);
            if (getMailTable().getName().equals("rec")) {
               // Received mail shows a To: line and a dashed separator above the body; sent mail
               // shows the body alone.
               getTextArea().setText("To: " + recipientList + "\n" +
                  "------------------------------------------" + "\n" +
                  mailText);
               // set status of this mail to be "Read"
               if (queryResult.getString(5).equals("Unread")) {
                  // An Unread mail becomes Read once shown; the row is the received table's
                  // selection at the moment the callback runs.
                  int i = mailreceivedTable.getSelectedRow();
                  mailreceivedModel.updateStatus(i, "Read");
               }
               // Moving the caret to 0 scrolls the text area back to the top for the newly loaded
               // mail.
               textreceivedArea.setCaretPosition(0);
            }
            else {
               getTextArea().setText(mailText);
               textsentArea.setCaretPosition(0);
            }
         }
      }
      catch(SQLException se) { Log.quit(se); }
   }

   /** 
   * Get the current table.
   */   
   private JTable getMailTable() {
      // The viewport's only child is whichever table the last view switch installed, so this
      // returns the visible table.
      return (JTable)mailScrollPane.getViewport().getComponent(0);
   }

   /** 
   * Return the value of a particular row and column in the mail table.
   */  
   private String getMailValue(int row, int col) {
      // Columns follow the received layout (1 From, 2 Subject, 3 Date Sent); a column below 1 is
      // reported through Log.quit.
      if (col < 1)
         Log.quit("(MailPanel.getMailValue) col error " + col);
      if (receivedRadioButton.isSelected()) {
         if (col == 3) {
            // Date cells hold negated milliseconds, as in DateRenderer, and are returned as
            // formatted text.
            long date = Long.parseLong(((ManagedTableSorter)mailreceivedTable.getModel()).getValueAt(row, col).toString());
            return DATE_FORMAT.format(new Long(-date));
         }
         else
            return (String)((ManagedTableSorter)mailreceivedTable.getModel()).getValueAt(row, col);
      }
      else {
         if (col == 3) {
            // The sent table has no Status column, so each requested column is shifted down by
            // one: col 2 reads Subject at model column 1 and col 3 reads Date Sent at model column
            // 2.
            long date = Long.parseLong(((ManagedTableSorter)mailsentTable.getModel()).getValueAt(row, col - 1).toString());
            return DATE_FORMAT.format(new Long(-date));
         }
         else
            return (String)((ManagedTableSorter)mailsentTable.getModel()).getValueAt(row, col - 1);
      }          
   }
   
   /**
   *  Get the current text area.
   */
   private JTextArea getTextArea() {
      // Like getMailTable, returns whichever text area the last view switch placed in the lower
      // viewport.
      return (JTextArea)textScrollPane.getViewport().getComponent(0);
   }

  /**
   * Variables declaration
   */
  private JButton composeButton;
  /**
   * Widgets created in initComponents; jPanel2 holds the action buttons and jPanel1 the two radio
   * buttons.
   */
  private JPanel jPanel2;
  private JButton forwardButton;
  private JRadioButton receivedRadioButton;
  private JButton replyallButton;
  private JMenuBar menuBar;
  private JScrollPane textScrollPane;
  private ButtonGroup buttonGroup;
  private JTextArea textreceivedArea;
  private JScrollPane mailScrollPane;
  private JToolBar mailToolBar;
  private JTextArea textsentArea;
  private JPanel jPanel1;
  private JPanel mailPanel;
  private JTable mailreceivedTable;
  private JMenu fileMenu;
  private JSplitPane mailSplitPane;
  private JButton replyButton;
  private JTable mailsentTable;
  private JButton deleteButton;
  private JMenuItem exitMenuItem;
  private JRadioButton sentRadioButton;
  private JLabel newMailLabel;
  // End of variables declaration

}
