/*
 * Builds a modal dialog for replacing one value. It offers a list of existing values, filled in
 * later by a query; picking one copies it into a text field that can also be edited freely. The
 * constructor lays out the dialog and then enqueues the query on the ClientTask thread, with a
 * wait cursor on the dialog meanwhile. The query's callback fills the list model on the event
 * thread. OK stores the trimmed text in selection and disposes the dialog; Cancel or closing
 * leaves selection null.
 */
package beans;

import client.ClientTask;
import client.TaskExecuteQuery;

import common.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Asks for the text that replaces a value in the data: one of the table's values, or any text. */
public class NormalizeValuesDialog extends JDialog {

	private String selection = null;
	/**
	 * Starts empty and is filled only by the query callback, so the list may still be empty when
	 * the dialog appears.
	 */
	private DefaultListModel valueModel = new DefaultListModel();

	public NormalizeValuesDialog(Component parent, String type, String originalText, String projectName, String tableName) {
		// Modal on the parent's frame, so the caller's setVisible(true) blocks until the dialog
		// closes.
		super(JOptionPane.getFrameForComponent(parent), true);
		initComponents(type, originalText, projectName, tableName);
		setLocationRelativeTo(parent);
		// The parameters go in the order table, then project.
		final ClientTask task = new TaskExecuteQuery("NormalizeValuesDialog.values", new String[] { tableName, projectName }, false);
		task.setCallback(new Runnable() {
			public void run() {
				try {
					// Runs on the event thread through ClientTask, so adding to the model here
					// updates the list directly.
					ResultSet rs = (ResultSet) task.getResult();
					while (rs.next()) {
						// Only the first column of each row is used.
						valueModel.addElement(rs.getString(1));
					}
				} catch (Throwable th) {
					Log.quit(th);
				}
			}
		});
		// Passing the dialog itself puts the wait cursor on this window until the callback runs.
		task.enqueue(this);
	}

	/** The chosen text, or null when the dialog was cancelled. */
	public String getSelection() {
		return selection;
	}

	private void initComponents(String type, String originalText, String projectName, String tableName) {//GEN-BEGIN:initComponents
		valueList = new JList(valueModel);
		// Starts with the original text, so OK without edits returns it with only its outer spaces
		// trimmed.
		newTextField = new JTextField(originalText, 30);
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();

		setTitle("Normalize " + type + " values of " + tableName + " (" + projectName + ")");
		JPanel mainPanel = new JPanel(new BorderLayout(0, 5));
		mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		mainPanel.add(new JLabel("Replace \"" + originalText + "\" with:"), BorderLayout.NORTH);
		valueList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				// Clearing the list selection fires with no selected value; this check keeps the
				// typed text in that case.
				if (valueList.getSelectedValue() != null) {
					newTextField.setText((String) valueList.getSelectedValue());
				}
			}
		});
		JScrollPane scrollPane = new JScrollPane(valueList);
		scrollPane.setPreferredSize(new Dimension(300, 200));
		mainPanel.add(scrollPane, BorderLayout.CENTER);
		mainPanel.add(newTextField, BorderLayout.SOUTH);
		getContentPane().add(mainPanel, BorderLayout.CENTER);

		buttonPanel.setLayout(new GridLayout(1, 0, 20, 0));
		okButton.setText("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Trimmed here, so leading and trailing spaces never reach the caller.
				selection = newTextField.getText().trim();
				dispose();
			}
		});
		buttonPanel.add(okButton);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Leaves selection null, which getSelection reports as a cancel.
				dispose();
			}
		});
		buttonPanel.add(cancelButton);
		JPanel buttonHolder = new JPanel();
		buttonHolder.add(buttonPanel);
		getContentPane().add(buttonHolder, BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	private JList valueList;
	private JTextField newTextField;
	private JPanel buttonPanel;
	private JButton okButton;
	private JButton cancelButton;

}
