/*
 * Shows a modal summary of a closed or rejected batch and can start a mail about it. The
 * constructor removes the mail button or the requeue controls depending on the status and whether
 * the batch was accepted. Each time the dialog is shown, it queues background queries for the
 * statistics table and, for CodingQC or UQC, for error rates and the coder name. Mail needs both
 * the user's request and the finished coder-name query, so mailRequested and modelLoaded are
 * shared between the button handler and the query callback, and doSendMail runs only when both are
 * set.
 */
package ui;

import beans.ComposeDialog;
import beans.LIntegerField;

import client.ClientTask;
import client.TaskExecuteQuery;

import common.Log;

import java.sql.ResultSet;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import model.ResultSetTableModel;
import model.SumTableModel;

public class StatisticsDialog extends JDialog {
  /**
   * True when the batch was closed, false when rejected; it picks the title text and adds "
   * REJECTED" to the mail subject.
   */
  boolean acceptingBatch;
  /**
   * Batch id sent as a string parameter to all three queries.
   */
  int holdBatchId;
  /**
   * Status key compared against "CodingQC" and "UQC"; any other value loses the mail button and
   * loads only the statistics query.
   */
  String whichStatus;
  private JPanel mainPanel;
  private JPanel titlePane;
  private JTextArea titleText;
  private JScrollPane scrollPanel;
  private JTable table;
  private JPanel closeButtonPane;
  private JPanel buttonPane;
  private JPanel jPanel1;
  private JButton okButton;
  private JButton mailButton;
  private JPanel requeuePane;
  private JLabel requeueLabel;
  private JTextField hoursField;
  private JLabel hoursLabel;
  private JTextArea paramDisplayArea;
  /**
   * Filled by the session_error_rates callback and read row by row in doSendMail, which uses
   * columns 0 through 5.
   */
  TableModel errorRateModel;
  private JTextArea jTextArea1;
  String batchName;
  /**
   * Stays empty if the coder-name query returns no row, and is then passed to the compose dialog
   * as is.
   */
  String coderName = "";
  boolean mailRequested = false; // Set at the time of the "mail" request.
  boolean modelLoaded = false; // Set when the necessary queries have been
  // executed.

  public StatisticsDialog(java.awt.Window parent, String whichStatus, int batchId, boolean acceptingBatch, String batchName) {
    // The parent is cast to JFrame, so a Window of any other kind throws ClassCastException here;
    // the second argument makes the dialog modal.
    super((JFrame) parent, true);
    this.whichStatus = whichStatus;
    this.holdBatchId = batchId;
    this.acceptingBatch = acceptingBatch;
    this.batchName = batchName;
    initComponents();
    setLocationRelativeTo(parent);
     
    System.out.println("whichStatus=" + whichStatus + " acceptingBatch=" +acceptingBatch);
    // The requeue controls stay only for CodingQC with a rejected batch; CodingQC with an accepted
    // batch loses them.
    if ("CodingQC".equals(whichStatus)) {
      if (acceptingBatch) {
        System.out.println("removing requeuePane");
        closeButtonPane.remove(requeuePane);
      }
    } else if ("UQC".equals(whichStatus)) {
      System.out.println("removing requeuePane");
      closeButtonPane.remove(requeuePane);
    } else {
      assert !"QA".equals(whichStatus);
      assert (acceptingBatch);
      buttonPane.remove(mailButton);
      System.out.println("removing requeuePane");
      closeButtonPane.remove(requeuePane);
    }
    titleText.setText(acceptingBatch ? "Batch has been closed." : "Batch has been REJECTED.");
    requeuePane.setEnabled(false);
  }

  /**
   * Each call with true queues the queries again, so showing the dialog twice reloads its data and
   * may trigger a second mail flow.
   */
  public void setVisible(boolean flag) {
    // Always load the statistics. Get error rates and coder name when type is UQC or CodingQC

    if (flag) {
      {
        // The statistics query also receives whichStatus and a true flag; its result replaces the
        // empty placeholder model through setModel.
        final ClientTask task = new TaskExecuteQuery("session_statistics", Integer.toString(holdBatchId), whichStatus,
                true);
        task.setCallback(new Runnable() {
          public void run() {
            try {
              ResultSet rs = (ResultSet) task.getResult();
              setModel(new ResultSetTableModel(rs));
            } catch (Throwable th) {
              Log.quit(th);
            }
          }
        });
        task.enqueue();
      }
      // Error rates and coder name feed only the mail body, so they are fetched just for the
      // statuses that keep the mail button.
      if ("CodingQC".equals(whichStatus) || "UQC".equals(whichStatus)) {
        String sqlName = "session_error_rates";
        final ClientTask task2 = new TaskExecuteQuery(sqlName, Integer.toString(holdBatchId));
        task2.setCallback(new Runnable() {
          public void run() {
            try {

              ResultSet rs2 = (ResultSet) task2.getResult();
              errorRateModel = new ResultSetTableModel(rs2);
            } catch (Throwable th) {
              Log.quit(th);
            }
          }
        });
        task2.enqueue();
        // The coder-name callback is where modelLoaded turns true, so a mail requested earlier is
        // sent from here.
        final ClientTask task3 = new TaskExecuteQuery("session_coder_name", Integer.toString(holdBatchId));
        task3.setCallback(new Runnable() {
          public void run() {
            try {
              ResultSet rs2 = (ResultSet) task3.getResult();
              // Only the first column of the first row is used; extra rows are ignored.
              if (rs2.next()) {
                coderName = rs2.getString(1);
              }

              modelLoaded = true;
              // Returns at once unless the user already pressed Mail, so loading alone never opens
              // the compose dialog.
              doSendMail();
            } catch (Throwable th) {
              Log.quit(th);
            }
          }
        });
        task3.enqueue();
      }
    }
    // Runs after the queries are only queued, so the dialog appears before their results arrive.
    super.setVisible(flag);

  }

  /**
   * Builds the layout: title and parameter text at the top, the scrolling table in the centre and
   * the OK/Mail buttons plus the requeue row at the bottom.
   */
  private void initComponents() {// GEN-BEGIN:initComponents
    jTextArea1 = new JTextArea();
    jPanel1 = new JPanel();
    mainPanel = new JPanel();
    titlePane = new JPanel();
    titleText = new JTextArea();
    paramDisplayArea = new JTextArea();
    scrollPanel = new JScrollPane();
    table = new JTable();
    closeButtonPane = new JPanel();
    buttonPane = new JPanel();
    okButton = new JButton();
    mailButton = new JButton();
    requeuePane = new JPanel();
    requeueLabel = new JLabel();
    // Declared as JTextField but built as LIntegerField, which getHours relies on when it casts
    // back.
    hoursField = new LIntegerField(2);
    hoursLabel = new JLabel();
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Document and Page Counts");
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        closeDialog(evt);
      }
    });

    mainPanel.setLayout(new java.awt.BorderLayout());

    mainPanel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(20, 20, 20, 20)));
    mainPanel.setPreferredSize(new java.awt.Dimension(780, 500));
    titlePane.setLayout(new BoxLayout(titlePane, BoxLayout.Y_AXIS));

    titleText.setEditable(false);
    titleText.setFont(new java.awt.Font("Dialog", 1, 18));
    titleText.setText("titleText");
    titleText.setOpaque(false);
    titlePane.add(titleText);

    paramDisplayArea.setEditable(false);
    paramDisplayArea.setOpaque(false);
    titlePane.add(paramDisplayArea);

    mainPanel.add(titlePane, java.awt.BorderLayout.NORTH);

    scrollPanel.setPreferredSize(new java.awt.Dimension(780, 500));
    // Empty placeholder model with no columns until the statistics query result is installed.
    table.setModel(new javax.swing.table.DefaultTableModel(new Object[][] {},
        new String[] {}));
    // Auto-resize is off so the widths set by computeColumnWidths hold and the scroll pane scrolls
    // sideways.
    table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
    scrollPanel.setViewportView(table);

    mainPanel.add(scrollPanel, java.awt.BorderLayout.CENTER);

    closeButtonPane.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(12,
        1, 1, 1)));
    buttonPane.setLayout(new java.awt.GridLayout(1, 0, 25, 0));

    okButton.setText("OK");
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    });

    buttonPane.add(okButton);

    mailButton.setText("Mail");
    mailButton.setToolTipText("Send mail");
    mailButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        mailButtonActionPerformed(evt);
      }
    });

    buttonPane.add(mailButton);

    closeButtonPane.add(buttonPane);

    requeuePane.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(0, 15,
        0, 0)));
    requeueLabel.setText("Requeue after");
    requeuePane.add(requeueLabel);

    hoursField.setColumns(2);
    requeuePane.add(hoursField);

    hoursLabel.setText("hours");
    requeuePane.add(hoursLabel);

    closeButtonPane.add(requeuePane);

    mainPanel.add(closeButtonPane, java.awt.BorderLayout.SOUTH);

    getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

    pack();
  }// GEN-END:initComponents

  /**
   * Both buttons are disabled so the user cannot close or ask for mail again while waiting for the
   * data; if data is already loaded, the compose dialog opens at once.
   */
  private void mailButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_mailButtonActionPerformed
    mailButton.setEnabled(false);
    okButton.setEnabled(false);
    mailRequested = true;
    doSendMail();
  }// GEN-LAST:event_mailButtonActionPerformed

  /**
   * Called from the button and from the coder-name callback; whichever comes second finds both
   * flags set and builds the mail.
   */
  private void doSendMail() {
    try {
      if (!mailRequested || !modelLoaded) return;
      // Both flags are cleared before composing so a later call cannot open a second compose
      // dialog.
      mailRequested = false;
      modelLoaded = false;
      String subject = batchName;
      // Example: batchName "B7" on a rejected batch gives the subject "B7 REJECTED" and the first
      // body line "Re: B7 REJECTED".
      if (!acceptingBatch) subject = subject + " REJECTED";
      StringBuffer body = new StringBuffer();
      body.append("Re: ");
      body.append(subject);
      body.append("\n");
      // One line per error-rate row, such as "x User: y Rework? z Fields: n", with the two
      // percentage columns added when the fields value is not the string "0".
      for (int i = 0; i < errorRateModel.getRowCount(); i++) {
        body.append(errorRateModel.getValueAt(i, 0));
        body.append(" User: ");
        body.append(errorRateModel.getValueAt(i, 1));
        body.append(" Rework? ");
        body.append(errorRateModel.getValueAt(i, 2));
        body.append(" Fields: ");
        body.append(errorRateModel.getValueAt(i, 3));
        if (!"0".equals(errorRateModel.getValueAt(i, 3))) {
          body.append(" Pct changed: ");
          body.append(errorRateModel.getValueAt(i, 4));
          body.append(" Pct errors: ");
          body.append(errorRateModel.getValueAt(i, 5));
        }
        body.append("\n");
      }
      // Passes the built body, the subject and coderName to the compose dialog.
      JDialog dialog = new ComposeDialog(this, true, 0,
          "", body.toString(), "", subject, "", "", coderName);

      dialog.setVisible(true);
      // After the compose dialog's setVisible call returns, this dialog is disposed as well.
      closeDialog(null);
    } catch (Throwable th) {
      Log.quit(th);
    }
  }

  private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_okButtonActionPerformed
    closeDialog(null);
  }// GEN-LAST:event_okButtonActionPerformed

  /**
   * Clearing the flags means a coder-name callback that arrives after closing finds mailRequested
   * false and does nothing.
   */
  private void closeDialog(java.awt.event.WindowEvent evt) {// GEN-FIRST:event_closeDialog
    mailRequested = false;
    modelLoaded = false;
    dispose();
  }// GEN-LAST:event_closeDialog

  /**
   * Reads the requeue delay in hours as an int from the integer field.
   */
  public int getHours() {
    return ((LIntegerField) hoursField).getValue();
  }

  /**
   * Wraps the query result in SumTableModel and then sizes the columns to the new content.
   */
  private void setModel(TableModel model) {
    SumTableModel summedModel = new SumTableModel(model);
    table.setModel(summedModel);
    SumTableModel.computeColumnWidths(table);
  }

}
