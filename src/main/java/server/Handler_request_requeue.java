/*
 * Sets a held batch's hold_until to now plus the given hours and leaves the hold user unchanged;
 * open_batch offers the batch to any user once hold_until has passed.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.w3c.dom.Element;

/** Lets any user have a held batch once the given hours have passed. */
public final class Handler_request_requeue extends Handler {

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		PreparedStatement ps = task.getConnection().prepareStatement(
			"UPDATE batch SET hold_until = ? WHERE batch_id = ? AND hold_users_id <> 0");
		// The long constant makes the product long, so large hour counts do not overflow int; 24
		// hours gives 86,400,000 ms.
		ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()
			+ Integer.parseInt(action.getAttribute("hours")) * 3600000L));
		ps.setInt(2, Integer.parseInt(action.getAttribute("batch_id")));
		MessageWriter writer = task.getMessageWriter();
		// No row changes when the batch is not held or does not exist, and both cases reply with
		// the same fail.
		if (ps.executeUpdate() == 0) {
			writer.startElement("fail");
			writer.writeContent("The batch is not held");
		} else {
			writer.startElement("ok");
		}
		writer.endElement();
	}

}
