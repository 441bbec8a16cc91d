/*
 * Modal dialog that asks for a sampling percentage, a scope (all teams, one team or one coder) and
 * a source (pull from QC Complete, or sample batches already in QA), then runs a sampling task and
 * keeps the document count it returns. Showing the dialog enqueues two queries whose callbacks
 * fill the team and coder combos and enable their radio buttons; the coder callback also decides
 * which source buttons are usable. Every listener funnels into checkEnable, which keeps OK enabled
 * only while the input is complete. OK locks the dialog, enqueues TaskSampleQA, and that task's
 * callback stores the count and disposes the dialog.
 */
package ui;

import beans.LIntegerField;

import client.ClientTask;
import client.TaskExecuteQuery;
import client.TaskSampleQA;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.table.TableModel;

import model.ResultSetTableModel;
import model.TableComboModel;

public class QASampleDialog extends javax.swing.JDialog {

    /**
     * Read only by setLocationRelativeTo in initComponents, to place the dialog near this
     * component.
     */
    private java.awt.Component parentItem;
    /**
     * Null until the team query's callback runs; column 1 of the row picked in teamCombo supplies
     * the team id string sent to the sampling task.
     */
    private TableModel teamModel;
    /**
     * Null until the coder query's callback runs; column 1 is the user id string, and columns 2
     * and 3 hold "1" flags that enableSampleButtons reads.
     */
    private TableModel coderModel;
    /**
     * Stays 0 if the dialog is cancelled, since only the sampling task's callback sets it.
     */
    private int documentCount = 0;

    
    /** Creates new form QASampleDialog */
    public QASampleDialog(JFrame parent, java.awt.Component parentItem) {
        // The true flag makes the dialog modal, so showing it blocks the caller until it is
        // disposed.
        super(parent, true);
        // Assigned before initComponents because that method calls setLocationRelativeTo with this
        // field; in the other order the field would still be null there.
        this.parentItem = parentItem;
        initComponents();   
    }

    public QASampleDialog(javax.swing.JDialog parent, java.awt.Component parentItem) {
        super(parent, true);
        this.parentItem = parentItem;
        initComponents();   
    }

    
    
        
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        selectGroup = new javax.swing.ButtonGroup();
        radioGroup = new javax.swing.ButtonGroup();
        outerPanel = new javax.swing.JPanel();
        sampleSelectPanel = new javax.swing.JPanel();
        sampleNewButton = new javax.swing.JRadioButton();
        sampleOldButton = new javax.swing.JRadioButton();
        percentPanel = new javax.swing.JPanel();
        selectLabel = new javax.swing.JLabel();
        percent = new beans.LIntegerField(2);
        fromLabel = new javax.swing.JLabel();
        allButton = new javax.swing.JRadioButton();
        teamButton = new javax.swing.JRadioButton();
        teamCombo = new javax.swing.JComboBox();
        coderButton = new javax.swing.JRadioButton();
        coderCombo = new javax.swing.JComboBox();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing disposes the dialog for now; okButtonActionPerformed switches this to
        // DO_NOTHING_ON_CLOSE once a sample is running.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setLocationRelativeTo(parentItem);
        outerPanel.setLayout(new java.awt.GridBagLayout());

        outerPanel.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(40, 40, 40, 40)));
        sampleSelectPanel.setLayout(new javax.swing.BoxLayout(sampleSelectPanel, javax.swing.BoxLayout.Y_AXIS));

        sampleSelectPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0)));
        sampleNewButton.setText("Select from QC Complete; move to QA");
        selectGroup.add(sampleNewButton);
        // Both source buttons start disabled; only enableSampleButtons turns them on, once the
        // coder query has returned.
        sampleNewButton.setEnabled(false);
        sampleSelectPanel.add(sampleNewButton);

        sampleOldButton.setText("Select from batches currently in QA");
        selectGroup.add(sampleOldButton);
        sampleOldButton.setEnabled(false);
        sampleSelectPanel.add(sampleOldButton);

        java.awt.GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        outerPanel.add(sampleSelectPanel, gridBagConstraints1);

        percentPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        selectLabel.setText("Select ");
        percentPanel.add(selectLabel);

        percent.setColumns(2);
        // A JTextField fires an action event when Enter is pressed, so the OK state is rechecked
        // then.
        percent.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkEnable(evt);
            }
        });

        // Any property change on the field also reruns checkEnable, so OK tracks the value without
        // waiting for Enter.
        percent.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                percentPropertyChange(evt);
            }
        });

        percentPanel.add(percent);

        fromLabel.setText(" percent from:");
        percentPanel.add(fromLabel);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(15, 0, 10, 0);
        outerPanel.add(percentPanel, gridBagConstraints1);

        // The only scope button enabled from the start, since it needs no query result.
        allButton.setText("All Teams");
        radioGroup.add(allButton);
        allButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkEnable(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        outerPanel.add(allButton, gridBagConstraints1);

        teamButton.setText("Team:");
        teamButton.setToolTipText("Select from current batches for team");
        radioGroup.add(teamButton);
        // Stays disabled until the team query callback has given teamCombo a model.
        teamButton.setEnabled(false);
        teamButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkEnable(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        outerPanel.add(teamButton, gridBagConstraints1);

        teamCombo.setEnabled(false);
        // Item events come for deselection as well as selection, so checkEnable can run twice for
        // one change; each run recomputes the same state.
        teamCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboItemChanged(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        outerPanel.add(teamCombo, gridBagConstraints1);

        coderButton.setText("Coder: ");
        coderButton.setToolTipText("Select from current batches for coder");
        radioGroup.add(coderButton);
        // Stays disabled until the coder query callback has given coderCombo a model.
        coderButton.setEnabled(false);
        coderButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                checkEnable(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        outerPanel.add(coderButton, gridBagConstraints1);

        coderCombo.setEnabled(false);
        coderCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                comboItemChanged(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        outerPanel.add(coderCombo, gridBagConstraints1);

        // One row with as many columns as buttons, 30 pixels apart horizontally.
        buttonPanel.setLayout(new java.awt.GridLayout(1, 0, 30, 0));

        buttonPanel.setOpaque(false);
        okButton.setText("OK");
        okButton.setEnabled(false);
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(cancelButton);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.insets = new java.awt.Insets(20, 0, 0, 0);
        outerPanel.add(buttonPanel, gridBagConstraints1);

        getContentPane().add(outerPanel, java.awt.BorderLayout.CENTER);

        pack();
    }
    // </editor-fold>//GEN-END:initComponents

    private void percentPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_percentPropertyChange
        // Null is passed because checkEnable never reads its event argument.
        checkEnable(null);
    }//GEN-LAST:event_percentPropertyChange

    private void comboItemChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_comboItemChanged
        checkEnable(null);
    }//GEN-LAST:event_comboItemChanged

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        dispose();
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void checkEnable(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_checkEnable
        // Example: percent 10 with Team chosen but no team picked (index -1) leaves OK disabled;
        // picking the first team (index 0) enables it; a percent of 0 disables it whatever scope
        // is chosen.
        okButton.setEnabled(((LIntegerField)percent).getValue() > 0 && 
                (allButton.isSelected() 
                || (teamButton.isSelected() && teamCombo.getSelectedIndex() >= 0)
                || (coderButton.isSelected() && coderCombo.getSelectedIndex() >= 0)));
        // radioGroup allows one scope button at a time, so at most one combo is enabled and the
        // other is greyed out.
        teamCombo.setEnabled(teamButton.isSelected());
        coderCombo.setEnabled(coderButton.isSelected());
    }//GEN-LAST:event_checkEnable

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // One sample per dialog: OK, Cancel and the close control wait for the task's callback.
        okButton.setEnabled(false);
        cancelButton.setEnabled(false);
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // The percent field is cast because it is declared as a plain JTextField.
        int percentValue = ((LIntegerField)percent).getValue();
        // Both ids stay null when All Teams is chosen; the task receives at most one non-null id.
        String teamsIdString = null;
        String usersIdString = null;
        // False when the old-batches source is chosen, and also when both sources are enabled and
        // the user picked neither, since no default is set in that case.
        boolean newSample = sampleNewButton.isSelected();
        if (teamButton.isSelected()) {
            System.out.println("selected team index " + teamCombo.getSelectedIndex());
            // The combo's selected index is used as the row number in teamModel; checkEnable
            // ensures that index is at least 0 before OK can be pressed.
            teamsIdString = 
                (String)teamModel.getValueAt(teamCombo.getSelectedIndex(), 1);
        } else if (coderButton.isSelected()) {
            System.out.println("selected coder index " + coderCombo.getSelectedIndex());
            usersIdString = 
                (String)coderModel.getValueAt(coderCombo.getSelectedIndex(), 1);
        }
        // Declared final so the callback can read the task's result.
        final ClientTask task = new TaskSampleQA(percentValue,
                               teamsIdString,
                               usersIdString,
                               newSample);
        task.setCallback(new Runnable() {
            public void run() {
                // The result is cast to Integer; the count is stored before dispose, so it is in
                // place by the time the modal setVisible call returns to the caller.
                setDocumentCount(((Integer)task.getResult()).intValue());
                dispose();
            } 
        });
        task.enqueue();   
    }//GEN-LAST:event_okButtonActionPerformed

    public int getDocumentCount() {
        return documentCount;
    }
    
    private void setDocumentCount(int c) {
        documentCount = c;
    }
    
    /**
     * Both queries are enqueued before super.setVisible, because for this modal dialog that call
     * blocks until dispose; each call with true enqueues fresh queries.
     */
    public void setVisible(boolean vis) {
        if (vis) {
            final ClientTask coderTask 
                = new TaskExecuteQuery(
                        "QASampleDialog.coder");
            coderTask.setCallback(new Runnable() {
                public void run() {
                    coderModel =
                        new ResultSetTableModel(
                            (java.sql.ResultSet)coderTask.getResult());
                    coderCombo.setModel(
                        new TableComboModel(coderModel));
                    coderButton.setEnabled(true);
                    // Called only from the coder callback, since it scans coderModel, which the
                    // team callback never sets.
                    enableSampleButtons();
                } 
            });
            coderTask.enqueue();
            final ClientTask teamTask 
                = new TaskExecuteQuery(
                        "QASampleDialog.team");
            teamTask.setCallback(new Runnable() {
                public void run() {
                    teamModel =
                        new ResultSetTableModel(
                            (java.sql.ResultSet)teamTask.getResult());
                    teamCombo.setModel(
                        new TableComboModel(teamModel));
                    teamButton.setEnabled(true);
                } 
            });
            // The team callback does not call enableSampleButtons, so the source buttons depend
            // only on coder rows.
            teamTask.enqueue();
        }
        super.setVisible(vis);
    }
    
    /**
     * Enables the new-sample source if any coder row has "1" in column 2, and the old-batches
     * source if any row has "1" in column 3. Example: rows (1,0) and (0,0) enable only the new
     * source, and it is then selected by default.
     */
    private void enableSampleButtons() {
        for (int i = 0; i < coderModel.getRowCount(); i++) {
            if ("1".equals(coderModel.getValueAt(i, 2))) {
                sampleNewButton.setEnabled(true);
            }
            if ("1".equals(coderModel.getValueAt(i, 3))) {
                sampleOldButton.setEnabled(true);
            }
        }
        // With one source available it becomes the default. With neither, the new source is still
        // selected though disabled, so newSample is true. With both, nothing is preselected.
        if (!sampleOldButton.isEnabled()) {
            sampleNewButton.setSelected(true);
        } else if (!sampleNewButton.isEnabled()) {
            sampleOldButton.setSelected(true);
        }
    };
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JRadioButton allButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JRadioButton coderButton;
    private javax.swing.JComboBox coderCombo;
    private javax.swing.JLabel fromLabel;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel outerPanel;
    /**
     * Typed as JTextField, though built as an LIntegerField, so every getValue call needs a cast.
     */
    private JTextField percent;
    private javax.swing.JPanel percentPanel;
    private javax.swing.ButtonGroup radioGroup;
    /**
     * Its selected state alone becomes the newSample flag given to TaskSampleQA.
     */
    private javax.swing.JRadioButton sampleNewButton;
    private javax.swing.JRadioButton sampleOldButton;
    private javax.swing.JPanel sampleSelectPanel;
    private javax.swing.ButtonGroup selectGroup;
    private javax.swing.JLabel selectLabel;
    private javax.swing.JRadioButton teamButton;
    private javax.swing.JComboBox teamCombo;
    // End of variables declaration//GEN-END:variables
    
}
