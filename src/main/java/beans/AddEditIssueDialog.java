/*
 * Shows a modal text editor for one issue of a page and sends the result as a TaskSendPageIssue.
 * For an existing issue (nonzero sequence), the constructor queries all issues of the page. Its
 * callback then copies into the text area the text of the row whose sequence matches. OK trims the
 * text and sends it, and both OK and Cancel dispose the dialog.
 */
package beans;

import client.ClientTask;
import client.TaskExecuteQuery;
import client.TaskSendPageIssue;

import common.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/** Edits one issue of a page: sequence 0 adds a new issue at the end. OK sends the text (an empty
 *  text deletes the issue), Cancel leaves it.
 */
public class AddEditIssueDialog extends JDialog {

	/**
	 * Kept for okButtonActionPerformed, which sends both with the text.
	 */
	private int pageId;
	/**
	 * Zero picks the "Add Issue" title and skips the initial query.
	 */
	private int sequence;

	public AddEditIssueDialog(Component parent, int pageId, int sequence) {
		super(JOptionPane.getFrameForComponent(parent), true);
		this.pageId = pageId;
		this.sequence = sequence;
		// The components must exist before the query is queued, because its callback writes into
		// issueText.
		initComponents();
		setLocationRelativeTo(parent);
		if (sequence != 0) {
			// The query is keyed by page only and returns every issue of the page; the loop below
			// picks the one to edit.
			final ClientTask task = new TaskExecuteQuery("pageissue select", Integer.toString(pageId));
			task.setCallback(new Runnable() {
				public void run() {
					try {
						ResultSet rs = (ResultSet) task.getResult();
						while (rs.next()) {
							// Column 2 holds the sequence as a string and column 1 the text. If no
							// row matches, the area stays empty; if several match, the last one's
							// text remains.
							if (Integer.parseInt(rs.getString(2)) == AddEditIssueDialog.this.sequence) {
								issueText.setText(rs.getString(1));
							}
						}
					} catch (Throwable th) {
						// Any failure while reading the result, including a sequence that is not a
						// number, is passed to Log.quit.
						Log.quit(th);
					}
				}
			});
			// The callback is set before enqueue so it is in place before the task can run.
			task.enqueue(this);
		}
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		issueText = new JTextArea(5, 40);
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();

		setTitle(sequence == 0 ? "Add Issue" : "Edit Issue");
		issueText.setLineWrap(true);
		issueText.setWrapStyleWord(true);
		JScrollPane scrollPane = new JScrollPane(issueText);
		scrollPane.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		buttonPanel.setLayout(new GridLayout(1, 0, 20, 0));
		okButton.setText("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(okButton);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		buttonPanel.add(cancelButton);
		JPanel buttonHolder = new JPanel();
		buttonHolder.add(buttonPanel);
		getContentPane().add(buttonHolder, BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	private void okButtonActionPerformed(ActionEvent evt) {
		String text = issueText.getText().trim();
		// A new issue with blank text is not sent at all, so "   " with sequence 0 just closes the
		// dialog. An existing issue is sent even when its trimmed text is empty.
		if (sequence != 0 || text.length() > 0) {
			new TaskSendPageIssue(pageId, sequence, text).enqueue(this);
		}
		// The dialog closes right after queueing, without waiting for the server's answer.
		dispose();
	}

	private JTextArea issueText;
	private JPanel buttonPanel;
	private JButton okButton;
	private JButton cancelButton;

}
