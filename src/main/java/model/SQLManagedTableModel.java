/*
 * Caches one live, reloadable model per query and parameter list. makeInstance returns the shared
 * instance, and register adds it to the live set and loads it. Every data-changing client task
 * then reloads all live models through the afterDataChange hook. Loading is asynchronous: the
 * task's callback replaces the rows and fires a structure change on the first labelled load, and
 * otherwise a data change only when the rows differ.
 */
package model;

import client.ClientTask;
import client.TaskExecuteQuery;

import common.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/** The rows of a named query: the first column is each row's id, the rest its values. There is
 *  one instance per query name and parameter; a registered one is reloaded after every task that
 *  changes data.
 */
public class SQLManagedTableModel extends AbstractTableModel implements ManagedTableModel {

	private static final Map<String, SQLManagedTableModel> instances = new HashMap<String, SQLManagedTableModel>();
	private static final Set<SQLManagedTableModel> live = new LinkedHashSet<SQLManagedTableModel>();

	static {
		// The hook is installed when this class is first loaded.
		ClientTask.afterDataChange = new Runnable() {
			public void run() {
				// Locked because register may add to the set while the hook walks it.
				synchronized (live) {
					for (SQLManagedTableModel model : live) {
						model.load();
					}
				}
			}
		};
	}

	private final String sqlName;
	private final String[] parameters;
	/** The shown columns' names; null until the query's labels arrive when no template gave them. */
	private String[] columnNames;
	private final Map<Integer, Class> columnClasses = new HashMap<Integer, Class>();
	private List<TableRow> rows = new ArrayList<TableRow>();
	private int columnMaxCount = 0;

	private SQLManagedTableModel(String sqlName, String[] parameters, TableModel template) {
		this.sqlName = sqlName;
		this.parameters = parameters;
		if (template != null) {
			columnNames = new String[template.getColumnCount()];
			for (int i = 0; i < columnNames.length; i++) {
				columnNames[i] = template.getColumnName(i);
			}
		}
	}

	public static SQLManagedTableModel makeInstance(String sqlName) {
		return makeInstance(sqlName, null);
	}

	public static SQLManagedTableModel makeInstance(String sqlName, TableModel template) {
		return makeInstance(sqlName, template, new String[0]);
	}

	public static SQLManagedTableModel makeInstance(String sqlName, TableModel template, int parameter) {
		return makeInstance(sqlName, template, new String[] { Integer.toString(parameter) });
	}

	private static synchronized SQLManagedTableModel makeInstance(String sqlName, TableModel template, String[] parameters) {
		// The name and parameters are joined with NUL characters, so a query a with parameter 1
		// has the key a, NUL, 1, and different parameter lists give different keys.
		String key = sqlName + "\0" + String.join("\0", parameters);
		SQLManagedTableModel model = instances.get(key);
		// A template counts only when the instance is first made; later calls get the existing
		// names.
		if (model == null) {
			model = new SQLManagedTableModel(sqlName, parameters, template);
			instances.put(key, model);
		}
		return model;
	}

	/** Loads the rows and keeps them up to date from now on. */
	public void register() {
		synchronized (live) {
			live.add(this);
		}
		load();
	}

	private void load() {
		final ClientTask task = new TaskExecuteQuery(sqlName, parameters, columnNames == null);
		task.setCallback(new Runnable() {
			public void run() {
				try {
					setRows((ResultSet) task.getResult());
				} catch (SQLException e) {
					Log.quit(e);
				}
			}
		});
		task.enqueue();
	}

	/** Takes the loaded rows, firing a change only when they differ from those shown. */
	private void setRows(ResultSet rs) throws SQLException {
		// The first result column is the id, so a query with four columns gives three values per
		// row, read from column 2 on.
		int count = rs.getMetaData().getColumnCount() - 1;
		List<TableRow> loaded = new ArrayList<TableRow>();
		while (rs.next()) {
			Object[] values = new Object[count];
			for (int i = 0; i < count; i++) {
				values[i] = rs.getString(i + 2);
			}
			loaded.add(new TableRow(Integer.parseInt(rs.getString(1)), values));
		}
		boolean labelled = columnNames == null;
		if (labelled) {
			columnNames = new String[count];
			for (int i = 0; i < count; i++) {
				columnNames[i] = rs.getMetaData().getColumnLabel(i + 2);
			}
		}
		// Counts the result's value columns, which can exceed the columns a template shows.
		columnMaxCount = count;
		// The first labelled load changes the columns, so it fires a structure change. Later loads
		// fire only when TableRow.equals finds the rows changed, so a reload with the same data
		// leaves views untouched.
		if (labelled) {
			rows = loaded;
			fireTableStructureChanged();
		} else if (!loaded.equals(rows)) {
			rows = loaded;
			fireTableDataChanged();
		}
	}

	public int getColumnMaxCount() {
		return columnMaxCount;
	}

	public int getRowId(int row) {
		return rows.get(row).id;
	}

	public TableRow getRowAt(int index) {
		return rows.get(index);
	}

	public void setColumnClass(int column, Class columnClass) {
		columnClasses.put(column, columnClass);
	}

	public Class getColumnClass(int column) {
		return columnClasses.containsKey(column) ? columnClasses.get(column) : String.class;
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		// Before the first labelled load, no columns are shown.
		return columnNames == null ? 0 : columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Object getValueAt(int row, int column) {
		return rows.get(row).values[column];
	}

}
