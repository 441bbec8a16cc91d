/*
 * Handles one tablespec_data request inside the task's open transaction, and never commits itself.
 * An empty table_type takes the delete path: it first looks for any project field that points at
 * the table and replies fail naming it; otherwise it removes the table's values and then the
 * table. Any other type inserts or updates the tablespec row from the action's attributes. Both
 * successful paths end in the same ok reply.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/** Adds (id 0) or changes a lookup table; one with an empty type is deleted with its values,
 *  unless a project field uses it.
 */
public final class Handler_tablespec_data extends Handler {

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		Connection con = task.getConnection();
		MessageWriter writer = task.getMessageWriter();
		// tablespec_id must parse as an int; a missing attribute reads as "" and throws
		// NumberFormatException, which goes to the caller's error handling.
		int id = Integer.parseInt(action.getAttribute("tablespec_id"));
		PreparedStatement ps;
		if (action.getAttribute("table_type").length() == 0) {
			ps = con.prepareStatement("SELECT f.field_name, p.project_name FROM projectfields f"
				+ " JOIN project p ON p.project_id = f.project_id WHERE f.tablespec_id = ?");
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			// One using field is enough to refuse; only the first row's field and project are
			// named, and nothing is deleted.
			if (rs.next()) {
				writer.startElement("fail");
				writer.writeContent("the table is used by field " + rs.getString(1) + " of project " + rs.getString(2));
				writer.endElement();
				return;
			}
			// The values are removed before the table that they belong to; an id with no rows
			// deletes nothing and still replies ok.
			for (String sql : new String[] { "DELETE FROM tablevalue WHERE tablespec_id = ?",
					"DELETE FROM tablespec WHERE tablespec_id = ?" }) {
				ps = con.prepareStatement(sql);
				ps.setInt(1, id);
				ps.executeUpdate();
			}
		} else {
			// Id 0 inserts a new row; any other id updates that row, and an id with no row updates
			// nothing yet still replies ok. The first five placeholders are the same columns in
			// both statements, so one set of bindings serves both.
			ps = con.prepareStatement(id == 0
				? "INSERT INTO tablespec (table_name, table_type, project_id, requirement, updateable) VALUES (?, ?, ?, ?, ?)"
				: "UPDATE tablespec SET table_name = ?, table_type = ?, project_id = ?, requirement = ?, updateable = ?"
					+ " WHERE tablespec_id = ?");
			ps.setString(1, action.getAttribute("table_name"));
			ps.setString(2, action.getAttribute("table_type"));
			ps.setInt(3, Integer.parseInt(action.getAttribute("project_id")));
			ps.setString(4, action.getAttribute("requirement"));
			ps.setString(5, action.getAttribute("updateable"));
			// Only the UPDATE has a sixth placeholder, the row id in its WHERE.
			if (id != 0) {
				ps.setInt(6, id);
			}
			ps.executeUpdate();
		}
		writer.startElement("ok");
		writer.endElement();
	}

}
