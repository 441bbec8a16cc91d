package model;

import client.ClientTask;
import client.TaskExecuteQuery;

import common.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;

/** The names of a query whose rows are (id, name), loaded once, after a first value with id 0. */
public class QueryComboModel extends DefaultComboBoxModel {

	private final List<Integer> ids = new ArrayList<Integer>();

	/** The first value is "". */
	public QueryComboModel(String sqlName, boolean managed) {
		this(sqlName, managed, new String[0], "");
	}

	/** Every caller passes managed false: the names are loaded once, when the model is made. A
	 *  null first value puts none before the names.
	 */
	public QueryComboModel(String sqlName, boolean managed, String[] parameters, String firstValue) {
		if (firstValue != null) {
			addElement(firstValue);
			ids.add(0);
		}
		final ClientTask task = new TaskExecuteQuery(sqlName, parameters, false);
		task.setCallback(new Runnable() {
			public void run() {
				try {
					ResultSet rs = (ResultSet) task.getResult();
					while (rs.next()) {
						ids.add(Integer.parseInt(rs.getString(1)));
						addElement(rs.getString(2));
					}
				} catch (SQLException e) {
					Log.quit(e);
				}
			}
		});
		task.enqueue();
	}

	public int getIdAt(int index) {
		return ids.get(index);
	}

	/** Returns -1 when nothing is selected. */
	public int getSelectedId() {
		int index = getIndexOf(getSelectedItem());
		return index < 0 ? -1 : ids.get(index);
	}

}
