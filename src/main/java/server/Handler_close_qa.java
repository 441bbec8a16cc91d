/*
 * Closes the session volume's open QA samples for the requested coders. coders builds the query
 * scope from the action's users_id or teams_id. Each matched sample is closed with the comments
 * while its batch and coder are collected. Each batch still in QA is then moved once. On a reject,
 * one mail goes to the collected coders by name through Handler_send_mail.store.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

/** Closes the open QA samples of the session's volume for one user, one team's users or everyone:
 *  their batches move to QAComplete, or with reject="YES" back to Coding, held for their coder,
 *  who gets the comments by mail. Replies update_count with the number of batches.
 */
public final class Handler_close_qa extends Handler {

	/** Prepares sql, whose parameter 1 the caller binds, followed by the action's scope of users
	 *  (alias u): its users_id, its teams_id's users, or everyone.
	 */
	static PreparedStatement coders(Connection con, Element action, String sql) throws SQLException {
		// Example: users_id="7" alone binds 7, -1 and 0, so only user 7 matches. With neither
		// attribute, -1, -1 and 1 make "? = 1" true for every row. With both, a row matching
		// either is kept.
		PreparedStatement ps = con.prepareStatement(sql + "(u.users_id = ? OR u.teams_id = ? OR ? = 1)");
		int usersId = action.hasAttribute("users_id") ? Integer.parseInt(action.getAttribute("users_id")) : -1;
		int teamsId = action.hasAttribute("teams_id") ? Integer.parseInt(action.getAttribute("teams_id")) : -1;
		ps.setInt(2, usersId);
		ps.setInt(3, teamsId);
		ps.setInt(4, usersId < 0 && teamsId < 0 ? 1 : 0);
		return ps;
	}

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		Connection con = task.getConnection();
		boolean reject = "YES".equals(action.getAttribute("reject"));
		String comments = action.getTextContent();
		PreparedStatement ps = coders(con, action, "SELECT s.qasample_id, d.batch_id, u.users_id, u.user_name, v.volume_name"
			+ " FROM qasample s JOIN childcoder d ON d.child_id = s.child_id JOIN users u ON u.users_id = s.users_id"
			+ " JOIN volume v ON v.volume_id = s.volume_id WHERE s.volume_id = ? AND s.status = 'QA' AND ");
		ps.setInt(1, task.volume_id);
		ResultSet rs = ps.executeQuery();
		PreparedStatement close = con.prepareStatement("UPDATE qasample SET status = 'Closed', comments = ? WHERE qasample_id = ?");
		// Keyed by batch, so a batch with several samples is moved once; the coder of the last row
		// read wins.
		Map<Integer, Integer> batchCoders = new HashMap<Integer, Integer>();
		// Keyed by user name, so each coder is mailed once; insertion order keeps the recipients
		// in the order first seen.
		Map<String, Integer> coders = new LinkedHashMap<String, Integer>();
		String subject = "";
		while (rs.next()) {
			close.setString(1, comments);
			close.setInt(2, rs.getInt(1));
			close.executeUpdate();
			batchCoders.put(rs.getInt(2), rs.getInt(3));
			coders.put(rs.getString(4), rs.getInt(3));
			// Every row shares the session volume, so the last row's name serves as the subject.
			// It is used only for a reject.
			subject = "QA REJECTED: " + rs.getString(5);
		}
		PreparedStatement move = con.prepareStatement(
			"UPDATE batch SET status = ?, hold_users_id = ?, hold_until = NULL WHERE batch_id = ? AND status = 'QA'");
		for (Map.Entry<Integer, Integer> batch : batchCoders.entrySet()) {
			move.setString(1, reject ? "Coding" : "QAComplete");
			// Accepting clears the hold; rejecting holds the batch for its coder.
			move.setInt(2, reject ? batch.getValue() : 0);
			move.setInt(3, batch.getKey());
			move.executeUpdate();
		}
		if (reject && !coders.isEmpty()) {
			Handler_send_mail.store(con, task.users_id, coders, subject, comments);
		}
		MessageWriter writer = task.getMessageWriter();
		writer.startElement("update_count");
		// The count is of distinct batches, not of samples closed.
		writer.writeAttribute("count", batchCoders.size());
		writer.endElement();
	}

}
