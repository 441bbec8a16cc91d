/*
 * Fills a combo box with the names of a query's rows and keeps their ids in a parallel list, so
 * index i of the box has id ids.get(i). The query runs as a client task. Its rows are added either
 * by the task's callback or, on the event thread, by the constructor after a short wait, whichever
 * comes first. The loaded flag makes the later of the two do nothing.
 */
package model;

import client.ClientTask;
import client.TaskExecuteQuery;

import common.Log;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

/** The names of a query whose rows are (id, name), loaded once, after a first value with id 0. */
public class QueryComboModel extends DefaultComboBoxModel {

	private final List<Integer> ids = new ArrayList<Integer>();
	private boolean loaded = false;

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
			// The first value's id keeps ids aligned with the elements.
			ids.add(0);
		}
		final CountDownLatch done = new CountDownLatch(1);
		final ClientTask task = new TaskExecuteQuery(sqlName, parameters, false) {
			public void run() throws IOException {
				super.run();
				// The latch opens only after the query has run, so its result can be read.
				done.countDown();
			}
		};
		task.setCallback(new Runnable() {
			public void run() {
				addRows(task);
			}
		});
		task.enqueue();
		// A list that opens as its model is made takes its height from the rows it holds then, so
		// on the event thread the rows are waited for (a little while at most).
		try {
			if (SwingUtilities.isEventDispatchThread() && done.await(2, TimeUnit.SECONDS)) {
				addRows(task);
			}
		} catch (InterruptedException e) {
			Log.print("QueryComboModel: " + e);
		}
	}

	/** Adds the query's rows, once. */
	private void addRows(ClientTask task) {
		if (loaded) {
			return;
		}
		loaded = true;
		try {
			ResultSet rs = (ResultSet) task.getResult();
			while (rs.next()) {
				// The first column must hold an integer id; the second is the name shown.
				ids.add(Integer.parseInt(rs.getString(1)));
				addElement(rs.getString(2));
			}
		} catch (SQLException e) {
			Log.quit(e);
		}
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
