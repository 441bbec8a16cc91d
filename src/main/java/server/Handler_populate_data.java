/*
 * Decodes the action into PopulateData, which also goes to Delimited for splitting lines and
 * converting dates. populate returns at the first refusal, and run rolls back whatever it wrote.
 * Inside populate the header is resolved once into a field id, target table and date flag per
 * column. Each later line then finds its document by bates number, clears the document's old
 * values and inserts the non-empty new ones.
 */
package server;

import common.PopulateData;
import common.msg.MessageReader;
import common.msg.MessageWriter;

import dbload.Delimited;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

/** Stores the field values of a delimited file that the server reads: its first line names the
 *  project's fields after a first column that holds each document's first bates number. A
 *  document that holds values already is refused unless force is Yes. A refusal stores nothing and
 *  replies fail with the reason and line as data.
 */
public final class Handler_populate_data extends Handler {

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		Connection con = task.getConnection();
		PopulateData data = (PopulateData) MessageReader.decode(action, PopulateData.class);
		String reason = populate(con, data);
		MessageWriter writer = task.getMessageWriter();
		if (reason != null) {
			// The rollback discards the rows written before the refusal, including the deletes of
			// old values.
			con.rollback();
			writer.startElement("fail");
			// The reason goes out as the data attribute, not as element content.
			writer.writeAttribute("data", reason);
		} else {
			writer.startElement("ok");
		}
		writer.endElement();
	}

	/** Stores the file's values; returns null, or the reason for refusing them. */
	private static String populate(Connection con, PopulateData data) throws IOException, SQLException {
		File file = new File(data.dataFilename);
		if (!file.canRead()) {
			return "Cannot read " + data.dataFilename;
		}
		// Zero is taken to mean the project holds no such volume.
		int volumeId = Handler_export_data.volume(con, data);
		if (volumeId == 0) {
			return "No volume " + data.volume_name + " in project " + data.project_name;
		}
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		if (lines.isEmpty()) {
			return "line 1: the file is empty, with no line of field names";
		}
		List<String> header = Delimited.split(lines.get(0), data);
		int[] fieldIds = new int[header.size()];
		String[] tables = new String[header.size()];
		boolean[] dates = new boolean[header.size()];
		PreparedStatement ps = con.prepareStatement("SELECT f.projectfields_id, f.field_type FROM projectfields f"
			+ " JOIN volume v ON v.project_id = f.project_id WHERE v.volume_id = ? AND f.field_name = ?");
		// Column 0 is the bates column and gets no field; a name the volume's project does not
		// define refuses the file.
		for (int i = 1; i < header.size(); i++) {
			ps.setInt(1, volumeId);
			ps.setString(2, header.get(i).trim());
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				return "line 1: the project has no field " + header.get(i).trim();
			}
			fieldIds[i] = rs.getInt(1);
			// A field of type name stores into namevalue and every other type into value; date
			// fields are also flagged for conversion.
			tables[i] = "name".equals(rs.getString(2)) ? "namevalue" : "value";
			dates[i] = "date".equals(rs.getString(2));
		}
		// Any page of the volume with that bates number gives the document.
		PreparedStatement document = con.prepareStatement("SELECT child_id FROM page WHERE volume_id = ? AND bates_number = ?");
		for (int n = 2; n <= lines.size(); n++) {
			if (lines.get(n - 1).trim().length() == 0) {
				continue;
			}
			List<String> values = Delimited.split(lines.get(n - 1), data);
			document.setInt(1, volumeId);
			document.setString(2, values.get(0).trim());
			ResultSet rs = document.executeQuery();
			if (!rs.next()) {
				return "line " + n + ": no document " + values.get(0).trim();
			}
			int childId = rs.getInt(1);
			for (String table : new String[] { "value", "namevalue" }) {
				ps = con.prepareStatement("DELETE FROM " + table + " WHERE child_id = ?");
				ps.setInt(1, childId);
				// The delete runs first, so with force Yes the old values are replaced. Without
				// it, finding any old values refuses the file, and the rollback in run restores
				// them.
				if (ps.executeUpdate() > 0 && !"Yes".equals(data.force)) {
					return "line " + n + ": document " + values.get(0).trim() + " holds values already";
				}
			}
			// Values past the header's columns are ignored; a short line leaves its remaining
			// fields empty.
			for (int i = 1; i < header.size() && i < values.size(); i++) {
				String value = values.get(i).trim();
				// A non-empty date is replaced by its stored form; a null result refuses the line
				// and quotes the value as given.
				if (dates[i] && value.length() > 0 && (value = Delimited.toStored(value, data)) == null) {
					return "line " + n + ": " + header.get(i).trim() + " is not a date: " + values.get(i).trim();
				}
				// Empty values insert no row.
				if (value.length() > 0) {
					ps = con.prepareStatement("INSERT INTO " + tables[i] + " (child_id, projectfields_id, value) VALUES (?, ?, ?)");
					ps.setInt(1, childId);
					ps.setInt(2, fieldIds[i]);
					ps.setString(3, value);
					ps.executeUpdate();
				}
			}
		}
		return null;
	}

}
