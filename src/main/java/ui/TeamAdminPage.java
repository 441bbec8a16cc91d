/*
 * Shows the teams in a single-selection table and sends each Add, Rename or Delete to the server
 * as a named update task. The table starts with an empty two-column placeholder model. tabSelected
 * swaps in a sorted, SQL-backed model the first time the page is shown and registers that model on
 * every showing. Add and Rename go through send, whose callback warns when the server's result is
 * 0. Delete is confirmed first and is enqueued without a callback.
 */
package ui;

import client.ClientTask;
import client.TaskExecuteUpdate;

import common.Log;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import model.ManagedTableModel;
import model.ManagedTableSorter;
import model.SQLManagedTableModel;

/** The teams with their numbers of users; Add, Rename and Delete. */
public class TeamAdminPage extends AbstractPage {

	public TeamAdminPage(AdminFrame frame) {
		super(frame);
		initComponents();
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		menuBar = exitMenuBar();
		teamTable = new JTable();
		addButton = new JButton("Add");
		renameButton = new JButton("Rename");
		deleteButton = new JButton("Delete");

		setLayout(new BorderLayout());
		teamTable.setModel(new DefaultTableModel(new Object[0][], new String[] { "Team", "Users" }));
		teamTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(new JScrollPane(teamTable), BorderLayout.CENTER);
		// One row with as many columns as there are buttons, and a 20-pixel gap between them.
		JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 20, 0));
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				buttonActionPerformed(evt);
			}
		};
		for (JButton button : new JButton[] { addButton, renameButton, deleteButton }) {
			button.addActionListener(listener);
			buttonPanel.add(button);
		}
		// The button panel goes inside a default FlowLayout panel, so the SOUTH region keeps the
		// buttons at their preferred size instead of stretching them across the page.
		JPanel bottomPane = new JPanel();
		bottomPane.add(buttonPanel);
		add(bottomPane, BorderLayout.SOUTH);
	}//GEN-END:initComponents

	/** Add asks for a name; Rename and Delete act on the selected team. */
	private void buttonActionPerformed(ActionEvent evt) {
		try {
			// Until tabSelected has replaced the empty placeholder model the table has no rows, so
			// row is -1 and the cast to ManagedTableModel further down is never reached.
			int row = teamTable.getSelectedRow();
			ClientTask task;
			if (evt.getSource() == addButton) {
				String name = JOptionPane.showInputDialog(this, "Name of the new team:");
				// Cancelling the dialog gives null, and a blank name is ignored, so in both cases
				// nothing is sent.
				if (name == null || name.trim().length() == 0) {
					return;
				}
				send(new TaskExecuteUpdate("TeamAdminPage.add", name.trim(), name.trim()), name.trim());
				return;
			} else if (row < 0) {
				return;
			} else {
				String id = Integer.toString(((ManagedTableModel) teamTable.getModel()).getRowId(row));
				String old = (String) teamTable.getValueAt(row, 0);
				if (evt.getSource() == renameButton) {
					String name = JOptionPane.showInputDialog(this, "New name of team " + old + ":", old);
					if (name == null || name.trim().length() == 0) {
						return;
					}
					// The trimmed name and the id each go in twice, in the order name, id, name,
					// id; UsersTest sends the same four values.
					send(new TaskExecuteUpdate("TeamAdminPage.rename", new String[] { name.trim(), id, name.trim(), id }), name.trim());
					return;
				} else if (JOptionPane.showConfirmDialog(this, "Delete team " + old + "? Its users keep no team.",
						"Delete Team", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					task = new TaskExecuteUpdate("TeamAdminPage.delete", id);
				} else {
					return;
				}
			}
			// Only Delete reaches this line, because Add and Rename return right after send.
			task.enqueue(this);
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	/** Sends the add or rename; a name that another team has is refused with a message. */
	private void send(final ClientTask task, final String name) {
		task.setCallback(new Runnable() {
			public void run() {
				// The result is the update count: UsersTest gets 0 when another team already has
				// the name and 1 when the change goes through.
				if (((Integer) task.getResult()).intValue() == 0) {
					JOptionPane.showMessageDialog(TeamAdminPage.this, "Team " + name + " exists already.", "Teams",
						JOptionPane.WARNING_MESSAGE);
				}
			}
		});
		task.enqueue(this);
	}

	protected boolean exitPageCheck() {
		return true;
	}

	protected JMenuBar getPageJMenuBar() {
		return menuBar;
	}

	protected void tabSelected() {
		// Only the first showing builds the model; later showings keep it and only register it
		// again.
		if (!(teamTable.getModel() instanceof ManagedTableModel)) {
			teamTable.setModel(new ManagedTableSorter(0, SQLManagedTableModel.makeInstance("TeamAdminPage.teams", teamTable.getModel())));
		}
		((ManagedTableModel) teamTable.getModel()).register();
	}

	private JMenuBar menuBar;
	private JTable teamTable;
	private JButton addButton;
	private JButton renameButton;
	private JButton deleteButton;

}
