package ui;

import beans.ComposeDialog;

import client.ClientTask;
import client.TaskExecuteQuery;

import common.Log;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableModel;

import model.ResultSetTableModel;

/**
 * This class brings up the summary information dialog from QA close or reject
 * and offers the "Mail" button to allow the user to send mail
 */
public class QAMailDialog extends JDialog
{
// UI widget variables
private JPanel buttonPane;
private JPanel closeButtonPane;
private JPanel jPanel1;
private JTextArea jTextArea1;
private JButton mailButton;
private JPanel mainPanel;
private JButton okButton;
private JLabel titleLabel;

// other runtime variables
int holdVolumeId;
boolean acceptingBatch;
TableModel errorRateModel;
String titleText;
String projectName;
String volumeName;
boolean mailRequested = false;
boolean modelLoaded = false;


public QAMailDialog(JDialog parent, boolean acceptingBatch, Object batchCountString)
{
	super(parent, true);

	// configure values
	this.acceptingBatch = acceptingBatch;
	// titleText must be set before initComponents, which copies it into titleLabel.
	titleText = batchCountString + (acceptingBatch ?
		" batches have been closed." :
		" batches have been REJECTED.");

	// construct UI and center dialog
	initComponents();
	setLocationRelativeTo(parent);
}

private void initComponents() 	//GEN-BEGIN:initComponents
{
	jTextArea1 = new JTextArea();
	jPanel1 = new JPanel();
	mainPanel = new JPanel();
	titleLabel = new JLabel();
	closeButtonPane = new JPanel();
	buttonPane = new JPanel();
	okButton = new JButton();
	mailButton = new JButton();

	setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	setTitle("QA Batches Closed");
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent evt) {
			closeDialog(evt);
		}
	});

	mainPanel.setLayout(new BorderLayout());

	mainPanel.setBorder(new EmptyBorder(new Insets(20, 20, 20, 20)));
	titleLabel.setText("000 Batches REJECTED");
	// Only this text stays on the label; it replaces the placeholder set just above.
	titleLabel.setText(titleText);
	mainPanel.add(titleLabel, BorderLayout.NORTH);

	closeButtonPane.setBorder(new EmptyBorder(new Insets(12, 1, 1, 1)));
	buttonPane.setLayout(new GridLayout(1, 0, 25, 0));

	okButton.setText("OK");
	okButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			okButtonActionPerformed(evt);
		}
	});

	buttonPane.add(okButton);

	mailButton.setText("Mail");
	mailButton.setToolTipText("Send mail");
	mailButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			mailButtonActionPerformed(evt);
		}
	});

	buttonPane.add(mailButton);

	closeButtonPane.add(buttonPane);

	mainPanel.add(closeButtonPane, BorderLayout.SOUTH);

	getContentPane().add(mainPanel, BorderLayout.CENTER);

	pack();
}
//GEN-END:initComponents

private void mailButtonActionPerformed(ActionEvent evt)
{
	// Both buttons are disabled so mail cannot be requested twice and the dialog cannot be closed
	// with OK while waiting for the error-rate query.
	mailButton.setEnabled(false);
	okButton.setEnabled(false);

	mailRequested = true;

	// sends only if the error rate model has already been loaded;
	// otherwise the query callback will call it again
	doSendMail();
}

/**
 * Here's where the dirty work gets done: when both the mail request and the
 * model are both available, this method proceeds.  It creates and pops the
 * ComposeDialog with the stats shown below in the message body field.
 */
private void doSendMail()
{
	try
	{
		// double check that both event calls have run
		if (!mailRequested || !modelLoaded)
		{
			// Two-flag handoff: mailButtonActionPerformed sets mailRequested and the error-rate
			// callback sets modelLoaded. Whichever of them runs second gets past this check and
			// sends.
			return;
		}

		// Both flags are cleared at once, so the compose dialog opens at most once for each pair
		// of events.
		mailRequested = false;
		modelLoaded = false;

		// build the mail subject
		String subject = projectName;
		if (!volumeName.equals(projectName))
		{
			subject += (" (" + volumeName + ")");
		}
		if (!acceptingBatch)
		{
			subject += " REJECTED";
		}

		// set up the message body as a StringBuffer and compute some
		// counts in the process
		StringBuffer body = new StringBuffer();
		body.append("Re: ");
		body.append(subject);
		body.append("\n");

		int sumFields = 0;
		int sumChanges = 0;
		int sumErrors = 0;

		// loop over all rows, each for a given user (coder) and team.
		// Print the one-line result for the user, and after the last row of a
		// team print the one-line team summary and restart the counts.
		// The columns of the model hold:
		//    errorRateModel.getValueAt(i, 1) = user's name
		//    errorRateModel.getValueAt(i, 2) = team's name
		//    errorRateModel.getValueAt(i, 3) = "Rework" field
		//    errorRateModel.getValueAt(i, 4) = number of fields
		//    errorRateModel.getValueAt(i, 5) = number of changes
		//    errorRateModel.getValueAt(i, 6) = number of errors
		for (int i = 0; i < errorRateModel.getRowCount(); i++)
		{
			// print out the first info fields for any user
			body.append(errorRateModel.getValueAt(i, 0));
			body.append(" User: ");
			body.append(errorRateModel.getValueAt(i, 1));
			body.append(" Rework? ");
			body.append(errorRateModel.getValueAt(i, 3));

			body.append(" Fields: ");
			body.append(errorRateModel.getValueAt(i, 4));

			// only do the following calculations when there are some fields
			// to process.  It serves to avoid dividing by zero when
			// we have no data (errorRateModel[i, 4] = 0).
			if (!"0".equals(errorRateModel.getValueAt(i, 4)))
			{
				// calculate stats
				int numFields = Integer.parseInt((String) errorRateModel.getValueAt(i, 4));
				int numChanges = Integer.parseInt((String) errorRateModel.getValueAt(i, 5));
				int numErrors = Integer.parseInt((String) errorRateModel.getValueAt(i, 6));

				// add to the team stats
				sumFields += numFields;
				sumChanges += numChanges;
				sumErrors += numErrors;

				// print them for the user
				body.append(" Pct changed: ");
				// This is 100 * changes / fields, rounded half up, in integer math. For 1 change
				// in 3 fields it is 203 / 6 = 33; for 2 it is 403 / 6 = 67. 200 * numChanges must
				// fit in an int.
				body.append(Integer.toString((200 * numChanges + numFields) / (2 * numFields)));

				body.append(" Pct errors: ");
				body.append(Integer.toString((200 * numErrors + numFields) / (2 * numFields)));

			}
			body.append("\n");

			// If this is the last record or we have moved to a new team or to
			// a different Rework status for the team, print out summary info
			// for the team and reset the summary counters in preparation
			// to process the following records.
			if (	(i == errorRateModel.getRowCount() - 1) ||
					(!errorRateModel.getValueAt(i, 2).equals(errorRateModel.getValueAt(i + 1, 2))) ||
					(!errorRateModel.getValueAt(i, 3).equals(errorRateModel.getValueAt(i + 1, 3)))	)
			{
				// print team info
				body.append("  Summary for team (");
				body.append((String) errorRateModel.getValueAt(i, 2));
				body.append(") ");
				body.append(" Rework? ");
				body.append(errorRateModel.getValueAt(i, 3));
				body.append(" Fields: ");
				body.append(Integer.toString(sumFields));

				// print percentages only if we have some fields
				if (sumFields > 0)
				{
					body.append(" Pct changed: ");
					body.append(Integer.toString((200 * sumChanges + sumFields) / (2 * sumFields)));

					body.append(" Pct errors: ");
					body.append(Integer.toString((200 * sumErrors + sumFields) / (2 * sumFields)));
				}

				// reset team summary counters and add new line
				sumFields = 0;
				sumChanges = 0;
				sumErrors = 0;
				body.append("\n");
			}
		}

		// now pop up compose dialog
		JDialog dialog = new ComposeDialog(
			this, true,
			0,
			"",
			body.toString(),
			"",
			subject,
			"",
			"",
			""
		);
		// ComposeDialog is modal, so this dialog closes only after the compose dialog is
		// dismissed.
		dialog.setVisible(true);

		// clean up after ComposeDialog says it's okay
		closeDialog(null);
	}
	catch (Throwable th)
	{
		Log.quit(th);
	}
}

private void okButtonActionPerformed(ActionEvent evt)
{
	closeDialog(null);
}

private void closeDialog(WindowEvent evt)
{
	// set the holding flags to false, just in case
	mailRequested = false;
	modelLoaded = false;

	dispose();
}

public void setVisible(boolean show)
{
	if (show)
	{
		// preload stuff from server
		ClientTask task1 = new TaskExecuteQuery("project and volume names");
		Runnable callback1 = new Runnable()
		{
			public void run()
			{
				try
				{
					ResultSet rs1 = (ResultSet)task1.getResult();

					// Only the first row is read: column 1 is the project name and column 2 is the
					// volume name.
					rs1.next(); // prepare it!

					projectName = rs1.getString(1);
					volumeName = rs1.getString(2);
				}
				catch (Throwable th)
				{
					Log.quit(th);
				}
			}
		};
		task1.setCallback(callback1);
		task1.enqueue();

		// run the session_qa_error_rates query
		ClientTask task2 = new TaskExecuteQuery("session_qa_error_rates");
		Runnable callback2 = new Runnable()
		{
			public void run()
			{
				try
				{
					ResultSet rs2 = (ResultSet)task2.getResult();

					errorRateModel = new ResultSetTableModel(rs2);
					// This flag must be set before calling doSendMail; otherwise the check there
					// returns even if mail was already requested.
					modelLoaded = true;

					// here we call doSendMail to try to kick off the process
					// from the first of the two stages we're gathering info
					// for.  doSendMail checks if mailRequested is true before
					// actually running and will abort if it's false.
					doSendMail();
				}
				catch (Throwable th)
				{
					Log.quit(th);
				}
			}
		};
		task2.setCallback(callback2);
		task2.enqueue();
	}
	// Both queries are queued before this modal call blocks, so their callbacks run while the
	// dialog is shown.
	super.setVisible(show);
}
}
