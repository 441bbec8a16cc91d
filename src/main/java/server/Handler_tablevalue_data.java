/*
 * Handles one tablevalue_data request. Level -1 deletes rows by table and old value. Any other
 * level first checks that no other row of the same table already has the value, then inserts or
 * updates the row. A fail reply carries the duplicate value, and ok ends every other path.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.w3c.dom.Element;

/** Adds (id 0) or changes a value of a lookup table, refusing one that the table holds already;
 *  level -1 deletes old_value from the table.
 */
public final class Handler_tablevalue_data extends Handler {

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		Connection con = task.getConnection();
		MessageWriter writer = task.getMessageWriter();
		int id = Integer.parseInt(action.getAttribute("tablevalue_id"));
		int tablespecId = Integer.parseInt(action.getAttribute("tablespec_id"));
		// level is parsed before the branch, so even a delete must carry a numeric level.
		int level = Integer.parseInt(action.getAttribute("level"));
		String value = action.getAttribute("value");
		PreparedStatement ps;
		if (level == -1) {
			// Matches by value, not by tablevalue_id, so every row of the table holding that value
			// goes.
			ps = con.prepareStatement("DELETE FROM tablevalue WHERE tablespec_id = ? AND value = ?");
			ps.setInt(1, tablespecId);
			ps.setString(2, action.getAttribute("old_value"));
			ps.executeUpdate();
		} else {
			// The id <> ? term leaves out the row being edited, so saving a value unchanged is no
			// duplicate; with id 0 it leaves out only a row whose id is 0.
			if (queryInt(con, "SELECT COUNT(*) FROM tablevalue WHERE tablespec_id = ? AND value = ? AND tablevalue_id <> ?",
					tablespecId, value, id) > 0) {
				writer.startElement("fail");
				writer.writeContent(value + " is in the table already");
				writer.endElement();
				return;
			}
			// The binding order is the same for both statements: value, level, table. The UPDATE
			// adds the row id fourth and only matches a row of that tablespec_id.
			ps = con.prepareStatement(id == 0 ? "INSERT INTO tablevalue (value, level, tablespec_id) VALUES (?, ?, ?)"
				: "UPDATE tablevalue SET value = ?, level = ? WHERE tablespec_id = ? AND tablevalue_id = ?");
			ps.setString(1, value);
			ps.setInt(2, level);
			ps.setInt(3, tablespecId);
			if (id != 0) {
				ps.setInt(4, id);
			}
			ps.executeUpdate();
		}
		writer.startElement("ok");
		writer.endElement();
	}

}
