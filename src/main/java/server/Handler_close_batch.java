/*
 * Ends the session user's work on their open batch and records it. The batch's status picks the
 * next status from ACCEPT or REJECT, and the batch is released. The user's open history row is
 * then closed with end time and counts. Finally the session's batch is cleared and saved before
 * replying ok.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

import org.w3c.dom.Element;

/** Closes the session's batch: accepting moves it to the next status, rejecting (reject="YES")
 *  back to the earlier one, held for the user who worked it there. Ends the user's history row
 *  with the batch's document and page counts.
 */
public final class Handler_close_batch extends Handler {

	/**
	 * Accepting moves each working status to the next one; a status missing from the map cannot be
	 * closed.
	 */
	private static final Map<String, String> ACCEPT = Map.of(
		"Unitize", "UQC", "UQC", "UComplete", "Coding", "CodingQC", "CodingQC", "QCComplete");
	/**
	 * Only the two QC statuses can be rejected, each back to the status whose work it checked.
	 */
	private static final Map<String, String> REJECT = Map.of("UQC", "Unitize", "CodingQC", "Coding");

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		Connection con = task.getConnection();
		MessageWriter writer = task.getMessageWriter();
		boolean reject = "YES".equals(action.getAttribute("reject"));
		PreparedStatement ps = con.prepareStatement("SELECT status FROM batch WHERE batch_id = ? AND users_id = ?");
		ps.setInt(1, task.batch_id);
		ps.setInt(2, task.users_id);
		ResultSet rs = ps.executeQuery();
		// The batch must belong to the session user. With no matching row, or a status missing
		// from the map, the result is null and the request fails. Example: rejecting a Unitize
		// batch finds no REJECT entry and fails.
		String status = rs.next() ? (reject ? REJECT : ACCEPT).get(rs.getString(1)) : null;
		if (status == null) {
			writer.startElement("fail");
			writer.writeContent(reject ? "This batch cannot be rejected" : "No batch is open");
			writer.endElement();
			return;
		}

		// Stays 0 when accepting, so an accepted batch is held for nobody.
		int holdUsersId = 0;
		if (reject) {
			// The newest history row in the target status gives the user who last worked the batch
			// there. Example: rejecting from UQC finds the latest Unitize worker.
			ps = con.prepareStatement("SELECT users_id FROM batchhistory WHERE batch_id = ? AND status = ?"
				+ " ORDER BY batchhistory_id DESC LIMIT 1");
			ps.setInt(1, task.batch_id);
			ps.setString(2, status);
			rs = ps.executeQuery();
			holdUsersId = rs.next() ? rs.getInt(1) : 0;
		}
		ps = con.prepareStatement(
			"UPDATE batch SET status = ?, users_id = 0, hold_users_id = ?, hold_until = NULL WHERE batch_id = ?");
		ps.setString(1, status);
		ps.setInt(2, holdUsersId);
		ps.setInt(3, task.batch_id);
		ps.executeUpdate();

		// Only this user's open row, the one with no end_time, is closed. Documents are the
		// batch's pages flagged D, F or B.
		ps = con.prepareStatement("UPDATE batchhistory SET end_time = ?,"
			+ " documents = (SELECT COUNT(*) FROM page WHERE batch_id = ? AND boundary_flag IN ('D', 'F', 'B')),"
			+ " pages = (SELECT COUNT(*) FROM page WHERE batch_id = ?)"
			+ " WHERE batch_id = ? AND users_id = ? AND end_time IS NULL");
		ps.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
		for (int i = 2; i <= 4; i++) {
			ps.setInt(i, task.batch_id);
		}
		ps.setInt(5, task.users_id);
		ps.executeUpdate();
		// Clearing batch_id before saving the session means a reconnecting client no longer finds
		// this batch open.
		task.batch_id = 0;
		task.saveSession();
		writer.startElement("ok");
		writer.endElement();
	}

}
