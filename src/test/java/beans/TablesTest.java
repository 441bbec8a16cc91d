/*
 * Tests validation tables through the tasks that send table specs and values, update stored
 * values, and sweep the stored values against a table. Helpers add a table and find its id, add or
 * delete a value, and build a project whose field F uses the table. The last test drives the sweep
 * dialog and its normalize dialog on the event thread.
 */
package beans;

import static beans.UsersTest.run;
import static org.junit.jupiter.api.Assertions.*;
import static server.TestServer.field;
import static server.TestServer.waitFor;
import static server.TestServer.window;
import static server.TestServer.insert;

import client.Global;
import client.Sql;
import client.TaskRequestTablevalueSweep;
import client.TaskSendTablespec;
import client.TaskSendTablevalue;
import client.TaskUpdateValues;

import common.TablespecData;
import common.TablevalueData;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.TestServer;

class TablesTest {

	@BeforeAll
	static void login() throws Exception {
		UsersTest.login();
	}

	/** Adds a table and returns its id. */
	static int table(String name, String type) throws Exception {
		// The requirement and updateable fields are sent blank.
		TablespecData data = new TablespecData();
		data.table_name = name;
		data.table_type = type;
		data.requirement = data.updateable = "";
		assertEquals("ok", run(() -> new TaskSendTablespec(data)));
		ResultSet rs = Sql.executeQuery(UsersTest.admin, "TableAdminPage.tablespecTable", null, false);
		int id = 0;
		while (rs.next()) {
			// Returns the id of the last row with this name, or 0 when no row matches.
			id = name.equals(rs.getString(2)) ? Integer.parseInt(rs.getString(1)) : id;
		}
		return id;
	}

	static String value(int tablespecId, int level, String value) throws Exception {
		TablevalueData data = new TablevalueData();
		data.tablespec_id = tablespecId;
		data.level = level;
		// A negative level asks for a delete: the value moves to old_value and value is left
		// blank; level 0 or more adds the value.
		data.value = level < 0 ? "" : value;
		data.old_value = level < 0 ? value : "";
		return (String) run(() -> new TaskSendTablevalue(data));
	}

	/** A project whose field F the table validates, with a document per value; returns its id. */
	static int project(String name, int tablespecId, String type, String... values) throws Exception {
		try (Connection con = TestServer.database()) {
			int project = insert(con, "INSERT INTO project (project_name) VALUES (?)", name);
			int field = insert(con, "INSERT INTO projectfields (project_id, field_name, field_type, sequence, tablespec_id)"
				+ " VALUES (?, 'F', ?, 1, ?)", project, type, tablespecId);
			// Each value gets its own child row with volume and batch 0. A "name" field stores
			// into namevalue and every other type into value; with no values, only the project and
			// its field are made.
			for (String value : values) {
				int child = insert(con, "INSERT INTO child (volume_id, batch_id) VALUES (0, 0)");
				insert(con, "INSERT INTO " + ("name".equals(type) ? "namevalue" : "value")
					+ " (child_id, projectfields_id, value) VALUES (?, ?, ?)", child, field, value);
			}
			return project;
		}
	}

	static List<String> sweep(String table, int tablespecId) throws Exception {
		ResultSet rs = (ResultSet) run(() -> new TaskRequestTablevalueSweep(table, tablespecId));
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			// Each row joins the value, its count of stored uses and whether it is in the table:
			// "Smith 3 No" is used three times and is not in the table.
			rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
		}
		return rows;
	}

	@Test
	void tablesAreAddedEditedAndDeletedUnlessAFieldUsesThem() throws Exception {
		int id = table("Colors", "text");
		TablespecData edit = new TablespecData();
		edit.tablespec_id = id;
		edit.table_name = "Colours";
		edit.table_type = "text";
		edit.requirement = "Required";
		edit.updateable = "CoderAdd";
		assertEquals("ok", run(() -> new TaskSendTablespec(edit)));
		ResultSet rs = Sql.executeQuery(UsersTest.admin, "tablespec select", new String[] { "" + id }, false);
		rs.next();
		// Column 3 shows "<All Projects>" for this table.
		assertEquals("Colours text <All Projects> Required CoderAdd", rs.getString(1) + " " + rs.getString(2) + " "
			+ rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5));
		project("Paint", id, "text", "red");
		// A blank table type asks for a delete, which is refused while field F of Paint uses the
		// table.
		edit.table_type = "";
		assertEquals("the table is used by field F of project Paint", run(() -> new TaskSendTablespec(edit)));
		// The same edit object is pointed at a fresh, unused table that holds one value, so the
		// delete goes through.
		edit.tablespec_id = table("Unused", "text");
		value(edit.tablespec_id, 0, "x");
		assertEquals("ok", run(() -> new TaskSendTablespec(edit)));
		assertFalse(Sql.executeQuery(UsersTest.admin, "tablespec select", new String[] { "" + edit.tablespec_id }, false).next());
		// Deleting the table also removes its values.
		assertEquals(List.of(), sweep("value", edit.tablespec_id));
	}

	@Test
	void valuesAreAddedOnceAndDeleted() throws Exception {
		int id = table("Cities", "text");
		assertEquals("ok", value(id, 0, "Rome"));
		// A second add of the same value is refused with a message rather than stored twice.
		assertEquals("Rome is in the table already", value(id, 0, "Rome"));
		assertEquals(List.of("Rome 0 Yes"), sweep("value", id));
		assertEquals("ok", value(id, -1, "Rome"));
		assertEquals(List.of(), sweep("value", id));
	}

	@Test
	void theSweepCountsStoredValuesAndUpdatesReplaceOrDeleteThem() throws Exception {
		int id = table("Authors", "name");
		int first = project("Letters", id, "name", "Smith", "Smith", "Jones");
		project("Memos", id, "name", "Smith");
		value(id, 0, "Jones");
		value(id, 0, "Brown");
		// Letters stores Smith twice and Memos once, three uses in all; Jones has one use and
		// Brown none.
		assertEquals(List.of("Brown 0 Yes", "Jones 1 Yes", "Smith 3 No"), sweep("namevalue", id));
		// Restricted to the first project, the two Smith values in Letters become Smyth and the
		// count 2 comes back.
		assertEquals("2", run(() -> new TaskUpdateValues(first, id, "name", "Smith", "Smyth")));
		assertEquals(List.of("Brown 0 Yes", "Jones 1 Yes", "Smith 1 No", "Smyth 2 No"), sweep("namevalue", id));
		// Project 0 covers all projects, so the one Smith left in Memos is replaced.
		assertEquals("1", run(() -> new TaskUpdateValues(0, id, "name", "Smith", "Smyth")));
		// An empty replacement deletes all three Smyth values, and the sweep then drops Smith and
		// Smyth.
		assertEquals("3", run(() -> new TaskUpdateValues(0, id, "name", "Smyth", "")));
		assertEquals(List.of("Brown 0 Yes", "Jones 1 Yes"), sweep("namevalue", id));
	}

	@Test
	void theSweepDialogAddsAValueToTheTableAndNormalizesAnother() throws Exception {
		int id = table("Fruit", "text");
		project("Orchard", id, "text", "aple", "aple", "apple");
		value(id, 0, "apple");
		try (Connection con = TestServer.database()) { // a table of the same name in a project
			// The same-named table in project Grove holds pear, which must not show in the sweep
			// of this table's id.
			int other = insert(con, "INSERT INTO tablespec (table_name, table_type, project_id) VALUES ('Fruit', 'text', ?)", project("Grove", 0, "text"));
			insert(con, "INSERT INTO tablevalue (tablespec_id, value) VALUES (?, 'pear')", other);
		}
		Global.theServerConnection = UsersTest.admin;
		SweepTablevalue[] sweep = new SweepTablevalue[1];
		SwingUtilities.invokeAndWait(() -> (sweep[0] = new SweepTablevalue(null, id)).setVisible(true));
		JTable table = (JTable) field(sweep[0], "valueTable");
		// The dialog fills its rows in the background, so the test polls until aple and apple are
		// both shown.
		waitFor(() -> table.getRowCount() == 2);
		assertEquals("aple", table.getValueAt(0, 0));
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		AbstractButton add = (AbstractButton) field(sweep[0], "addButton");
		assertTrue(add.isEnabled());
		SwingUtilities.invokeAndWait(() -> add.doClick());
		// Adding aple to the table flips its in-table column to Yes.
		waitFor(() -> "Yes".equals(table.getValueAt(0, 2)));

		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		AbstractButton normalize = (AbstractButton) field(sweep[0], "normalizeButton");
		// invokeLater rather than invokeAndWait, so the test thread goes on to find the normalize
		// dialog while the click is still being handled.
		SwingUtilities.invokeLater(() -> normalize.doClick());
		NormalizeValuesDialog dialog = window(NormalizeValuesDialog.class);
		DefaultListModel values = (DefaultListModel) field(dialog, "valueModel");
		waitFor(() -> values.size() > 1);
		assertEquals("[aple, apple]", values.toString());
		JTextField text = (JTextField) field(dialog, "newTextField");
		SwingUtilities.invokeAndWait(() -> text.setText("apple"));
		AbstractButton ok = (AbstractButton) field(dialog, "okButton");
		SwingUtilities.invokeAndWait(() -> ok.doClick());
		JLabel label = (JLabel) field(sweep[0], "updateLabel");
		// The two aple values become apple, giving apple three stored uses.
		waitFor(() -> "2 values were changed".equals(label.getText()));
		waitFor(() -> "3".equals(table.getValueAt(1, 1)));
		assertEquals(List.of("aple 0 Yes", "apple 3 Yes"), sweep("value", id));

		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
		SwingUtilities.invokeLater(() -> { // Alt+D, the mnemonic of Delete from Table alone
			for (int key : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED }) {
				SwingUtilities.processKeyBindings(new KeyEvent(sweep[0], key, 0, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_D, KeyEvent.CHAR_UNDEFINED));
			}
		});
		// Deleting apple from the table keeps its three stored uses but marks it as not in the
		// table.
		waitFor(() -> "No".equals(table.getValueAt(1, 2)));
		assertEquals(List.of("aple 0 Yes", "apple 3 No"), sweep("value", id));
		SwingUtilities.invokeAndWait(() -> sweep[0].dispose());
	}

}
