/*
 * Handles one users_data request. A request without the unitize attribute deletes the user by id.
 * Otherwise a case-insensitive name check against the other users comes before an INSERT or
 * UPDATE. Its column list is built at run time from the base columns, the permission names of
 * Handler_login and, only when one is given, the password. Each column's value is the action
 * attribute of the same name.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;

/** Adds (id 0), updates or deletes a user. A delete carries no permission flags. A user name that
 *  another user has gets the reply duplicate.
 */
public final class Handler_users_data extends Handler {

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		Connection con = task.getConnection();
		MessageWriter writer = task.getMessageWriter();
		int usersId = Integer.parseInt(action.getAttribute("users_id"));
		PreparedStatement ps;
		// The presence of the unitize attribute is what tells a save from a delete; its value
		// plays no part here.
		if (!action.hasAttribute("unitize")) {
			ps = con.prepareStatement("DELETE FROM users WHERE users_id = ?");
			ps.setInt(1, usersId);
			ps.executeUpdate();
			writer.startElement("ok");
			writer.endElement();
			return;
		}
		// UPPER on both sides makes "Smith" and "SMITH" the same name. The id term lets a user
		// keep their own name on update.
		if (queryInt(con, "SELECT COUNT(*) FROM users WHERE UPPER(user_name) = UPPER(?) AND users_id <> ?",
				action.getAttribute("user_name"), usersId) > 0) {
			writer.startElement("duplicate");
			writer.endElement();
			return;
		}
		List<String> columns = new ArrayList<String>(Arrays.asList("user_name", "first_name", "last_name", "teams_id"));
		columns.addAll(Arrays.asList(Handler_login.PERMISSIONS));
		// An empty password leaves the column out, so an update keeps the stored password and an
		// insert leaves that column to the database.
		if (action.getAttribute("password").length() > 0) {
			columns.add("password");
		}
		// With 10 columns, for example, the INSERT gets "?" plus nine ", ?", which is 10
		// placeholders. The UPDATE gets one per column, then the id at columns.size() + 1.
		ps = con.prepareStatement(usersId == 0
			? "INSERT INTO users (" + String.join(", ", columns) + ") VALUES (?" + ", ?".repeat(columns.size() - 1) + ")"
			: "UPDATE users SET " + String.join(" = ?, ", columns) + " = ? WHERE users_id = ?");
		for (int i = 0; i < columns.size(); i++) {
			// Every column, teams_id and the permissions included, is bound as a string; a missing
			// attribute binds as "".
			ps.setString(i + 1, action.getAttribute(columns.get(i)));
		}
		if (usersId != 0) {
			ps.setInt(columns.size() + 1, usersId);
		}
		ps.executeUpdate();
		writer.startElement("ok");
		writer.endElement();
	}

}
