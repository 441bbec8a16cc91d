/*
 * Stores coded field values in two passes. The first pass validates each value against its field's
 * type and lookup table and fails on the first problem before anything is written. The second
 * writes only changed values to value or namevalue, adding new table entries where the field
 * allows it. During QC counting, each value also updates the coder's Coding history row, with
 * fieldcount recording which fields were already counted.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Stores coded values, one value element per field and document (projectfields_id, child_id,
 *  the text). Each is checked against its field's kind and table first; a refusal names the field
 *  and stores nothing. In CodingQC and QA each value adds to its coder's history row: a field the
 *  first time it is sent there, a change when it differs, and an error when it replaces a value the
 *  coder entered.
 */
public final class Handler_document_values extends Handler {

	/** The date forms accepted; dates are kept in the first. */
	private static final String[] DATES = { "yyyyMMdd", "MM/dd/yyyy", "yyyy-MM-dd" };

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		Connection con = task.getConnection();
		MessageWriter writer = task.getMessageWriter();
		NodeList values = action.getElementsByTagName("value");
		// These arrays run parallel to the value elements and carry the first pass's results into
		// the second pass.
		String[] texts = new String[values.getLength()];
		String[] tables = new String[values.getLength()];
		boolean[] adds = new boolean[values.getLength()];
		// The LEFT JOIN keeps fields without a lookup table, whose tablespec columns are then
		// null.
		PreparedStatement field = con.prepareStatement("SELECT f.field_name, f.field_type, s.tablespec_id, s.table_name,"
			+ " s.requirement, s.updateable FROM projectfields f LEFT JOIN tablespec s ON s.tablespec_id = f.tablespec_id"
			+ " WHERE f.projectfields_id = ?");
		PreparedStatement inTable = con.prepareStatement("SELECT COUNT(*) FROM tablevalue WHERE tablespec_id = ? AND value = ?");
		for (int i = 0; i < texts.length; i++) {
			Element value = (Element) values.item(i);
			field.setInt(1, Integer.parseInt(value.getAttribute("projectfields_id")));
			ResultSet rs = field.executeQuery();
			rs.next();
			String text = value.getTextContent().trim();
			String reason = null;
			// An empty date skips parsing; otherwise the text is normalised or, when unparseable,
			// refused.
			if ("date".equals(rs.getString(2)) && text.length() > 0) {
				text = date(text);
				reason = text == null ? "not a date" : null;
			} else if ("unsigned".equals(rs.getString(2)) && !text.matches("[0-9]*")) {
				reason = "digits only";
			}
			// The table check runs only when the field has a tablespec and the value has passed
			// its type check.
			if (reason == null && rs.getObject(3) != null) {
				inTable.setInt(1, rs.getInt(3));
				inTable.setString(2, text);
				ResultSet count = inTable.executeQuery();
				count.next();
				// An empty value is refused only when the table is Required; otherwise it is
				// accepted as a clear.
				if (text.length() == 0) {
					reason = "Required".equals(rs.getString(5)) ? "a value is required" : null;
				} else if (count.getInt(1) == 0) {
					// A value missing from a CoderAdd table is accepted and marked for insertion
					// in the second pass.
					adds[i] = "CoderAdd".equals(rs.getString(6));
					reason = adds[i] ? null : text + " is not in table " + rs.getString(4);
				}
			}
			if (reason != null) {
				writer.startElement("fail");
				writer.writeContent(rs.getString(1) + ": " + reason);
				writer.endElement();
				return;
			}
			texts[i] = text;
			// Fields of type name are kept in namevalue; every other type is kept in value.
			tables[i] = "name".equals(rs.getString(2)) ? "namevalue" : "value";
		}

		PreparedStatement ps = con.prepareStatement("SELECT status FROM batch WHERE batch_id = ?");
		ps.setInt(1, task.batch_id);
		ResultSet status = ps.executeQuery();
		// Counting applies when the session batch is in CodingQC. When the session has no batch
		// row, it applies whenever a volume is set.
		boolean counting = status.next() ? "CodingQC".equals(status.getString(1)) : task.volume_id != 0;
		PreparedStatement count = con.prepareStatement("UPDATE batchhistory SET field_count = field_count + ?,"
			+ " change_count = change_count + ?, error_count = error_count + ? WHERE batchhistory_id = ?");
		for (int i = 0; i < texts.length; i++) {
			Element value = (Element) values.item(i);
			int fieldId = Integer.parseInt(value.getAttribute("projectfields_id"));
			int childId = Integer.parseInt(value.getAttribute("child_id"));
			ps = con.prepareStatement("SELECT value FROM " + tables[i] + " WHERE child_id = ? AND projectfields_id = ?");
			ps.setInt(1, childId);
			ps.setInt(2, fieldId);
			ResultSet rs = ps.executeQuery();
			// A missing row counts as the empty string, so a first entry compares as a change from
			// "".
			String old = rs.next() ? rs.getString(1) : "";
			if (adds[i]) {
				ps = con.prepareStatement("INSERT INTO tablevalue (tablespec_id, value) SELECT tablespec_id, ? FROM projectfields"
					+ " f WHERE projectfields_id = ? AND NOT EXISTS (SELECT * FROM tablevalue t WHERE t.tablespec_id = f.tablespec_id AND t.value = ?)");
				ps.setString(1, texts[i]);
				ps.setInt(2, fieldId);
				ps.setString(3, texts[i]);
				ps.executeUpdate();
			}
			// Unchanged values are not rewritten. A change deletes the old row first, and an empty
			// value leaves no row, which clears the field.
			if (!texts[i].equals(old)) {
				ps = con.prepareStatement("DELETE FROM " + tables[i] + " WHERE child_id = ? AND projectfields_id = ?");
				ps.setInt(1, childId);
				ps.setInt(2, fieldId);
				ps.executeUpdate();
				if (texts[i].length() > 0) {
					ps = con.prepareStatement("INSERT INTO " + tables[i] + " (child_id, projectfields_id, value) VALUES (?, ?, ?)");
					ps.setInt(1, childId);
					ps.setInt(2, fieldId);
					ps.setString(3, texts[i]);
					ps.executeUpdate();
				}
			}
			if (counting) {
				// A field counts once per document on the coder's row: in Coding QC, and in each QA sample.
				rs = query(con, "SELECT MAX(h.batchhistory_id), (SELECT MAX(s.qasample_id) FROM qasample s WHERE s.child_id = ?"
					+ " AND s.status = 'QA') FROM batchhistory h JOIN child c ON c.batch_id = h.batch_id WHERE c.child_id = ?"
					+ " AND h.status = 'Coding'", childId, childId);
				rs.next();
				Object[] key = { rs.getInt(1), rs.getInt(2), childId, fieldId };
				// The key is (history row, sample, document, field), so a field is counted once
				// per sample, and once in Coding QC where the sample is 0.
				boolean first = queryInt(con, "SELECT COUNT(*) FROM fieldcount WHERE batchhistory_id = ? AND qasample_id = ?"
					+ " AND child_id = ? AND projectfields_id = ?", key) == 0;
				if (first) {
					insert(con, "INSERT INTO fieldcount (batchhistory_id, qasample_id, child_id, projectfields_id) VALUES (?, ?, ?, ?)", key);
				}
				count.setInt(1, first ? 1 : 0);
				count.setInt(2, texts[i].equals(old) ? 0 : 1);
				// Example: "" to "A" counts a change but no error, "A" to "B" counts both, and "A"
				// to "A" counts neither.
				count.setInt(3, texts[i].equals(old) || old.length() == 0 ? 0 : 1);
				// rs still holds the history query's row, so this updates the coder's Coding row.
				count.setInt(4, rs.getInt(1));
				count.executeUpdate();
			}
		}
		writer.startElement("ok");
		writer.endElement();
	}

	/** The date as yyyyMMdd, or null when the text is no real date in one of the forms. */
	private static String date(String text) {
		for (String form : DATES) {
			SimpleDateFormat format = new SimpleDateFormat(form);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			if (date != null && position.getIndex() == text.length()) {
				return new SimpleDateFormat(DATES[0]).format(date);
			}
		}
		return null;
	}

}
