/*
 * Keeps one shared sorted view of the sent-mail query, newest first, by sorting column 2, the
 * negated time, numerically.
 */
package model;

import javax.swing.table.TableModel;

/** The logged-in user's sent mail, newest first: recipients, subject and the negated time sent;
 *  each row's id is the mail's.
 */
public class MailsentManagedModel extends ManagedTableSorter {

	private static MailsentManagedModel instance = null;

	private MailsentManagedModel() {
		super(2, null);
	}

	public static synchronized MailsentManagedModel getInstance() {
		if (instance == null) {
			instance = new MailsentManagedModel();
		}
		return instance;
	}

	/** Loads the mail, showing the template's columns. */
	public void setTableModel(TableModel template) {
		SQLManagedTableModel rows = SQLManagedTableModel.makeInstance("MailPanel.mailsent", template);
		// As text, -1 would sort before -2, which would put older mail first.
		rows.setColumnClass(2, Integer.class);
		setModel(rows);
		register();
	}

}
