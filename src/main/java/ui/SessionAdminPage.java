/*
 * Tab page with a table of login sessions. The table starts with an empty placeholder model. On
 * the first selection of the tab, that model is replaced by a server-backed sorter model whose
 * query depends on the connection's admin permission. Every selection after that registers the
 * same model again.
 */
package ui;

import client.Global;

import java.awt.BorderLayout;

import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import model.ManagedTableModel;
import model.ManagedTableSorter;
import model.SQLManagedTableModel;

/** Who is logged in, since when, and the batch or volume each has open: all users for an
 *  administrator, the team for a team leader. Each selection of the tab loads them again.
 */
public class SessionAdminPage extends AbstractPage {

	public SessionAdminPage(AdminFrame frame) {
		super(frame);
		initComponents();
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		menuBar = exitMenuBar();
		sessionTable = new JTable();

		setLayout(new BorderLayout());
		sessionTable.setModel(new DefaultTableModel(new Object[0][], new String[] { "User", "Since", "Project", "Volume",
			"Batch", "Status" }));
		add(new JScrollPane(sessionTable), BorderLayout.CENTER);
	}//GEN-END:initComponents

	protected boolean exitPageCheck() {
		return true;
	}

	protected JMenuBar getPageJMenuBar() {
		return menuBar;
	}

	protected void tabSelected() {
		// The instanceof test makes the replacement happen only once; later selections reuse the
		// model.
		if (!(sessionTable.getModel() instanceof ManagedTableModel)) {
			// Admins get the sessions query and everyone else the sessionsTL query; the
			// placeholder model is handed in along with the query name.
			sessionTable.setModel(new ManagedTableSorter(0, SQLManagedTableModel.makeInstance(Global.theServerConnection.getPermissionAdmin()
				? "SessionAdminPage.sessions" : "SessionAdminPage.sessionsTL", sessionTable.getModel())));
		}
		((ManagedTableModel) sessionTable.getModel()).register();
	}

	private JMenuBar menuBar;
	private JTable sessionTable;

}
