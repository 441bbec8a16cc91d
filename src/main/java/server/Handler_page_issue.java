/*
 * Picks one of four statements from the attributes and runs it; deletion runs a second statement
 * to renumber. Sequences are counted from 1 per page.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.w3c.dom.Element;

/** Changes a page's issues: with move, swaps the issue with the one above (-1) or below (+1);
 *  else the text replaces the issue of the sequence, or adds one at the end (sequence 0), and an
 *  empty text deletes it and closes the gap.
 */
public final class Handler_page_issue extends Handler {

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		Connection con = task.getConnection();
		int pageId = Integer.parseInt(action.getAttribute("page_id"));
		int sequence = Integer.parseInt(action.getAttribute("sequence"));
		// Surrounding whitespace is dropped, so text of only spaces counts as empty.
		String text = action.getTextContent().trim();
		PreparedStatement ps;
		if (action.hasAttribute("move")) {
			int other = sequence + Integer.parseInt(action.getAttribute("move"));
			// Setting sequence to the sum minus itself swaps the two rows in one statement. For
			// example, sequence 2 with move -1 gives other 1 and a sum of 3, so 2 becomes 1 and 1
			// becomes 2.
			ps = con.prepareStatement("UPDATE pageissue SET sequence = ? - sequence WHERE page_id = ? AND sequence IN (?, ?)");
			ps.setInt(1, sequence + other);
			ps.setInt(2, pageId);
			ps.setInt(3, sequence);
			ps.setInt(4, other);
		} else if (sequence == 0) {
			// The new issue goes after the highest sequence, or at 1 when the page has none.
			ps = con.prepareStatement("INSERT INTO pageissue (page_id, sequence, issue_text)"
				+ " SELECT ?, COALESCE(MAX(sequence), 0) + 1, ? FROM pageissue WHERE page_id = ?");
			ps.setInt(1, pageId);
			ps.setString(2, text);
			ps.setInt(3, pageId);
		} else if (text.length() > 0) {
			ps = con.prepareStatement("UPDATE pageissue SET issue_text = ? WHERE page_id = ? AND sequence = ?");
			ps.setString(1, text);
			ps.setInt(2, pageId);
			ps.setInt(3, sequence);
		} else {
			ps = con.prepareStatement("DELETE FROM pageissue WHERE page_id = ? AND sequence = ?");
			ps.setInt(1, pageId);
			ps.setInt(2, sequence);
			ps.executeUpdate();
			// For example, deleting issue 2 of issues 1 to 4 turns 3 and 4 into 2 and 3.
			ps = con.prepareStatement("UPDATE pageissue SET sequence = sequence - 1 WHERE page_id = ? AND sequence > ?");
			ps.setInt(1, pageId);
			ps.setInt(2, sequence);
		}
		// Runs whichever statement the branch left in ps; for deletion, that is the renumbering.
		ps.executeUpdate();
		MessageWriter writer = task.getMessageWriter();
		writer.startElement("ok");
		writer.endElement();
	}

}
