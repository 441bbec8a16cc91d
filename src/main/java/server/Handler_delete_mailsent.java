/*
 * Soft-deletes sent mail for the session user. Every mail child's id is marked deleted in
 * mailsent, and the reply is ok.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Takes the session user's sent mail of each mail child's id off the sent list; the
 *  recipients keep their copies.
 */
public final class Handler_delete_mailsent extends Handler {

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		PreparedStatement ps = task.getConnection().prepareStatement(
			"UPDATE mailsent SET deleted = 'Yes' WHERE mailsent_id = ? AND sender_id = ?");
		NodeList mails = action.getElementsByTagName("mail");
		for (int i = 0; i < mails.getLength(); i++) {
			ps.setInt(1, Integer.parseInt(((Element) mails.item(i)).getAttribute("id")));
			ps.setInt(2, task.users_id);
			ps.executeUpdate();
		}
		MessageWriter writer = task.getMessageWriter();
		writer.startElement("ok");
		writer.endElement();
	}

}
