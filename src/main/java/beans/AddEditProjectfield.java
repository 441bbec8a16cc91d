/*
 * Edits a ProjectfieldsData record in a modal form and sends it with TaskSendProjectfields. The
 * constructor fills the form from data. The table combo is backed by a QueryComboModel whose rows
 * may arrive later, so a ListDataListener selects the row with the field's tablespec id whenever
 * rows are added. That listener is also called once by hand for rows already present. OK checks
 * the name, writes the form back into the same data object, and closes only on an "ok" reply; any
 * other reply is shown in the status line.
 */
package beans;

import client.ClientTask;
import client.TaskSendProjectfields;

import common.Log;
import common.ProjectfieldsData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import model.QueryComboModel;

/** Adds (id 0) or edits a field of a project: name, kind, level, table and position. */
public class AddEditProjectfield extends JDialog {

	/**
	 * kindCombo selects by string, so data.field_type must equal one of these exactly. A type not
	 * listed leaves the non-editable combo on its current entry.
	 */
	private static final String[] KINDS = { IbaseConstants.DYNAMIC_FIELD_IS_NAME, IbaseConstants.DYNAMIC_FIELD_IS_TEXT,
		IbaseConstants.DYNAMIC_FIELD_IS_DATE, IbaseConstants.DYNAMIC_FIELD_IS_UNSIGNED };
	/** The levels in the order of their numbers, 1 to 4. */
	private static final String[] LEVELS = { "Child", "Document", "Folder", "Box" };

	private ProjectfieldsData data;
	/**
	 * Shared by tableCombo and the selection listener; selection is by id, not by the shown name.
	 */
	private QueryComboModel tableModel;

	public AddEditProjectfield(Component parent, ProjectfieldsData data) {
		super(JOptionPane.getFrameForComponent(parent), true);
		this.data = data;
		tableModel = new QueryComboModel("ProjectAdminPage.tables", false, new String[0], "(none)");
		initComponents();
		setLocationRelativeTo(parent);
		// The field's table is selected when its name is there, or when it comes.
		ListDataListener selectTable = new ListDataListener() {
			public void intervalAdded(ListDataEvent evt) {
				for (int i = evt.getIndex0(); i <= evt.getIndex1(); i++) {
					// Compares ids, so the match holds even if table names repeat.
					if (tableModel.getIdAt(i) == AddEditProjectfield.this.data.tablespec_id) {
						tableModel.setSelectedItem(tableModel.getElementAt(i));
					}
				}
			}
			public void intervalRemoved(ListDataEvent evt) {
			}
			public void contentsChanged(ListDataEvent evt) {
			}
		};
		tableModel.addListDataListener(selectTable);
		// Covers rows loaded before the listener was attached. With an empty model the range is 0
		// to -1 and the loop does nothing.
		selectTable.intervalAdded(new ListDataEvent(tableModel, ListDataEvent.INTERVAL_ADDED, 0, tableModel.getSize() - 1));
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		nameField = new JTextField(data.field_name, 20);
		kindCombo = new JComboBox(KINDS);
		levelCombo = new JComboBox(LEVELS);
		tableCombo = new JComboBox(tableModel);
		positionField = new LIntegerField(4);
		statusLabel = new JLabel(" ");
		okButton = new JButton("OK");
		cancelButton = new JButton("Cancel");

		setTitle(data.projectfields_id == 0 ? "Add Field" : "Edit Field");
		JPanel fieldPanel = new JPanel(new GridLayout(0, 2, 10, 5));
		fieldPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		kindCombo.setSelectedItem(data.field_type);
		// A new field is a document's.
		levelCombo.setSelectedIndex(data.field_level == 0 ? 1 : data.field_level - 1);
		// A new field with sequence 0 shows "0".
		positionField.setText(Integer.toString(data.sequence));
		Component[] fields = { nameField, kindCombo, levelCombo, tableCombo, positionField };
		String[] labels = { "Name:", "Kind:", "Level:", "Table:", "Position:" };
		for (int i = 0; i < fields.length; i++) {
			fieldPanel.add(new JLabel(labels[i]));
			fieldPanel.add(fields[i]);
		}
		getContentPane().add(fieldPanel, BorderLayout.CENTER);

		JPanel southPanel = new JPanel(new BorderLayout());
		statusLabel.setBorder(new EmptyBorder(0, 10, 0, 10));
		southPanel.add(statusLabel, BorderLayout.NORTH);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 20, 0));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		JPanel buttonHolder = new JPanel();
		buttonHolder.add(buttonPanel);
		southPanel.add(buttonHolder, BorderLayout.SOUTH);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	private void okButtonActionPerformed(ActionEvent evt) {
		try {
			if (nameField.getText().trim().length() == 0) {
				statusLabel.setText("Please provide a name");
				return;
			}
			data.field_name = nameField.getText().trim();
			data.field_type = (String) kindCombo.getSelectedItem();
			// The inverse of the mapping in initComponents: index 1 gives level 2.
			data.field_level = levelCombo.getSelectedIndex() + 1;
			// Any negative id the model reports for its selection is sent as 0.
			data.tablespec_id = Math.max(tableModel.getSelectedId(), 0);
			// The cast holds because positionField is declared as JTextField but always built as
			// an LIntegerField.
			data.sequence = ((LIntegerField) positionField).getValue();
			// data is the caller's object, changed in place before sending, so the caller sees the
			// new values even when the server refuses them.
			final ClientTask task = new TaskSendProjectfields(data);
			task.setCallback(new Runnable() {
				public void run() {
					// A reply other than "ok" is cast to String and shown, and the dialog stays
					// open for another try.
					if ("ok".equals(task.getResult())) {
						dispose();
					} else {
						statusLabel.setText((String) task.getResult());
					}
				}
			});
			task.enqueue(this);
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	private JTextField nameField;
	private JComboBox kindCombo;
	private JComboBox levelCombo;
	private JComboBox tableCombo;
	private JTextField positionField;
	private JLabel statusLabel;
	private JButton okButton;
	private JButton cancelButton;

}
