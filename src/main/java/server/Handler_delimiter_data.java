/*
 * Replaces or deletes a named delimiter set in the export table. Every row with the set's name is
 * deleted first. If the action carries field_delimiter, one row is inserted with a column for each
 * public field of DelimiterData, each filled from the attribute of the same name.
 */
package server;

import common.DelimiterData;
import common.msg.MessageWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** Stores a delimiter set in place of the one of its name; a set with only its name is deleted. */
public final class Handler_delimiter_data extends Handler {

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		// Deleting first makes storing a replacement and leaves at most one row per name.
		PreparedStatement ps = task.getConnection().prepareStatement("DELETE FROM export WHERE delimiter_set_name = ?");
		ps.setString(1, action.getAttribute("delimiter_set_name"));
		ps.executeUpdate();
		// The absence of field_delimiter is what marks a delete-only request.
		if (action.hasAttribute("field_delimiter")) {
			List<String> columns = new ArrayList<String>();
			for (Field field : DelimiterData.class.getFields()) {
				// DelimiterData's public field names must match both the export columns and the
				// action's attribute names.
				columns.add(field.getName());
			}
			ps = task.getConnection().prepareStatement("INSERT INTO export (" + String.join(", ", columns) + ") VALUES (?"
				+ ", ?".repeat(columns.size() - 1) + ")");
			for (int i = 0; i < columns.size(); i++) {
				// An absent attribute is stored as the empty string, since DOM getAttribute
				// returns "" for a missing attribute.
				ps.setString(i + 1, action.getAttribute(columns.get(i)));
			}
			ps.executeUpdate();
		}
		MessageWriter writer = task.getMessageWriter();
		writer.startElement("ok");
		writer.endElement();
	}

}
