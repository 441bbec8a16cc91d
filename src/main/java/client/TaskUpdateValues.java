/*
 * Runs a named update through Sql.executeUpdate and stores the changed-row count as a String. A
 * type of name picks the namevalue statement; any other type picks the value statement.
 */
package client;

import java.io.IOException;

/** Replace a value in the data of the fields that a lookup table validates, in one project or
 *  (project 0) all; an empty new value deletes them. The result is the count changed, a String.
 */
public class TaskUpdateValues extends ClientTask {

	private int projectId;
	private int tablespecId;
	private String type;
	private String oldValue;
	private String newValue;
	private final ServerConnection scon = Global.theServerConnection;

	/** type is the table's, name or text. */
	public TaskUpdateValues(int projectId, int tablespecId, String type, String oldValue, String newValue) {
		this.projectId = projectId;
		this.tablespecId = tablespecId;
		this.type = type;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public void run() throws IOException {
		// The project id goes twice after the table id: for project 0 and table 7 the parameters
		// are newValue, oldValue, "7", "0", "0".
		String project = Integer.toString(projectId);
		setResult(Integer.toString(Sql.executeUpdate(scon, this, "name".equals(type) ? "TaskUpdateValues.namevalue"
			: "TaskUpdateValues.value", new String[] { newValue, oldValue, Integer.toString(tablespecId), project, project })));
	}

}
