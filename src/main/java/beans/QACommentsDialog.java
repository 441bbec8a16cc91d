/*
 * Asks for free text through one static call. showDialog builds the modal dialog, blocks in
 * setVisible until a button disposes it, and then reads the field that OK set. OK keeps the text
 * exactly as typed, with no trimming; Cancel or closing the window leaves it null.
 */
package beans;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/** Asks for the comments of a QA rejection. */
public class QACommentsDialog extends JDialog {

	/**
	 * Null until OK is pressed; showDialog reads it after the dialog has closed.
	 */
	private String comments = null;

	/**
	 * Private, so the dialog is only reached through showDialog.
	 */
	private QACommentsDialog(Component parent) {
		super(JOptionPane.getFrameForComponent(parent), true);
		initComponents();
		setLocationRelativeTo(parent);
	}

	/** Shows the modal dialog; returns the text, or null on Cancel. */
	public static String showDialog(Component parent) {
		QACommentsDialog dialog = new QACommentsDialog(parent);
		// Blocks here, because the dialog is modal, until OK or Cancel disposes it.
		dialog.setVisible(true);
		return dialog.comments;
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		commentsText = new JTextArea(8, 50);
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();

		setTitle("QA Comments");
		JLabel label = new JLabel("Comments for the coders:");
		label.setBorder(new EmptyBorder(10, 10, 0, 10));
		getContentPane().add(label, BorderLayout.NORTH);
		commentsText.setLineWrap(true);
		commentsText.setWrapStyleWord(true);
		JScrollPane scrollPane = new JScrollPane(commentsText);
		scrollPane.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		buttonPanel.setLayout(new GridLayout(1, 0, 20, 0));
		okButton.setText("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Read before dispose while the area still holds the user's text.
				comments = commentsText.getText();
				dispose();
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

	private JTextArea commentsText;
	private JPanel buttonPanel;
	private JButton okButton;
	private JButton cancelButton;

}
