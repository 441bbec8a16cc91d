/*
 * Copies a whole ResultSet into memory as rows of Strings when built, so the table no longer reads
 * from the result set.
 */
package model;

import common.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** All rows of a ResultSet, as Strings. With column names, only those columns are shown, but every
 *  column of the result can be read.
 */
public class ResultSetTableModel extends AbstractTableModel {

	private final String[] columnNames;
	private final List<String[]> rows = new ArrayList<String[]>();

	public ResultSetTableModel(ResultSet rs) {
		this(rs, null);
	}

	public ResultSetTableModel(ResultSet rs, String[] columnNames) {
		String[] names = columnNames;
		try {
			int count = rs.getMetaData().getColumnCount();
			// Without names, the result's labels are used, so every column is shown.
			if (names == null) {
				names = new String[count];
				for (int i = 0; i < count; i++) {
					names[i] = rs.getMetaData().getColumnLabel(i + 1);
				}
			}
			while (rs.next()) {
				// Rows keep all count columns even when fewer names are given; getColumnCount
				// follows the names, hiding the rest.
				String[] row = new String[count];
				for (int i = 0; i < count; i++) {
					// JDBC columns count from 1.
					row[i] = rs.getString(i + 1);
				}
				rows.add(row);
			}
		} catch (SQLException e) {
			Log.quit(e);
		}
		this.columnNames = names;
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int column) {
		return columnNames[column];
	}

	public Object getValueAt(int row, int column) {
		return rows.get(row)[column];
	}

}
