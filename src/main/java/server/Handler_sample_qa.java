/*
 * For each coder found, lists that coder's eligible documents in random order and takes the first
 * n. Each one taken gets a qasample row, and its batch is set to QA. The coder and candidate
 * queries use the same status, QCComplete for a new sample and QA for a redraw, embedded as a
 * literal.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/** Puts the percent (at least one) of each coder's documents in the session's volume into a QA
 *  sample, for one user, one team's users or everyone. new_sample="YES" draws from QCComplete
 *  documents never sampled and moves their batches to QA; else it draws again from the documents
 *  of the batches in QA that the open sample does not hold. Replies ok with the count sampled.
 */
public final class Handler_sample_qa extends Handler {

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		Connection con = task.getConnection();
		int percent = Integer.parseInt(action.getAttribute("percent"));
		boolean newSample = "YES".equals(action.getAttribute("new_sample"));
		String status = newSample ? "'QCComplete'" : "'QA'";
		// Handler_close_qa.coders completes this query, which ends in AND, from the action's
		// choice of user or team; parameter 1 is the volume.
		PreparedStatement coders = Handler_close_qa.coders(con, action,
			"SELECT DISTINCT d.users_id FROM childcoder d JOIN users u ON u.users_id = d.users_id"
			+ " WHERE d.volume_id = ? AND d.status = " + status + " AND ");
		coders.setInt(1, task.volume_id);
		ResultSet rs = coders.executeQuery();
		// A new sample skips any document ever sampled; a redraw skips only those in an open QA
		// sample.
		PreparedStatement candidates = con.prepareStatement("SELECT d.child_id, d.batch_id FROM childcoder d"
			+ " WHERE d.volume_id = ? AND d.status = " + status + " AND d.users_id = ? AND NOT EXISTS"
			+ " (SELECT * FROM qasample s WHERE s.child_id = d.child_id" + (newSample ? "" : " AND s.status = 'QA'")
			+ ") ORDER BY RAND()");
		PreparedStatement sample = con.prepareStatement(
			"INSERT INTO qasample (volume_id, child_id, users_id, status) VALUES (?, ?, ?, 'QA')");
		PreparedStatement move = con.prepareStatement("UPDATE batch SET status = 'QA' WHERE batch_id = ?");
		int count = 0;
		while (rs.next()) {
			candidates.setInt(1, task.volume_id);
			candidates.setInt(2, rs.getInt(1));
			ResultSet documents = candidates.executeQuery();
			List<int[]> found = new ArrayList<int[]>();
			while (documents.next()) {
				found.add(new int[] { documents.getInt(1), documents.getInt(2) });
			}
			// n is the percent of the found count, rounded to nearest and at least 1. For example,
			// 7 documents at 10% give (70+50)/100 = 1, and 25 give (250+50)/100 = 3; none found
			// gives 0.
			int n = found.isEmpty() ? 0 : Math.max(1, (found.size() * percent + 50) / 100);
			// The cap keeps a percent above 100 from running past the end of the list.
			for (int[] document : found.subList(0, Math.min(n, found.size()))) {
				sample.setInt(1, task.volume_id);
				sample.setInt(2, document[0]);
				sample.setInt(3, rs.getInt(1));
				sample.executeUpdate();
				// A batch is updated once per sampled document in it; on a redraw it is already in
				// QA.
				move.setInt(1, document[1]);
				move.executeUpdate();
				count++;
			}
		}
		MessageWriter writer = task.getMessageWriter();
		writer.startElement("ok");
		writer.writeAttribute("count", count);
		writer.endElement();
	}

}
