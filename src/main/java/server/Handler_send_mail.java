/*
 * Resolves every recipient name before writing, so an unknown name replies fail with nothing
 * stored. store then writes the mailsent row and one mailreceived row per distinct user. store is
 * static and takes ids and names rather than the request.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

/** Stores a mail from the session's user and one received row per recipient; an unknown
 *  recipient refuses the whole mail.
 */
public final class Handler_send_mail extends Handler {

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		Connection con = task.getConnection();
		MessageWriter writer = task.getMessageWriter();
		// Keys are names as stored, so a user named twice, in any letter case, gets one row;
		// insertion order is kept.
		Map<String, Integer> recipients = new LinkedHashMap<String, Integer>();
		PreparedStatement find = con.prepareStatement("SELECT users_id, user_name FROM users WHERE UPPER(user_name) = UPPER(?)");
		// Empty pieces, as in "ann;;bob;", are skipped.
		for (String name : action.getAttribute("recipients").split(";")) {
			if (name.trim().length() == 0) {
				continue;
			}
			find.setString(1, name.trim());
			ResultSet rs = find.executeQuery();
			if (!rs.next()) {
				writer.startElement("fail");
				writer.writeContent("Unknown recipient: " + name.trim());
				writer.endElement();
				return;
			}
			recipients.put(rs.getString(2), rs.getInt(1));
		}

		// The action's text content becomes the mail body, untrimmed.
		store(con, task.users_id, recipients, action.getAttribute("subject"), action.getTextContent());
		writer.startElement("ok");
		writer.endElement();
	}

	/** Stores a mail and one received row per recipient (user name to id). */
	static void store(Connection con, int senderId, Map<String, Integer> recipients, String subject, String text)
	throws SQLException {
		// Recipients are listed with their stored spelling, for example "ann; bob"; time_sent is
		// bound as milliseconds.
		int mailsentId = insert(con, "INSERT INTO mailsent (sender_id, recipients, subject, mail_text, time_sent) VALUES (?, ?, ?, ?, ?)",
			senderId, String.join("; ", recipients.keySet()), subject, text, System.currentTimeMillis());
		PreparedStatement ps = con.prepareStatement("INSERT INTO mailreceived (mailsent_id, users_id) VALUES (?, ?)");
		for (int usersId : recipients.values()) {
			ps.setInt(1, mailsentId);
			ps.setInt(2, usersId);
			ps.executeUpdate();
		}
	}

}
