/*
 * Exports a volume, named by project and volume, to a delimited data file and a page issues file.
 * Field values from value and namevalue are gathered into one map. One line is then written per
 * document, keyed by its first page's bates number. The data file is written before the issues
 * file, and a failed write stops with a fail reply. Otherwise run_stats carries the counts, each
 * batch that still has pages, and a message per file.
 */
package server;

import common.PopulateData;
import common.msg.MessageReader;
import common.msg.MessageWriter;

import dbload.Delimited;

import export.PageissueData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/** Writes a volume's field values to the file that dataFilename names, in the form populate reads
 *  (a header of the field names, then a line per document starting with its first bates number),
 *  and its page issues to that name with .issues added; a file that cannot be written is refused.
 *  Replies run_stats with the documents and pages written, a batch element per batch and a message
 *  per file.
 */
public final class Handler_export_data extends Handler {

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		Connection con = task.getConnection();
		// The action's attributes are decoded into a PopulateData, which carries the names, file
		// name and delimiter settings.
		PopulateData data = (PopulateData) MessageReader.decode(action, PopulateData.class);
		MessageWriter writer = task.getMessageWriter();
		int volumeId = volume(con, data);
		if (volumeId == 0) {
			writer.startElement("fail");
			writer.writeContent("No volume " + data.volume_name + " in project " + data.project_name);
			writer.endElement();
			return;
		}
		List<String> header = new ArrayList<String>();
		List<String[]> fields = new ArrayList<String[]>();
		// The first column is always the document's first bates number; the field columns follow
		// in field sequence order.
		header.add("BEGBATES");
		ResultSet rs = query(con, "SELECT f.projectfields_id, f.field_name, f.field_type FROM projectfields f"
			+ " JOIN volume v ON v.project_id = f.project_id WHERE v.volume_id = ? ORDER BY f.sequence", volumeId);
		while (rs.next()) {
			// Each field keeps its id for lookup and its type for date conversion.
			fields.add(new String[] { rs.getString(1), rs.getString(3) });
			header.add(rs.getString(2));
		}
		Map<String, String> values = new HashMap<String, String>();
		rs = query(con, "SELECT v.child_id, v.projectfields_id, v.value FROM value v JOIN child c ON c.child_id = v.child_id"
			+ " WHERE c.volume_id = ? UNION ALL SELECT v.child_id, v.projectfields_id, v.value FROM namevalue v"
			+ " JOIN child c ON c.child_id = v.child_id WHERE c.volume_id = ?", volumeId, volumeId);
		while (rs.next()) {
			// Keys join document and field ids, such as "12/5". value and namevalue rows share the
			// map, since a field's values are kept in only one of the two tables.
			values.put(rs.getString(1) + "/" + rs.getString(2), rs.getString(3));
		}
		List<String> lines = new ArrayList<String>();
		lines.add(Delimited.join(header, data));
		rs = query(con, "SELECT p.child_id, p.bates_number FROM page p WHERE p.volume_id = ?"
			+ " AND p.seq = (SELECT MIN(seq) FROM page WHERE child_id = p.child_id) ORDER BY p.seq", volumeId);
		while (rs.next()) {
			List<String> line = new ArrayList<String>();
			line.add(rs.getString(2));
			for (String[] field : fields) {
				// A document with no value for a field gets an empty column.
				String value = values.getOrDefault(rs.getString(1) + "/" + field[0], "");
				// Non-empty dates are converted from their stored form into the export's form;
				// other values are written as stored.
				line.add("date".equals(field[1]) && value.length() > 0 ? Delimited.fromStored(value, data) : value);
			}
			lines.add(Delimited.join(line, data));
		}
		// If the data file fails, nothing else is written. If only the issues file fails, the data
		// file stays written but the reply is still fail.
		if (!write(data.dataFilename, lines, writer)) {
			return;
		}

		List<String> issueLines = new ArrayList<String>();
		rs = query(con, "SELECT p.bates_number, i.sequence, i.issue_text FROM pageissue i"
			+ " JOIN page p ON p.page_id = i.page_id WHERE p.volume_id = ? ORDER BY p.seq, i.sequence", volumeId);
		while (rs.next()) {
			PageissueData issue = new PageissueData();
			issue.bates_number = rs.getString(1);
			issue.sequence = rs.getInt(2);
			issue.issueName = rs.getString(3);
			// Each issue line holds the bates number, the issue's sequence and its text.
			issueLines.add(Delimited.join(List.of(issue.bates_number, Integer.toString(issue.sequence), issue.issueName), data));
		}
		if (!write(data.dataFilename + ".issues", issueLines, writer)) {
			return;
		}

		writer.startElement("run_stats");
		// The header line is excluded from the document count.
		writer.writeAttribute("recordCount", lines.size() - 1);
		writer.writeAttribute("pageCount", queryInt(con, "SELECT COUNT(*) FROM page WHERE volume_id = ?", volumeId));
		// Only batches that still hold pages are listed.
		rs = query(con, "SELECT b.batch_number FROM batch b WHERE b.volume_id = ?"
			+ " AND EXISTS (SELECT * FROM page p WHERE p.batch_id = b.batch_id) ORDER BY b.batch_number", volumeId);
		while (rs.next()) {
			writer.startElement("batch");
			writer.writeAttribute("name", data.volume_name + " Batch " + rs.getInt(1));
			writer.endElement();
		}
		for (String message : new String[] { "Wrote " + (lines.size() - 1) + " documents to " + data.dataFilename,
				"Wrote " + issueLines.size() + " page issues to " + data.dataFilename + ".issues" }) {
			writer.startElement("message");
			writer.writeContent(message);
			writer.endElement();
		}
		// Closes run_stats, which stays open so the batch and message elements nest inside it.
		writer.endElement();
	}

	/** Writes the file; false, with the reply fail, when it cannot be written. */
	private static boolean write(String name, List<String> lines, MessageWriter writer) throws IOException {
		try {
			// Files.write with no options creates or truncates the file, so an existing file is
			// replaced.
			Files.write(Paths.get(name), lines, StandardCharsets.UTF_8);
			return true;
		} catch (IOException e) {
			writer.startElement("fail");
			writer.writeContent("Cannot write " + name + ": " + e.getClass().getSimpleName());
			writer.endElement();
			return false;
		}
	}

	/** The id of the data's volume in its project, or 0. */
	static int volume(Connection con, PopulateData data) throws SQLException {
		// Returns 0 when no such project and volume pair exists, which run turns into a fail
		// reply.
		return queryInt(con, "SELECT v.volume_id FROM volume v JOIN project p ON p.project_id = v.project_id"
			+ " WHERE p.project_name = ? AND v.volume_name = ?", data.project_name, data.volume_name);
	}

}
