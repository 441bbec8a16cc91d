/*
 * Picks one of two named queries by appending table to the task's name, then runs it through
 * Sql.executeQuery without labels, so the columns are named 1, 2, 3 and so on.
 */
package client;

import java.io.IOException;

/** The values stored in the fields that a lookup table validates, with their counts and whether
 *  they are in the table; table is "value" or "namevalue". The result is a java.sql.ResultSet.
 */
public class TaskRequestTablevalueSweep extends ClientTask {

	private String table;
	private int tablespecId;
	private final ServerConnection scon = Global.theServerConnection;

	public TaskRequestTablevalueSweep(String table, int tablespecId) {
		this.table = table;
		this.tablespecId = tablespecId;
	}

	public void run() throws IOException {
		String id = Integer.toString(tablespecId);
		// The table id is passed as both parameters: table "value" with id 12 runs
		// TaskRequestTablevalueSweep.value with "12" and "12".
		setResult(Sql.executeQuery(scon, "TaskRequestTablevalueSweep." + table, new String[] { id, id }, false));
	}

	protected boolean changesData() {
		return false;
	}

}
