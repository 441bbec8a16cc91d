/*
 * One modal dialog with two layouts, chosen in the constructor. Table mode builds a form of name,
 * type, project and two flags, loads an existing tablespec by query, and sends a TablespecData
 * with TaskSendTablespec. Values mode lists the table's values in a JTable and lets the user add,
 * change or delete one through a single text field, sending a TablevalueData with
 * TaskSendTablevalue. Both modes share addButtons for the status line and buttons, and send for
 * the reply. The components of the mode not chosen stay null.
 */
package beans;

import client.ClientTask;
import client.TaskExecuteQuery;
import client.TaskSendTablespec;
import client.TaskSendTablevalue;

import common.Log;
import common.TablespecData;
import common.TablevalueData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import model.QueryComboModel;
import model.ResultSetTableModel;

/** Adds a lookup table (id 0), edits a table ("editTable"), or edits a table's values. */
public class AddEditTablespec extends JDialog {

	/**
	 * 0 means a new table; the id goes into every query and every data object sent.
	 */
	private int tablespecId;
	/** True when the dialog edits the table's values. */
	private boolean values;
	/**
	 * Created only in table mode, where okButtonActionPerformed reads it.
	 */
	private QueryComboModel projectModel;

	/** Adds a table (id 0), or edits the values of the table. */
	public AddEditTablespec(Component parent, int tablespecId) {
		// With this constructor, id 0 opens the table form and any other id opens the value list.
		this(parent, tablespecId == 0 ? "editTable" : "editValues", tablespecId);
	}

	/** With "editTable", edits the table itself. */
	public AddEditTablespec(Component parent, String mode, int tablespecId) {
		super(JOptionPane.getFrameForComponent(parent), true);
		this.tablespecId = tablespecId;
		// Any mode other than exactly "editTable", including null, gives values mode.
		this.values = !"editTable".equals(mode);
		if (values) {
			initValueComponents();
			loadValues();
		} else {
			// Must exist before initComponents, because projectCombo is built on it.
			projectModel = new QueryComboModel("get project names", false, new String[0], "<All Projects>");
			initComponents();
			if (tablespecId != 0) {
				// Only an existing table has a row to load; a new one starts with empty fields.
				loadTablespec();
			}
		}
		setLocationRelativeTo(parent);
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		fieldPanel = new JPanel();
		nameField = new JTextField(30);
		typeCombo = new JComboBox(new String[] { IbaseConstants.DYNAMIC_FIELD_IS_NAME, IbaseConstants.DYNAMIC_FIELD_IS_TEXT });
		projectCombo = new JComboBox(projectModel);
		requiredBox = new JCheckBox("Required");
		coderAddBox = new JCheckBox("Coder Updateable");

		setTitle(tablespecId == 0 ? "Add Table" : "Edit Table");
		fieldPanel.setLayout(new GridLayout(0, 2, 10, 5));
		fieldPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		fieldPanel.add(new JLabel("Name:"));
		fieldPanel.add(nameField);
		fieldPanel.add(new JLabel("Type:"));
		fieldPanel.add(typeCombo);
		fieldPanel.add(new JLabel("Project:"));
		fieldPanel.add(projectCombo);
		fieldPanel.add(requiredBox);
		fieldPanel.add(coderAddBox);
		getContentPane().add(fieldPanel, BorderLayout.CENTER);
		// addButtons creates okButton, so its listener can only be attached after this call.
		addButtons("OK", "Cancel");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		pack();
	}//GEN-END:initComponents

	private void initValueComponents() {
		valueTable = new JTable();
		valueField = new JTextField(30);

		setTitle("Table Values");
		JPanel valuePanel = new JPanel(new BorderLayout(0, 5));
		valuePanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		valueTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Selecting a row copies its value into valueField, so Change and Delete start from it. A
		// cleared selection (row -1) leaves the field as it is.
		valueTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				int row = valueTable.getSelectedRow();
				if (row >= 0) {
					// View column 0 is model column 1, because loadValues hides the id column from
					// the view.
					valueField.setText((String) valueTable.getValueAt(row, 0));
				}
			}
		});
		JScrollPane scrollPane = new JScrollPane(valueTable);
		scrollPane.setPreferredSize(new Dimension(350, 250));
		valuePanel.add(scrollPane, BorderLayout.CENTER);
		valuePanel.add(valueField, BorderLayout.SOUTH);
		getContentPane().add(valuePanel, BorderLayout.CENTER);
		// In this mode okButton reads "Add" and cancelButton "Close".
		addButtons("Add", "Close");
		changeButton = new JButton("Change");
		deleteButton = new JButton("Delete");
		// Inserting at 1 and 2 gives the order Add, Change, Delete, Close.
		buttonPanel.add(changeButton, 1);
		buttonPanel.add(deleteButton, 2);
		// One listener serves all three buttons; valueButtonActionPerformed tells them apart by
		// the event source.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				valueButtonActionPerformed(evt);
			}
		};
		okButton.addActionListener(listener);
		changeButton.addActionListener(listener);
		deleteButton.addActionListener(listener);
		pack();
	}

	/** The status line and the button row; the second button closes the dialog. */
	private void addButtons(String ok, String cancel) {
		// Assigns the shared statusLabel, buttonPanel, okButton and cancelButton fields, so it
		// runs once per dialog.
		statusLabel = new JLabel(" ");
		buttonPanel = new JPanel(new GridLayout(1, 0, 20, 0));
		okButton = new JButton(ok);
		cancelButton = new JButton(cancel);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		JPanel southPanel = new JPanel(new BorderLayout());
		statusLabel.setBorder(new EmptyBorder(0, 10, 0, 10));
		southPanel.add(statusLabel, BorderLayout.NORTH);
		JPanel buttonHolder = new JPanel();
		buttonHolder.add(buttonPanel);
		southPanel.add(buttonHolder, BorderLayout.SOUTH);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
	}

	private void loadTablespec() {
		// Only the first row of the result is used.
		final ClientTask task = new TaskExecuteQuery("tablespec select", Integer.toString(tablespecId));
		task.setCallback(new Runnable() {
			public void run() {
				try {
					ResultSet rs = (ResultSet) task.getResult();
					if (rs.next()) {
						nameField.setText(rs.getString(1));
						// The combos select by string. A type or project name not in the combo
						// leaves its selection unchanged.
						typeCombo.setSelectedItem(rs.getString(2));
						projectCombo.setSelectedItem(rs.getString(3));
						// These literals are the same ones okButtonActionPerformed writes, so a
						// load and a save round-trip.
						requiredBox.setSelected("Required".equals(rs.getString(4)));
						coderAddBox.setSelected("CoderAdd".equals(rs.getString(5)));
					}
				} catch (Throwable th) {
					Log.quit(th);
				}
			}
		});
		task.enqueue(this);
	}

	private void loadValues() {
		// Runs at start and after every accepted change. Each run replaces the whole table model,
		// which also clears the selection.
		final ClientTask task = new TaskExecuteQuery("AddEditTablespec.values", Integer.toString(tablespecId));
		task.setCallback(new Runnable() {
			public void run() {
				// Column 1 is the value shown; column 0 its id.
				ResultSetTableModel model = new ResultSetTableModel((ResultSet) task.getResult(), new String[] { "", "Value" });
				valueTable.setModel(model);
				// removeColumn hides the id only from the view. The model keeps it in column 0,
				// where valueButtonActionPerformed reads it through getModel().
				valueTable.removeColumn(valueTable.getColumnModel().getColumn(0));
			}
		});
		task.enqueue(this);
	}

	private void okButtonActionPerformed(ActionEvent evt) {
		TablespecData data = new TablespecData();
		data.tablespec_id = tablespecId;
		data.table_name = nameField.getText().trim();
		data.table_type = (String) typeCombo.getSelectedItem();
		// A negative selected id is sent as 0.
		data.project_id = Math.max(projectModel.getSelectedId(), 0);
		data.requirement = requiredBox.isSelected() ? "Required" : "";
		data.updateable = coderAddBox.isSelected() ? "CoderAdd" : "";
		// The name is checked only after the data object is built; an empty name sends nothing.
		if (data.table_name.length() == 0) {
			statusLabel.setText("Please provide a name");
			return;
		}
		send(new TaskSendTablespec(data));
	}

	/** Add, Change or Delete of the selected value. */
	private void valueButtonActionPerformed(ActionEvent evt) {
		// This view row is used as a model row below, which holds because no row sorter is set on
		// valueTable.
		int row = valueTable.getSelectedRow();
		TablevalueData data = new TablevalueData();
		data.tablespec_id = tablespecId;
		data.value = valueField.getText().trim();
		data.old_value = "";
		// Add (okButton) needs no selection and leaves tablevalue_id as a new TablevalueData has
		// it.
		if (evt.getSource() != okButton) {
			if (row < 0) {
				statusLabel.setText("Please select a value");
				return;
			}
			// Model column 0 holds the id as a string, so it is parsed here.
			data.tablevalue_id = Integer.parseInt((String) valueTable.getModel().getValueAt(row, 0));
			if (evt.getSource() == deleteButton) {
				// Level -1 marks a deletion, and old_value carries the selected value's text from
				// model column 1.
				data.level = -1;
				data.old_value = (String) valueTable.getModel().getValueAt(row, 1);
			}
		}
		// Only Delete sets level -1 here, so only Delete may go with an empty field. For example,
		// select a value, clear the field and press Delete: it is sent. Press Change instead and
		// "Please type a value" is shown.
		if (data.value.length() == 0 && data.level != -1) {
			statusLabel.setText("Please type a value");
			return;
		}
		send(new TaskSendTablevalue(data));
	}

	/** Sends the change; a refusal is shown, else the values are reloaded or the dialog closes. */
	private void send(final ClientTask task) {
		task.setCallback(new Runnable() {
			public void run() {
				if (!"ok".equals(task.getResult())) {
					statusLabel.setText((String) task.getResult());
				} else if (values) {
					// After an accepted value change, the status and the field are cleared and the
					// list reloaded; the dialog stays open.
					statusLabel.setText(" ");
					valueField.setText("");
					loadValues();
				} else {
					// In table mode an accepted change closes the dialog.
					dispose();
				}
			}
		});
		task.enqueue(this);
	}

	private JPanel fieldPanel;
	private JTextField nameField;
	private JComboBox typeCombo;
	private JComboBox projectCombo;
	private JCheckBox requiredBox;
	private JCheckBox coderAddBox;
	private JTable valueTable;
	private JTextField valueField;
	private JLabel statusLabel;
	private JPanel buttonPanel;
	private JButton okButton;
	private JButton changeButton;
	private JButton deleteButton;
	private JButton cancelButton;

}
