/*
 * Tab page for per-project settings, driven by the project combo, whose list is loaded on the
 * first selection of the tab. Choosing a project stores its id in projectId and enables the
 * controls. It then installs a registered table model of that project's fields and queries the
 * split-documents flag to tick the check box. Ticking the box sends an update for the current
 * projectId. Add, Edit and Delete share one listener that builds a ProjectfieldsData from the
 * selected row and either opens the field dialog or sends the data as a delete.
 */
package ui;

import beans.AddEditProjectfield;

import client.ClientTask;
import client.TaskExecuteQuery;
import client.TaskExecuteUpdate;
import client.TaskSendProjectfields;

import common.Log;
import common.ProjectfieldsData;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import model.ManagedComboModel;
import model.ManagedTableModel;
import model.ManagedTableSorter;
import model.SQLManagedComboModel;
import model.SQLManagedTableModel;

/** The projects: the selected one's split-documents setting, and its fields with Add, Edit and
 *  Delete.
 */
public class ProjectAdminPage extends AbstractPage {

	/**
	 * 0 means no project is chosen; every control below stays disabled while it is 0.
	 */
	private int projectId = 0;
	/**
	 * Created once, on the first tabSelected, so the project query runs only when the tab is first
	 * shown.
	 */
	private SQLManagedComboModel projectModel = null;

	public ProjectAdminPage(AdminFrame frame) {
		super(frame);
		initComponents();
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		menuBar = exitMenuBar();
		projectCombo = new JComboBox();
		splitCheckBox = new JCheckBox("Split Documents");
		fieldTable = new JTable();
		addButton = new JButton("Add");
		editButton = new JButton("Edit");
		deleteButton = new JButton("Delete");

		setLayout(new BorderLayout());
		// The prototype fixes the combo's width at twenty characters, whatever the project names
		// are.
		projectCombo.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXX");
		JPanel topPane = new JPanel();
		topPane.add(new JLabel("Project:"));
		projectCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				projectComboActionPerformed(evt);
			}
		});
		topPane.add(projectCombo);
		// Disabled until a project is chosen, so no update is ever sent for projectId 0.
		splitCheckBox.setEnabled(false);
		splitCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Sends 1 or 0 for the new state, followed by the current projectId.
				new TaskExecuteUpdate("ProjectAdminPage.set_split_documents", splitCheckBox.isSelected() ? "1" : "0",
					Integer.toString(projectId)).enqueue(ProjectAdminPage.this);
			}
		});
		topPane.add(splitCheckBox);
		add(topPane, BorderLayout.NORTH);

		// Empty placeholder until a project is chosen; the same five column names are used again
		// for the real model.
		fieldTable.setModel(new DefaultTableModel(new Object[0][], new String[] { "Field", "Kind", "Level", "Table", "Position" }));
		fieldTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(new JScrollPane(fieldTable), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 20, 0));
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				fieldButtonActionPerformed(evt);
			}
		};
		for (JButton button : new JButton[] { addButton, editButton, deleteButton }) {
			button.setEnabled(false);
			button.addActionListener(listener);
			buttonPanel.add(button);
		}
		JPanel bottomPane = new JPanel();
		bottomPane.add(buttonPanel);
		add(bottomPane, BorderLayout.SOUTH);
	}//GEN-END:initComponents

	/** Shows the chosen project's setting and fields. */
	private void projectComboActionPerformed(ActionEvent evt) {
		int index = projectCombo.getSelectedIndex();
		// An index of -1 means nothing is selected, which sets projectId back to 0.
		projectId = index < 0 ? 0 : ((ManagedComboModel) projectCombo.getModel()).getIdAt(index);
		for (JButton button : new JButton[] { addButton, editButton, deleteButton }) {
			button.setEnabled(projectId != 0);
		}
		splitCheckBox.setEnabled(projectId != 0);
		if (projectId == 0) {
			return;
		}
		// A new model is built for every project choice, with projectId as its parameter.
		SQLManagedTableModel fields = SQLManagedTableModel.makeInstance("ProjectAdminPage.fields",
			new DefaultTableModel(new Object[0][], new String[] { "Field", "Kind", "Level", "Table", "Position" }), projectId);
		fields.setColumnClass(4, Integer.class);
		fieldTable.setModel(new ManagedTableSorter(4, fields));
		fields.register();
		final ClientTask task = new TaskExecuteQuery("ProjectAdminPage.get_split_documents", Integer.toString(projectId));
		task.setCallback(new Runnable() {
			public void run() {
				try {
					ResultSet rs = (ResultSet) task.getResult();
					// No row, or a value of "0", leaves the box unticked; any other value ticks
					// it.
					splitCheckBox.setSelected(rs.next() && !"0".equals(rs.getString(1)));
				} catch (Throwable th) {
					Log.quit(th);
				}
			}
		});
		task.enqueue(this);
	}

	/** Add and Edit open the field dialog; Delete sends the field's id alone. */
	private void fieldButtonActionPerformed(ActionEvent evt) {
		try {
			// -1 when no row is selected; Add ignores it, while Edit and Delete return without
			// doing anything.
			int row = fieldTable.getSelectedRow();
			ProjectfieldsData data = new ProjectfieldsData();
			data.project_id = projectId;
			// Add starts from an empty field type and no field id; only Edit fills in the rest
			// from the row.
			data.field_type = "";
			if (evt.getSource() != addButton) {
				if (row < 0) {
					return;
				}
				// Edit and Delete both need the row's id and field name; Delete takes nothing
				// more.
				ManagedTableModel model = (ManagedTableModel) fieldTable.getModel();
				data.projectfields_id = model.getRowId(row);
				data.field_name = (String) model.getValueAt(row, 0);
				if (evt.getSource() == editButton) {
					data.field_type = (String) model.getValueAt(row, 1);
					// Level and Position are parsed from the cells as strings; a cell that is not
					// a number throws and goes to Log.quit.
					data.field_level = Integer.parseInt((String) model.getValueAt(row, 2));
					data.sequence = Integer.parseInt((String) model.getValueAt(row, 4));
					data.tablespec_id = Integer.parseInt((String) model.getValueAt(row, 5));
				}
			}
			if (evt.getSource() != deleteButton) {
				new AddEditProjectfield(this, data).setVisible(true);
				return;
			}
			// Only Delete reaches this point, sending data with the project id, field id, name and
			// an empty type.
			final ClientTask task = new TaskSendProjectfields(data);
			task.setCallback(new Runnable() {
				public void run() {
					// Any result other than ok is shown to the user as the failure text.
					if (!"ok".equals(task.getResult())) {
						JOptionPane.showMessageDialog(ProjectAdminPage.this, "Delete failed: " + task.getResult(), "Delete Error",
							JOptionPane.ERROR_MESSAGE);
					}
				}
			});
			task.enqueue(this);
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	protected boolean exitPageCheck() {
		return true;
	}

	protected JMenuBar getPageJMenuBar() {
		return menuBar;
	}

	protected void tabSelected() {
		if (projectModel == null) {
			// Reuses the query named ReportPage.projectCombo for the project list.
			projectModel = new SQLManagedComboModel("ReportPage.projectCombo");
			projectModel.register();
			projectCombo.setModel(projectModel);
		}
	}

	private JMenuBar menuBar;
	private JComboBox projectCombo;
	private JCheckBox splitCheckBox;
	private JTable fieldTable;
	private JButton addButton;
	private JButton editButton;
	private JButton deleteButton;

}
