/*
 * A modal or modeless editor for one mail, with To, Subject and body fields, sent as a single
 * TaskSendMail. The constructor fills To with addr and the subject with prefix plus subject. The
 * body gets the text itself for a new mail, or a quoted header line above it for a reply or
 * forward. Send checks the fields, disables itself while the task is pending, and on "ok" marks
 * the mail sent and closes. Any other reply is shown in a message box. Callers read getStatus
 * after the dialog closes.
 */
package beans;

import client.ClientTask;
import client.TaskSendMail;

import common.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Writes and sends a mail: a new one, a reply or forward of the mail mailsent_id (0 for a new
 * mail), or a prepared text. To holds the recipients' user names separated by ";".
 */
public class ComposeDialog extends JDialog {

	/**
	 * Set true only in the send callback and never reset; Cancel and the window's close box leave
	 * it false.
	 */
	private boolean sent = false;

	public ComposeDialog(Component parent, boolean modal, int mailsent_id, String recipientList, String text,
			String prefix, String subject, String date, String sender, String addr) {
		super(JOptionPane.getFrameForComponent(parent), modal);
		initComponents();
		toField.setText(addr);
		// The prefix is joined directly, so "Re: " and "Minutes" give "Re: Minutes". A null prefix
		// would give "nullMinutes".
		subjectField.setText(prefix + subject);
		if (mailsent_id != 0) {
			// Two blank lines come first, leaving room to write above the quote. With sender
			// "USER1" and recipients "USER2;USER3", the line reads "----- On <date>, USER1 wrote
			// to USER2;USER3: -----", followed by the original text.
			textArea.setText("\n\n----- On " + date + ", " + sender + " wrote to " + recipientList + ": -----\n" + text);
		} else {
			textArea.setText(text);
		}
		// Puts the caret at the top, above the quoted text.
		textArea.setCaretPosition(0);
		// Packing here rather than in initComponents sizes the dialog after its fields are filled.
		pack();
		setLocationRelativeTo(parent);
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		fieldPanel = new JPanel();
		toLabel = new JLabel();
		toField = new JTextField();
		subjectLabel = new JLabel();
		subjectField = new JTextField();
		textScrollPane = new JScrollPane();
		textArea = new LTextArea(15, 50);
		buttonPanel = new JPanel();
		sendButton = new JButton();
		cancelButton = new JButton();

		setTitle("Compose Mail");
		// Closing the window goes through closeDialog, the same as Cancel.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				closeDialog(evt);
			}
		});

		fieldPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		// Labels go in column 0 and the fields in column 1, which alone stretches horizontally.
		gridBagConstraints.insets = new Insets(2, 5, 2, 5);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		toLabel.setText("To:");
		fieldPanel.add(toLabel, gridBagConstraints);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		fieldPanel.add(toField, gridBagConstraints);
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.weightx = 0.0;
		subjectLabel.setText("Subject:");
		fieldPanel.add(subjectLabel, gridBagConstraints);
		gridBagConstraints.gridx = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		fieldPanel.add(subjectField, gridBagConstraints);
		getContentPane().add(fieldPanel, BorderLayout.NORTH);

		textScrollPane.setViewportView(textArea);
		getContentPane().add(textScrollPane, BorderLayout.CENTER);

		buttonPanel.setLayout(new FlowLayout());
		sendButton.setText("Send");
		sendButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				sendButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(sendButton);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeDialog(null);
			}
		});
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}//GEN-END:initComponents

	/** Sends the mail once To and Subject are given; a refusal is shown and the dialog stays open. */
	private void sendButtonActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			// The check uses trimmed text, but the untrimmed text is what gets sent.
			if (toField.getText().trim().length() == 0 || subjectField.getText().trim().length() == 0) {
				JOptionPane.showMessageDialog(this, "Please give the recipients and a subject.",
					"Compose Mail", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Disabled so a second click cannot queue another send while the first is pending. The
			// callback enables it again before looking at the reply.
			sendButton.setEnabled(false);
			final ClientTask task = new TaskSendMail(toField.getText(), subjectField.getText(), textArea.getText());
			task.setCallback(new Runnable() {
				public void run() {
					sendButton.setEnabled(true);
					if ("ok".equals(task.getResult())) {
						sent = true;
						closeDialog(null);
					} else {
						// The reply itself is the message shown, and the dialog stays open for
						// another try.
						JOptionPane.showMessageDialog(ComposeDialog.this, task.getResult(),
							"Compose Mail", JOptionPane.ERROR_MESSAGE);
					}
				}
			});
			task.enqueue(this);
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	/**
	 * evt is not read; Cancel and a successful send pass null.
	 */
	private void closeDialog(java.awt.event.WindowEvent evt) {
		setVisible(false);
		dispose();
	}

	/** True once the mail was sent. */
	public boolean getStatus() {
		return sent;
	}

	private JPanel fieldPanel;
	private JLabel toLabel;
	private JTextField toField;
	private JLabel subjectLabel;
	private JTextField subjectField;
	private JScrollPane textScrollPane;
	private LTextArea textArea;
	private JPanel buttonPanel;
	private JButton sendButton;
	private JButton cancelButton;

}
