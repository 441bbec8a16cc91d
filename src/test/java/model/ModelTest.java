/*
 * Tests the table and combo models. ManagedTableSorter sorts an in-memory RowsModel.
 * SQLManagedTableModel is cached by query name and reloaded after server updates. QueryComboModel,
 * ResultSetTableModel and SumTableModel are also covered. Server-backed tests use the connection
 * set by login(), and TestServer.drainTasks lets the queued loads finish before the assertions
 * run.
 */
package model;

import static org.junit.jupiter.api.Assertions.*;

import client.Global;
import client.TaskExecuteUpdate;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.TestServer;

class ModelTest {

	/** Rows (id, name, number) held in memory. */
	static class RowsModel extends AbstractTableModel implements ManagedTableModel {
		/**
		 * Index 0 of each array is the row id and the visible columns follow. That is why
		 * getValueAt reads column + 1 and getRowId reads index 0.
		 */
		final List<Object[]> rows = new ArrayList<Object[]>();
		RowsModel(Object[][] rows) {
			this.rows.addAll(List.of(rows));
		}
		void addRow(Object[] row) {
			rows.add(row);
			// The insert event is what makes a listening sorter re-sort; the test's addRow depends
			// on it.
			fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
		}
		/**
		 * Column 1 holds strings but reports Integer, and the sorter then orders it by number: "9"
		 * comes before "10".
		 */
		public Class getColumnClass(int column) { return column == 1 ? Integer.class : String.class; }
		public Object getValueAt(int row, int column) { return rows.get(row)[column + 1]; }
		public int getRowCount() { return rows.size(); }
		public int getColumnCount() { return 2; }
		/**
		 * Nothing to load, since the rows are already in memory.
		 */
		public void register() { }
		public int getColumnMaxCount() { return 2; }
		public int getRowId(int row) { return (Integer) rows.get(row)[0]; }
		public TableRow getRowAt(int index) { return null; }
	}

	@BeforeAll
	static void login() throws Exception {
		Global.theServerConnection = TestServer.login("ADMIN", "ADMIN");
	}

	static List<Object> column(javax.swing.table.TableModel model, int column) {
		List<Object> values = new ArrayList<Object>();
		for (int row = 0; row < model.getRowCount(); row++) {
			values.add(model.getValueAt(row, column));
		}
		return values;
	}

	@Test
	void sorterOrdersTextAndNumbersAndMapsRowIds() {
		RowsModel rows = new RowsModel(new Object[][] { { 1, "beta", "10" }, { 2, "Alpha", "9" }, { 3, "alpha2", "100" }, { 4, "Alpha", "1" } });
		ManagedTableSorter byName = new ManagedTableSorter(0, rows);
		// Names compare without regard to case. The two "Alpha" rows keep their source order, so
		// row 0 is id 2 and the last row, "beta", is id 1.
		assertEquals(List.of("Alpha", "Alpha", "alpha2", "beta"), column(byName, 0));
		assertEquals(2, byName.getRowId(0));
		assertEquals(1, byName.getRowId(3));

		ManagedTableSorter byNumber = new ManagedTableSorter(1, rows);
		assertEquals(List.of("1", "9", "10", "100"), column(byNumber, 1));
		ManagedTableSorter byNameThenNumber = new ManagedTableSorter(new int[] { 0, 1 }, rows);
		// The tie on "Alpha" is broken by number, 1 before 9, so id 4 comes first.
		assertEquals(4, byNameThenNumber.getRowId(0));

		final List<Object> sources = new ArrayList<Object>();
		// Records each event's source; after addRow the sorter re-fires with itself as the source.
		byNumber.addTableModelListener(e -> sources.add(e.getSource()));
		rows.addRow(new Object[] { 5, "gamma", "5" });
		assertEquals(List.of(byNumber), sources);
		// The new number 5 sorts between 1 and 9, landing at index 1.
		assertEquals(5, byNumber.getRowId(1));

		// "<All>" takes index 0 with id 0, and the sorter's rows follow one index later.
		ManagedComboModel combo = new ManagedComboModel("<All>", byName);
		assertEquals(0, combo.getIdAt(0));
		assertEquals("Alpha", combo.getElementAt(1));
		assertEquals(2, combo.getIdAt(1));
	}

	@Test
	void managedModelLoadsAndReloadsAfterUpdatesFiringOnlyOnChange() throws Exception {
		try (Connection con = TestServer.database()) {
			con.createStatement().executeUpdate("INSERT INTO project (project_name) VALUES ('Managed')");
		}
		// The DefaultTableModel only supplies the column name before loading. The second,
		// name-only call returns the cached instance.
		SQLManagedTableModel model = SQLManagedTableModel.makeInstance("ReportPage.projectCombo",
			new DefaultTableModel(new Object[0][], new String[] { "Project" }));
		assertSame(model, SQLManagedTableModel.makeInstance("ReportPage.projectCombo"));
		final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
		model.addTableModelListener(e -> events.add(e));
		// register() queues the load; after draining there is exactly one change event.
		model.register();
		TestServer.drainTasks();
		assertEquals(1, events.size());
		assertEquals("Project", model.getColumnName(0));
		int before = model.getRowCount();

		// No project has id -1, so nothing changes and the reload must fire no event.
		new TaskExecuteUpdate("ProjectAdminPage.set_split_documents", "1", "-1").enqueue();
		TestServer.drainTasks();
		assertEquals(1, events.size());

		try (Connection con = TestServer.database()) {
			con.createStatement().executeUpdate("INSERT INTO project (project_name) VALUES ('AAA Reloaded')");
			ResultSet rs = con.createStatement().executeQuery("SELECT project_id FROM project WHERE project_name = 'AAA Reloaded'");
			rs.next();
			// An update touching a real project triggers a reload. The name was chosen so the new
			// row appears at index 0, where its id is checked.
			new TaskExecuteUpdate("ProjectAdminPage.set_split_documents", "1", rs.getString(1)).enqueue();
			TestServer.drainTasks();
			assertEquals(2, events.size());
			assertEquals(before + 1, model.getRowCount());
			assertEquals("AAA Reloaded", model.getValueAt(0, 0));
			assertEquals(rs.getInt(1), model.getRowId(0));
		}
	}

	@Test
	void queryComboModelPutsTheFirstValueBeforeTheRowsWithTheirIds() throws Exception {
		int project;
		int volume;
		try (Connection con = TestServer.database()) {
			con.createStatement().executeUpdate("INSERT INTO project (project_name) VALUES ('Combo')");
			ResultSet rs = con.createStatement().executeQuery("SELECT project_id FROM project WHERE project_name = 'Combo'");
			rs.next();
			project = rs.getInt(1);
			con.createStatement().executeUpdate("INSERT INTO volume (project_id, volume_name) VALUES (" + project + ", 'V2')");
			con.createStatement().executeUpdate("INSERT INTO volume (project_id, volume_name) VALUES (" + project + ", 'V1')");
			rs = con.createStatement().executeQuery("SELECT volume_id FROM volume WHERE volume_name = 'V1' AND project_id = " + project);
			rs.next();
			volume = rs.getInt(1);
		}
		// The rows load asynchronously after construction; the empty string is the first entry,
		// ahead of the rows.
		QueryComboModel combo = new QueryComboModel("Import Export.get all volumes", false, new String[] { Integer.toString(project) }, "");
		TestServer.drainTasks();
		// The blank entry plus two volumes; V1 comes before V2 even though it was inserted second.
		assertEquals(3, combo.getSize());
		assertEquals("", combo.getElementAt(0));
		assertEquals(0, combo.getIdAt(0));
		assertEquals("V1", combo.getElementAt(1));
		assertEquals(volume, combo.getIdAt(1));
		combo.setSelectedItem("V1");
		assertEquals(volume, combo.getSelectedId());
		combo.setSelectedItem("none");
		// An item not in the list selects id -1.
		assertEquals(-1, combo.getSelectedId());
	}

	@Test
	void resultSetModelKeepsHiddenColumnsAndSumModelAddsTotals() throws Exception {
		try (Connection con = TestServer.database()) {
			// Pages holds a NULL and rate holds the non-number 'x'.
			ResultSet rs = con.createStatement().executeQuery(
				"SELECT * FROM (VALUES ('a', '2', '1.5'), ('b', '3', 'x'), ('c', NULL, '2')) AS t(name, pages, rate)");
			// With only two names for three columns, the third is hidden from getColumnCount but
			// can still be read through getValueAt.
			ResultSetTableModel rows = new ResultSetTableModel(rs, new String[] { "Name", "Pages" });
			assertEquals(2, rows.getColumnCount());
			assertEquals("x", rows.getValueAt(1, 2));

			SumTableModel sums = new SumTableModel(rows);
			// One total row is added: 3 rows + 1 = 4. Totals are blank for a column holding a NULL
			// or a non-number.
			assertEquals(4, sums.getRowCount());
			assertEquals("Total", sums.getValueAt(3, 0));
			assertEquals("", sums.getValueAt(3, 1));
			assertEquals("", sums.getValueAt(3, 2));
		}
		// Without names, the column names come from the result set. Every value is numeric here,
		// so pages total 2 + 3 = 5 and rate totals 1.5 + 0.25 = 1.75.
		ResultSetTableModel numbers = new ResultSetTableModel(TestServer.database().createStatement().executeQuery(
			"SELECT * FROM (VALUES ('a', '2', '1.5'), ('b', '3', '0.25')) AS t(name, pages, rate)"));
		assertEquals("PAGES", numbers.getColumnName(1).toUpperCase());
		SumTableModel sums = new SumTableModel(numbers);
		assertEquals("5", sums.getValueAt(2, 1));
		assertEquals("1.75", sums.getValueAt(2, 2));
	}

}
