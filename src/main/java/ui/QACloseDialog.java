/*
 * Shows a modal dialog where the user picks all teams, one team or one coder, then closes or
 * rejects QA batches for that choice. Showing it enqueues two server queries whose callbacks fill
 * the team and coder combos and enable their radio buttons. checkEnable keeps OK disabled until
 * the choice is complete. OK builds a TaskCloseQA with at most one of the team or user id strings
 * set, both null meaning all teams. When rejecting it first prompts for comments, and the task's
 * callback opens QAMailDialog with the batch count and disposes this dialog.
 */
package ui;

import beans.QACommentsDialog;

import client.ClientTask;
import client.TaskCloseQA;
import client.TaskExecuteQuery;

import common.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.ResultSet;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableModel;

import model.ResultSetTableModel;
import model.TableComboModel;

/**
 * Dialog for closing or rejecting QA batches.  The user may do so for all
 * teams, for a single team, or for a single coder.
 */
public class QACloseDialog extends JDialog
{
private Component parentItem;
/**
 * Chooses the label text and whether comments are prompted for, and is passed to TaskCloseQA; its
 * negation becomes QAMailDialog's acceptingBatch.
 */
private boolean reject;

/**
 * Both models stay null until the query callbacks in setVisible assign them;
 * okButtonActionPerformed reads column 1 of the selected row as the id string.
 */
private TableModel teamModel;
private TableModel coderModel;

private JRadioButton allButton;
private JPanel buttonPanel;
private JButton cancelButton;
private JLabel closeRejectLabel;
private JRadioButton coderButton;
private JComboBox coderCombo;
private JButton okButton;
private JPanel outerPanel;
private ButtonGroup radioGroup;
private ButtonGroup selectGroup;
private JRadioButton teamButton;
private JComboBox teamCombo;



public QACloseDialog(JFrame owner, Component parentItem, boolean reject)
{
	super(owner, true);
	this.parentItem = parentItem;
	this.reject = reject;
	// The reject label is set after initComponents because initComponents always writes the close
	// text.
	initComponents(); // creates controls and packs dialog

	if (reject)
		closeRejectLabel.setText("REJECT QA batches for:");
}

/** This method is called from within the constructor to
 * initialize the form.
 */
private void initComponents() 	//GEN-BEGIN:initComponents
{
	selectGroup = new ButtonGroup();
	radioGroup = new ButtonGroup();
	outerPanel = new JPanel();
	closeRejectLabel = new JLabel();
	allButton = new JRadioButton();
	teamButton = new JRadioButton();
	teamCombo = new JComboBox();
	coderButton = new JRadioButton();
	coderCombo = new JComboBox();
	buttonPanel = new JPanel();
	okButton = new JButton();
	cancelButton = new JButton();

	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	setLocationRelativeTo(parentItem);
	
	outerPanel.setLayout(new GridBagLayout());

	outerPanel.setBorder(new EmptyBorder(new Insets(40, 40, 40, 40)));
	closeRejectLabel.setFont(new Font("MS Sans Serif", 0, 14)); // NOI18N
	closeRejectLabel.setText("Close QA batches for:");
	closeRejectLabel.setPreferredSize(new Dimension(211, 15));
	GridBagConstraints gridBagConstraints1 = new GridBagConstraints();

	gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
	gridBagConstraints1.insets = new Insets(0, 0, 20, 0);
	outerPanel.add(closeRejectLabel, gridBagConstraints1);

	allButton.setText("All Teams");
	radioGroup.add(allButton);
	allButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			checkEnable(evt);
		}
	});

	gridBagConstraints1 = new GridBagConstraints();

	gridBagConstraints1.gridx = 0;
	gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
	gridBagConstraints1.anchor = GridBagConstraints.WEST;
	outerPanel.add(allButton, gridBagConstraints1);

	teamButton.setText("Team:");
	teamButton.setToolTipText("Select from current batches for team");
	radioGroup.add(teamButton);
	// Stays disabled until the team query callback has assigned teamModel, so selecting Team never
	// reads a null model.
	teamButton.setEnabled(false);
	teamButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			checkEnable(evt);
		}
	});

	gridBagConstraints1 = new GridBagConstraints();

	gridBagConstraints1.gridx = 0;
	gridBagConstraints1.anchor = GridBagConstraints.WEST;
	outerPanel.add(teamButton, gridBagConstraints1);

	teamCombo.setEnabled(false);
	teamCombo.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent evt) {
			comboItemChanged(evt);
		}
	});

	gridBagConstraints1 = new GridBagConstraints();

	gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
	outerPanel.add(teamCombo, gridBagConstraints1);

	coderButton.setText("Coder: ");
	coderButton.setToolTipText("Select from current batches for coder");
	radioGroup.add(coderButton);
	// Disabled for the same reason as teamButton, until coderModel is loaded.
	coderButton.setEnabled(false);
	coderButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			checkEnable(evt);
		}
	});

	gridBagConstraints1 = new GridBagConstraints();

	gridBagConstraints1.gridx = 0;
	gridBagConstraints1.anchor = GridBagConstraints.WEST;
	outerPanel.add(coderButton, gridBagConstraints1);

	coderCombo.setEnabled(false);
	coderCombo.addItemListener(new ItemListener() {
		public void itemStateChanged(ItemEvent evt) {
			comboItemChanged(evt);
		}
	});

	gridBagConstraints1 = new GridBagConstraints();

	gridBagConstraints1.gridx = 1;
	gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
	outerPanel.add(coderCombo, gridBagConstraints1);

	buttonPanel.setLayout(new GridLayout(1, 0, 30, 0));

	buttonPanel.setOpaque(false);
	okButton.setText("OK");
	// Starts disabled because no radio button is selected yet; checkEnable turns it on once a
	// complete choice exists.
	okButton.setEnabled(false);
	okButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			okButtonActionPerformed(evt);
		}
	});

	buttonPanel.add(okButton);

	cancelButton.setText("Cancel");
	cancelButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			cancelButtonActionPerformed(evt);
		}
	});

	buttonPanel.add(cancelButton);

	gridBagConstraints1 = new GridBagConstraints();

	gridBagConstraints1.gridx = 0;
	gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
	gridBagConstraints1.insets = new Insets(20, 0, 0, 0);
	outerPanel.add(buttonPanel, gridBagConstraints1);

	getContentPane().add(outerPanel, BorderLayout.CENTER);

	pack();
}
//GEN-END:initComponents

private void comboItemChanged(ItemEvent evt)
{
	// just treat it like a button is pressed to enable/disable Ok
	checkEnable(null);
}

private void cancelButtonActionPerformed(ActionEvent evt)
{
	dispose();
}

/**
 * Enable or disable Ok button based on selection status.  Don't allow
 * Ok if Team or Coder is selected and no table value is selected in the
 * corresponding combo.
 */
private void checkEnable(ActionEvent evt)
{
	// All Teams alone is enough; Team or Coder also needs a combo row, since getSelectedIndex is
	// -1 when nothing is chosen. For example, Team selected with an empty combo gives false.
	okButton.setEnabled(allButton.isSelected() ||
					   (teamButton.isSelected() && (teamCombo.getSelectedIndex() >= 0)) ||
			 			(coderButton.isSelected() && (coderCombo.getSelectedIndex() >= 0)));

	// Each combo is editable only while its own radio button is selected, so switching to All
	// Teams greys out both.
	teamCombo.setEnabled(teamButton.isSelected());
	coderCombo.setEnabled(coderButton.isSelected());
}

/**
 * Run through the process of closing the batches for the selection specified
 * in the dialog.  Pops up the QAMailDialog when it's done.
 */
private void okButtonActionPerformed(ActionEvent evt)
{
	try
	{
		// find out what was selected
		String teamsIdString = null;
		String usersIdString = null;

		if (teamButton.isSelected())
		{
            System.out.println("selected team index " + teamCombo.getSelectedIndex());
            // The combo index is used directly as a row of teamModel, which the combo model wraps,
            // and the cell in column 1 is cast to String.
            teamsIdString = (String) teamModel.getValueAt(teamCombo.getSelectedIndex(), 1);
		}
		else if (coderButton.isSelected())
		{
            System.out.println("selected coder index " + coderCombo.getSelectedIndex());
			usersIdString = (String) coderModel.getValueAt(coderCombo.getSelectedIndex(), 1);
		}
		// Closing sends empty comments; only a reject replaces them with the user's text.
		String comments = "";
		if (reject)
        {
			// if rejecting, prompt the user for comments
			comments = QACommentsDialog.showDialog(this);
            // comments dialog was cancelled
            if (comments == null)
            {
                // A cancelled comments dialog abandons the operation before any task is created,
                // so nothing is closed or rejected.
                this.dispose();
                return;
            }
		}

		// now run the rest in an event
		ClientTask task =
			new TaskCloseQA(teamsIdString, usersIdString, reject, comments);

		// Runs once the close task has finished; the task's result is used as the batch count
		// shown in QAMailDialog, which gets !reject as its accepting flag.
		Runnable callback = new Runnable()
		{
			public void run()
			{
				Object batchCountString = task.getResult();
				Log.print("QA close/reject " + batchCountString);

				// show the QA mail dialog with the batch count
				JDialog mailDialog = new QAMailDialog(QACloseDialog.this, !reject, batchCountString);
				mailDialog.setVisible(true);

				// clean up and get rid of close/reject dialog
				QACloseDialog.this.dispose();
			}
		};

		// The callback is attached before enqueue so it is in place when the task completes.
		task.setCallback(callback);
		task.enqueue();
	}
	catch (Throwable th)
	{
		// Any failure while reading the selection or building the task is passed to Log.quit.
		Log.quit(th);
	}
}

public void setVisible(boolean show)
{
	// The queries run on every show and the callbacks replace the models, so each opening reflects
	// current server data.
	if (show)
	{
		// preload stuff from server
		ClientTask task1 = new TaskExecuteQuery("QACloseDialog.coder");
		Runnable callback1 = new Runnable()
		{
			public void run()
			{
				// The result is cast to ResultSet and wrapped in a table model; the combo shows it
				// through TableComboModel, so combo indexes match model rows.
				coderModel = new ResultSetTableModel((ResultSet)task1.getResult());
				coderCombo.setModel(new TableComboModel(coderModel));

				// Enabling Coder only here, after the model and combo are set, keeps
				// okButtonActionPerformed from reading a null coderModel.
				coderButton.setEnabled(true);
			}
		};
		task1.setCallback(callback1);
		task1.enqueue();

		ClientTask task2 = new TaskExecuteQuery("QACloseDialog.team");
		Runnable callback2 = new Runnable()
		{
			public void run()
			{
				teamModel = new ResultSetTableModel((ResultSet)task2.getResult());
				teamCombo.setModel(new TableComboModel(teamModel));

				// Team becomes selectable only now that teamModel exists.
				teamButton.setEnabled(true);
			}
		};
		task2.setCallback(callback2);
		task2.enqueue();
	}
	// For this modal dialog the call blocks until the dialog is disposed, which is why both
	// queries are enqueued before it.
	super.setVisible(show);
}
}
