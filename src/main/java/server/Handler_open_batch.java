/*
 * Finds and claims a batch in two statements that can race: find picks the best candidate, and
 * take claims it only if it is still free or already the user's. The loop repeats until a claim
 * sticks or no candidate is left. The claimed batch is stored on the task and saved to the
 * session, and a batchhistory row is opened if the user has none open for this status. The reply
 * names the batch's first page.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.w3c.dom.Element;

/** Opens a batch of the project in the status for the session's user: the user's own open batch
 *  first, then one held for the user, then any free batch whose hold has ended. Replies ok with
 *  the batch's id, name and first page, or fail when there is none.
 */
public final class Handler_open_batch extends Handler {

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		Connection con = task.getConnection();
		MessageWriter writer = task.getMessageWriter();
		String status = action.getAttribute("status");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// A batch qualifies when it is the user's, or when it is unassigned and either not held,
		// held for this user, or past hold_until. The ORDER BY ranks the user's own batch first,
		// then one held for the user, then the lowest batch_id.
		PreparedStatement find = con.prepareStatement(
			"SELECT b.batch_id, v.project_id, v.volume_id, v.volume_name, b.batch_number, b.hold_users_id"
			+ " FROM batch b JOIN volume v ON v.volume_id = b.volume_id"
			+ " WHERE v.project_id = ? AND b.status = ? AND (b.users_id = ?"
			+ " OR b.users_id = 0 AND (b.hold_users_id IN (0, ?) OR b.hold_until <= ?))"
			+ " ORDER BY CASE WHEN b.users_id = ? THEN 0 WHEN b.hold_users_id = ? THEN 1 ELSE 2 END, b.batch_id LIMIT 1");
		find.setInt(1, Integer.parseInt(action.getAttribute("project_id")));
		find.setString(2, status);
		// Parameters 3, 4, 6 and 7 all take the user's id; 5 is the hold cutoff.
		for (int i : new int[] { 3, 4, 6, 7 }) {
			find.setInt(i, task.users_id);
		}
		find.setTimestamp(5, now);
		PreparedStatement take = con.prepareStatement(
			"UPDATE batch SET users_id = ? WHERE batch_id = ? AND users_id IN (0, ?)");
		ResultSet rs;
		// Another user may take the batch first; then look again.
		do {
			rs = find.executeQuery();
			if (!rs.next()) {
				writer.startElement("fail");
				writer.writeContent("No " + status + " batch is available in this project");
				writer.endElement();
				return;
			}
			take.setInt(1, task.users_id);
			take.setInt(2, rs.getInt(1));
			take.setInt(3, task.users_id);
		} while (take.executeUpdate() == 0);
		// rs still holds the row of the claim that succeeded.
		task.batch_id = rs.getInt(1);
		task.project_id = rs.getInt(2);
		task.volume_id = rs.getInt(3);
		task.saveSession();

		// A batch that the user left open goes on in its history row. A rejected batch, held for
		// its worker, is opened for rework.
		PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM batchhistory"
			+ " WHERE batch_id = ? AND users_id = ? AND status = ? AND end_time IS NULL");
		ps.setInt(1, task.batch_id);
		ps.setInt(2, task.users_id);
		ps.setString(3, status);
		ResultSet open = ps.executeQuery();
		// COUNT(*) always yields one row, so next() needs no check.
		open.next();
		// Opening the same batch again while a history row is open adds no second row.
		if (open.getInt(1) == 0) {
			ps = con.prepareStatement(
				"INSERT INTO batchhistory (batch_id, users_id, status, start_time, rework) VALUES (?, ?, ?, ?, ?)");
			ps.setInt(1, task.batch_id);
			ps.setInt(2, task.users_id);
			ps.setString(3, status);
			ps.setTimestamp(4, now);
			// Column 6 is hold_users_id; any hold on the batch marks the work as rework.
			ps.setString(5, rs.getInt(6) != 0 ? "Yes" : "No");
			ps.executeUpdate();
		}

		ps = con.prepareStatement("SELECT page_id FROM page WHERE batch_id = ? ORDER BY seq LIMIT 1");
		ps.setInt(1, task.batch_id);
		ResultSet page = ps.executeQuery();
		writer.startElement("ok");
		writer.writeAttribute("batch_id", task.batch_id);
		// For example, volume V1 with batch number 3 gives "V1 Batch 3".
		writer.writeAttribute("batch_name", rs.getString(4) + " Batch " + rs.getInt(5));
		// A batch with no pages sends page_id 0.
		writer.writeAttribute("page_id", page.next() ? page.getInt(1) : 0);
		writer.endElement();
	}

}
