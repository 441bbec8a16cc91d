/*
 * Turns a cross-reference file into project, volume, batch, child and page rows. Every check (a
 * readable file, at least one page, no clash with an existing volume) runs before the first write,
 * so a fail reply leaves the tables as they were. After the checks it creates whatever is missing
 * and clears the volume's earlier rows. It then walks the pages in order with three counters that
 * decide when a new batch or child begins.
 */
package server;

import common.msg.MessageWriter;

import dbload.XrefReader;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

/** Imports a volume from an image cross-reference file that the server reads: creates the project
 *  and volume when new (a volume that exists only with replace Yes, which replaces its pages),
 *  cuts the pages into Unitize batches of batch_span pages, a document kept whole unless
 *  split_documents is Yes, and makes the children and pages. Replies ok, or fail with the reason.
 */
public final class Handler_import_data extends Handler {

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		Connection con = task.getConnection();
		String name = action.getAttribute("xref_filename");
		File file = new File(name);
		List<String[]> pages = null;
		String reason = file.canRead() ? null : "Cannot read " + name;
		if (reason == null) {
			try {
				// Each entry is read as bates number, image path and boundary flag, in that order,
				// as the page insert below uses them. A read error becomes the reason instead of
				// escaping.
				pages = XrefReader.read(Integer.parseInt(action.getAttribute("file_type")), file, action.getAttribute("image_path"));
				reason = pages.isEmpty() ? name + " holds no pages" : null;
			} catch (IOException e) {
				reason = name + ", " + e.getMessage();
			}
		}
		// A zero id is taken as no such row; for a new project the volume lookup then runs with
		// project 0 and finds nothing.
		int projectId = queryInt(con, "SELECT project_id FROM project WHERE project_name = ?", action.getAttribute("project_name"));
		int volumeId = queryInt(con, "SELECT volume_id FROM volume WHERE volume_name = ? AND project_id = ?",
			action.getAttribute("volume_name"), projectId);
		if (reason == null && volumeId != 0 && !"Yes".equals(action.getAttribute("replace"))) {
			reason = "Volume " + action.getAttribute("volume_name") + " exists already";
		}
		MessageWriter writer = task.getMessageWriter();
		if (reason != null) {
			writer.startElement("fail");
			writer.writeContent(reason);
			writer.endElement();
			return;
		}
		if (projectId == 0) {
			projectId = insert(con, "INSERT INTO project (project_name) VALUES (?)", action.getAttribute("project_name"));
		}
		if (volumeId == 0) {
			volumeId = insert(con, "INSERT INTO volume (volume_name, project_id) VALUES (?, ?)", action.getAttribute("volume_name"), projectId);
		}
		// For a new volume these delete nothing; for a replaced one they drop its earlier import
		// before the pages are cut again.
		for (String table : new String[] { "page", "child", "batch" }) {
			PreparedStatement ps = con.prepareStatement("DELETE FROM " + table + " WHERE volume_id = ?");
			ps.setInt(1, volumeId);
			ps.executeUpdate();
		}

		// A span of 0 or less never closes a batch, so all pages land in one batch.
		int span = Integer.parseInt(action.getAttribute("batch_span"));
		boolean split = "Yes".equals(action.getAttribute("split_documents"));
		int batchId = 0, childId = 0, inBatch = 0, batches = 0;
		// An empty flag on the first page becomes D, so the volume's first page always starts a
		// document.
		pages.get(0)[2] = pages.get(0)[2].length() == 0 ? "D" : pages.get(0)[2];
		for (int seq = 1; seq <= pages.size(); seq++) {
			String[] page = pages.get(seq - 1);
			// A full batch (inBatch at span) closes at the next page with a one-letter D, F or B
			// flag, or at once when split is on. With span 3 and flags D, -, D, -, -, D, pages 1
			// to 5 share batch 1 and page 6 opens batch 2; with split on, page 4 opens batch 2.
			if (batchId == 0 || span > 0 && inBatch >= span && (split || page[2].matches("[DFB]"))) {
				batchId = insert(con, "INSERT INTO batch (volume_id, batch_number, status) VALUES (?, ?, 'Unitize')", volumeId, ++batches);
				inBatch = 0;
				// Resetting the child makes the next test open one, so a new batch's first page
				// gets its own child even without a flag.
				childId = 0;
			}
			// Any non-empty flag starts a child, not only D, F or B.
			if (childId == 0 || page[2].length() > 0) {
				childId = insert(con, "INSERT INTO child (volume_id, batch_id) VALUES (?, ?)", volumeId, batchId);
			}
			// seq counts from 1 over the whole volume, not per batch.
			insert(con, "INSERT INTO page (volume_id, batch_id, child_id, seq, bates_number, boundary_flag, path)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?)", volumeId, batchId, childId, seq, page[0], page[2], page[1]);
			inBatch++;
		}
		writer.startElement("ok");
		writer.endElement();
	}

}
