/*
 * Keeps one shared sorted view of the received-mail query and lets the user change a mail's
 * status. Sorting on the negated time column, read as Integer, puts the newest mail first.
 */
package model;

import client.TaskSendMailreceivedData;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableModel;

import ui.MailDialog;

/** The logged-in user's received mail, newest first: status, sender, subject and the negated
 *  time sent; each row's id is the mail's.
 */
public class MailreceivedManagedModel extends ManagedTableSorter {

	private static MailreceivedManagedModel instance = null;

	private MailreceivedManagedModel() {
		super(3, null);
	}

	public static synchronized MailreceivedManagedModel getInstance() {
		if (instance == null) {
			instance = new MailreceivedManagedModel();
		}
		return instance;
	}

	/** Loads the mail, showing the template's columns. */
	public void setTableModel(TableModel template) {
		SQLManagedTableModel rows = SQLManagedTableModel.makeInstance("MailPanel.mailreceived", template);
		// Column 3 holds the negated time; marking it Integer makes the sorter compare it as a
		// number rather than as text.
		rows.setColumnClass(3, Integer.class);
		setModel(rows);
		register();
	}

	/** Sends the new status of the mail of the shown row, and shows it there. */
	public void updateStatus(int row, String status) {
		Map statuses = new HashMap();
		// The shown row is mapped through the sort to the mail's id and model row.
		statuses.put(Integer.toString(getRowId(row)), status);
		new TaskSendMailreceivedData(statuses).enqueue();
		// The new status is shown at once, without waiting for the task.
		getRowAt(row).values[0] = status;
		fireTableRowsUpdated(row, row);
	}

	/** Shows the mail dialog with both lists loaded again. */
	public void showMailDialog() {
		MailDialog dialog = MailDialog.getInstance();
		register();
		MailsentManagedModel.getInstance().register();
		dialog.setVisible(true);
	}

}
