/*
 * Chooses delete, insert or update from the attributes and runs the one prepared statement at the
 * end. Only deletion can fail, and only while values still refer to the field.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.w3c.dom.Element;

/** Adds (id 0) or changes a project field; one with an empty type is deleted unless it holds
 *  values.
 */
public final class Handler_projectfields_data extends Handler {

	/**
	 * This order sets the parameter positions in both statements; the update adds the id as
	 * parameter 7.
	 */
	private static final String[] COLUMNS = { "field_name", "field_type", "field_level", "tablespec_id", "sequence", "project_id" };

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		Connection con = task.getConnection();
		MessageWriter writer = task.getMessageWriter();
		int id = Integer.parseInt(action.getAttribute("projectfields_id"));
		PreparedStatement ps;
		if (action.getAttribute("field_type").length() == 0) {
			// Counts across both value tables; for example, 3 in value and 2 in namevalue gives
			// "The field holds 5 values".
			int values = queryInt(con, "SELECT (SELECT COUNT(*) FROM value WHERE projectfields_id = ?)"
				+ " + (SELECT COUNT(*) FROM namevalue WHERE projectfields_id = ?)", id, id);
			if (values > 0) {
				writer.startElement("fail");
				writer.writeContent("The field holds " + values + " values");
				writer.endElement();
				return;
			}
			ps = con.prepareStatement("DELETE FROM projectfields WHERE projectfields_id = ?");
			ps.setInt(1, id);
		} else {
			// For an update, the join yields field_name = ?, field_type = ?, and so on through
			// project_id = ?.
			ps = con.prepareStatement(id == 0
				? "INSERT INTO projectfields (" + String.join(", ", COLUMNS) + ") VALUES (?, ?, ?, ?, ?, ?)"
				: "UPDATE projectfields SET " + String.join(" = ?, ", COLUMNS) + " = ? WHERE projectfields_id = ?");
			for (int i = 0; i < COLUMNS.length; i++) {
				// Every column is bound as a string from the attribute of the same name; a missing
				// attribute binds an empty string.
				ps.setString(i + 1, action.getAttribute(COLUMNS[i]));
			}
			if (id != 0) {
				ps.setInt(COLUMNS.length + 1, id);
			}
		}
		// An id that matches no row changes nothing and still replies ok.
		ps.executeUpdate();
		writer.startElement("ok");
		writer.endElement();
	}

}
