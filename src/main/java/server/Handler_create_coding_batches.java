/*
 * Splits a volume's finished unitized pages into new Coding batches. Pages of UComplete batches
 * are read in seq order. A new batch is opened before the first page and whenever another boundary
 * page would exceed documents_per_batch. Each page and its child are moved into the current batch.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/** Puts the UComplete documents of a volume, in page order, into new Coding batches of
 *  documents_per_batch documents each; replies ok with the number of batches made.
 */
public final class Handler_create_coding_batches extends Handler {

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		Connection con = task.getConnection();
		int volumeId = Integer.parseInt(action.getAttribute("volume_id"));
		int perBatch = Integer.parseInt(action.getAttribute("documents_per_batch"));
		// New batches are numbered after the volume's highest batch_number, or from 1 when it has
		// none.
		int number = queryInt(con, "SELECT COALESCE(MAX(batch_number), 0) FROM batch WHERE volume_id = ?", volumeId);
		PreparedStatement ps = con.prepareStatement("SELECT p.page_id, p.child_id, p.boundary_flag FROM page p JOIN batch b ON b.batch_id = p.batch_id"
			+ " WHERE p.volume_id = ? AND b.status = 'UComplete' ORDER BY p.seq");
		ps.setInt(1, volumeId);
		ResultSet rs = ps.executeQuery();
		PreparedStatement page = con.prepareStatement("UPDATE page SET batch_id = ? WHERE page_id = ?");
		PreparedStatement child = con.prepareStatement("UPDATE child SET batch_id = ? WHERE child_id = ?");
		// documents only counts within the current batch; it is reset to 1 when each batch opens.
		int batchId = 0, documents = perBatch, batches = 0;
		while (rs.next()) {
			// A document starts at a document, folder or box boundary.
			if (batchId == 0 || rs.getString(3).matches("[DFB]") && ++documents > perBatch) {
				batchId = insert(con, "INSERT INTO batch (volume_id, batch_number, status) VALUES (?, ?, 'Coding')", volumeId, ++number);
				documents = 1;
				batches++;
			}
			page.setInt(1, batchId);
			page.setInt(2, rs.getInt(1));
			page.executeUpdate();
			// A document's child is updated once per page, always to the same batch, since a
			// document never spans a new batch.
			child.setInt(1, batchId);
			child.setInt(2, rs.getInt(2));
			child.executeUpdate();
		}
		MessageWriter writer = task.getMessageWriter();
		writer.startElement("ok");
		writer.writeAttribute("count", batches);
		writer.endElement();
	}

}
