/*
 * Works in two passes over the session's batch. The first checks that the page belongs to the
 * batch and that the batch's first page keeps a document flag. The second updates the flag, then
 * walks all pages in seq order and reassigns child ids to match the flags. Children emptied by the
 * walk are deleted last.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Element;

/** Sets the boundary flag of a page of the session's batch, then regroups the batch's pages into
 *  children: each flagged page starts one. The first page of a batch always starts a document.
 */
public final class Handler_page_boundary extends Handler {

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		Connection con = task.getConnection();
		MessageWriter writer = task.getMessageWriter();
		String flag = action.getAttribute("boundary_flag");
		// Yields one boolean, true for the batch's lowest seq; no row means the page is not in the
		// session's batch.
		PreparedStatement ps = con.prepareStatement("SELECT p.seq = (SELECT MIN(seq) FROM page WHERE batch_id = p.batch_id)"
			+ " FROM page p WHERE p.page_id = ? AND p.batch_id = ?");
		ps.setInt(1, Integer.parseInt(action.getAttribute("page_id")));
		ps.setInt(2, task.batch_id);
		ResultSet rs = ps.executeQuery();
		// On the first page only a single-letter D, F or B passes; an empty flag or any other text
		// is refused.
		String reason = !rs.next() ? "The page is not in the open batch"
			: rs.getBoolean(1) && !(flag.length() == 1 && "DFB".contains(flag)) ? "The first page of a batch always starts a document"
			: null;
		if (reason != null) {
			writer.startElement("fail");
			writer.writeContent(reason);
			writer.endElement();
			return;
		}
		ps = con.prepareStatement("UPDATE page SET boundary_flag = ? WHERE page_id = ?");
		ps.setString(1, flag);
		ps.setInt(2, Integer.parseInt(action.getAttribute("page_id")));
		ps.executeUpdate();

		// A child keeps its id while its first page does; the pages after a new boundary get a new
		// child, and a child left with no pages goes.
		ps = con.prepareStatement("SELECT page_id, child_id, boundary_flag, volume_id FROM page WHERE batch_id = ? ORDER BY seq");
		ps.setInt(1, task.batch_id);
		rs = ps.executeQuery();
		PreparedStatement move = con.prepareStatement("UPDATE page SET child_id = ? WHERE page_id = ?");
		Set<Integer> kept = new HashSet<Integer>();
		int childId = 0;
		// Example: child 10 holds p1 (D), p2 and p3. Flagging p3 finds 10 already kept, so p3 and
		// the unflagged pages after it move to a new child. With p1 in child 10 and p2 (flagged)
		// and p3 in child 11, clearing p2's flag moves p2 and p3 to child 10 and leaves child 11
		// empty.
		while (rs.next()) {
			// Any non-empty flag starts a child here, as in the import.
			if (childId == 0 || rs.getString(3).length() > 0) {
				childId = rs.getInt(2);
				if (!kept.add(childId)) {
					childId = insert(con, "INSERT INTO child (volume_id, batch_id) VALUES (?, ?)", rs.getInt(4), task.batch_id);
				}
			}
			if (childId != rs.getInt(2)) {
				move.setInt(1, childId);
				move.setInt(2, rs.getInt(1));
				move.executeUpdate();
			}
		}
		// Only this batch's children are deleted, and only those that no page refers to.
		ps = con.prepareStatement("DELETE FROM child WHERE batch_id = ? AND child_id NOT IN (SELECT child_id FROM page)");
		ps.setInt(1, task.batch_id);
		ps.executeUpdate();
		writer.startElement("ok");
		writer.endElement();
	}

}
