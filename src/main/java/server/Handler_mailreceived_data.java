/*
 * Applies status changes to the session user's received mail, one update per mail element with one
 * reused prepared statement, and replies ok whatever number of rows changed.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Sets the status of the session user's received mail; each mail child holds id and status. */
public final class Handler_mailreceived_data extends Handler {

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		PreparedStatement ps = task.getConnection().prepareStatement(
			"UPDATE mailreceived SET status = ? WHERE mailsent_id = ? AND users_id = ?");
		NodeList mails = action.getElementsByTagName("mail");
		for (int i = 0; i < mails.getLength(); i++) {
			Element mail = (Element) mails.item(i);
			ps.setString(1, mail.getAttribute("status"));
			// A non-numeric id throws NumberFormatException before that mail's update runs.
			ps.setInt(2, Integer.parseInt(mail.getAttribute("id")));
			// Binding the session user means an id that belongs to another user's mail changes
			// nothing and raises no error.
			ps.setInt(3, task.users_id);
			ps.executeUpdate();
		}
		MessageWriter writer = task.getMessageWriter();
		writer.startElement("ok");
		writer.endElement();
	}

}
