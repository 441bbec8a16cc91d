/*
 * Authenticates by matching the name and password columns directly. It records the user on the
 * task, optionally stores a new password, opens a sessions row, and replies with the user's
 * permission flags and the id of the JVM's default time zone. The task fields set here identify
 * the user to handlers that read task.users_id.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.TimeZone;

import org.w3c.dom.Element;

/** Checks user_name and the MD5 password; an MD5 new_password replaces the stored one. */
public final class Handler_login extends Handler {

	/** The permission flags sent in login_ok, as the users table names them. */
	static final String[] PERMISSIONS = { "unitize", "uqc", "coding", "codingqc", "qa", "team_leader",
		"admin", "admin_users", "admin_project", "admin_edit", "admin_import", "admin_export" };

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		Connection con = task.getConnection();
		MessageWriter writer = task.getMessageWriter();
		PreparedStatement ps = con.prepareStatement(
			"SELECT * FROM users WHERE user_name = ? AND password = ?");
		ps.setString(1, action.getAttribute("user_name"));
		ps.setString(2, action.getAttribute("password"));
		ResultSet rs = ps.executeQuery();
		// One message covers both an unknown name and a wrong password.
		if (!rs.next()) {
			writer.startElement("fail");
			writer.writeContent("Invalid user name or password");
			writer.endElement();
			return;
		}
		task.users_id = rs.getInt("users_id");
		task.user_name = rs.getString("user_name");
		task.teams_id = rs.getInt("teams_id");

		String newPassword = action.getAttribute("new_password");
		// getAttribute gives an empty string for a missing attribute, so leaving out new_password
		// keeps the stored one.
		if (newPassword.length() > 0) {
			ps = con.prepareStatement("UPDATE users SET password = ? WHERE users_id = ?");
			ps.setString(1, newPassword);
			ps.setInt(2, task.users_id);
			ps.executeUpdate();
		}

		// The new session row's id is kept in task.sessions_id.
		task.sessions_id = insert(con, "INSERT INTO sessions (users_id, login_time) VALUES (?, ?)",
			task.users_id, new Timestamp(System.currentTimeMillis()));

		writer.startElement("login_ok");
		for (String permission : PERMISSIONS) {
			// rs is still on the user's row; a column value of exactly Yes sends YES, and anything
			// else, null included, sends NO.
			writer.writeAttribute(permission, "Yes".equals(rs.getString(permission)) ? "YES" : "NO");
		}
		writer.writeAttribute("time_zone_id", TimeZone.getDefault().getID());
		writer.endElement();
	}

}
