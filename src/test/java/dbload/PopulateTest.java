/*
 * Runs the delimiter-set, populate and export tasks against data built by start(). That data is
 * project Mailroom with an Author name field and a Sent date field, and volumes ML1 to ML3, each
 * holding pages LT1 and LT2 in one child and LT3 in a second. data() builds a PopulateData using
 * pipe field delimiters, tilde qualifiers and MM/dd/yyyy dates. values() reads the stored values
 * back for comparison. The populate test keeps the volumes apart: ML1 is loaded and exported, ML2
 * receives the exported file, and ML3 takes the rejected inputs.
 */
package dbload;

import static org.junit.jupiter.api.Assertions.*;
import static server.TestServer.insert;

import client.ClientTask;
import client.Global;
import client.Sql;
import client.TaskExportData;
import client.TaskPopulateData;
import client.TaskSendDelimiterData;
import client.TaskSendPageIssue;

import common.DelimiterData;
import common.PopulateData;

import export.RunStats;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.TestServer;

class PopulateTest {

	/**
	 * Page id of the first LT1 inserted, which is in ML1; the populate test puts an issue on it
	 * before exporting.
	 */
	static int page;

	@BeforeAll
	static void start() throws Exception {
		// Reuses ImportTest's ADMIN login and temp directory.
		ImportTest.start();
		try (Connection con = TestServer.database()) {
			int project = insert(con, "INSERT INTO project (project_name) VALUES ('Mailroom')");
			insert(con, "INSERT INTO projectfields (project_id, field_name, field_type, sequence) VALUES (?, 'Author', 'name', 1), (?, 'Sent', 'date', 2)", project, project);
			for (String volume : new String[] { "ML1", "ML2", "ML3" }) {
				int v = insert(con, "INSERT INTO volume (project_id, volume_name) VALUES (?, ?)", project, volume);
				int first = insert(con, "INSERT INTO child (volume_id, batch_id) VALUES (?, 0)", v);
				int second = insert(con, "INSERT INTO child (volume_id, batch_id) VALUES (?, 0)", v);
				String sql = "INSERT INTO page (volume_id, batch_id, child_id, seq, bates_number, boundary_flag, path) VALUES (?, 0, ?, ?, ?, ?, 'p.tif')";
				int lt1 = insert(con, sql, v, first, 1, "LT1", "D");
				// page is 0 only on the first pass, so it keeps ML1's LT1.
				page = page == 0 ? lt1 : page;
				insert(con, sql, v, first, 2, "LT2", "");
				insert(con, sql, v, second, 3, "LT3", "D");
			}
		}
	}

	static Object run(ClientTask task) throws Exception {
		task.run();
		return task.getResult();
	}

	static PopulateData data(String volume, File file, String force) {
		PopulateData data = new PopulateData();
		data.project_name = "Mailroom";
		data.volume_name = volume;
		data.dataFilename = file.getPath();
		data.delimiter_set_name = "Slashed";
		data.field_delimiter = "|";
		data.text_qualifier = "~";
		data.value_separator = ";";
		data.name_delimiter = ",";
		data.org_delimiter = "/";
		data.date_format = "MM/dd/yyyy";
		data.missing_date = "00/00/0000";
		data.missing_year = "0000";
		// The missing-value settings let a part of a date be 00; the "00/15/2020" input below
		// relies on this.
		data.missing_month = data.missing_day = "00";
		data.missing_date_character = data.missing_date;
		data.uppercase_names = data.uppercase = "No";
		data.force = force;
		return data;
	}

	/** The volume's stored values in document and field order. */
	static List<String> values(String volume) throws Exception {
		try (Connection con = TestServer.database()) {
			// Reads both value tables through a UNION ALL. Keeping only pages flagged D lists each
			// document once, under its first page.
			ResultSet rs = con.createStatement().executeQuery("SELECT p.bates_number, x.value FROM (SELECT child_id, projectfields_id, value"
				+ " FROM value UNION ALL SELECT child_id, projectfields_id, value FROM namevalue) x JOIN page p ON p.child_id = x.child_id"
				+ " JOIN volume v ON v.volume_id = p.volume_id WHERE v.volume_name = '" + volume + "' AND p.boundary_flag = 'D'"
				+ " ORDER BY p.seq, x.projectfields_id");
			List<String> values = new ArrayList<String>();
			while (rs.next()) {
				values.add(rs.getString(1) + " " + rs.getString(2));
			}
			return values;
		}
	}

	@Test
	void aDelimiterSetIsSavedReplacedAndDeletedByName() throws Exception {
		Global.theServerConnection = ImportTest.admin;
		PopulateData set = data("ML1", new File("x"), "No");
		assertEquals("ok", run(new TaskSendDelimiterData(set)));
		set.field_delimiter = ",";
		// Sending the same set name again replaces the set: the query below finds one row, and it
		// holds the new comma delimiter.
		assertEquals("ok", run(new TaskSendDelimiterData(set)));
		ResultSet rs = Sql.executeQuery(ImportTest.admin, "ExportPage.get export delimiters", new String[] { "Slashed" }, false);
		assertTrue(rs.next());
		// Columns 6 to 9 hold the field delimiter, qualifier, value separator and date format.
		assertEquals(", ~ ; MM/dd/yyyy", rs.getString(6) + " " + rs.getString(7) + " " + rs.getString(8) + " " + rs.getString(9));
		assertFalse(rs.next());
		// A DelimiterData with only the name filled in deletes that set.
		DelimiterData delete = new DelimiterData();
		delete.delimiter_set_name = "Slashed";
		assertEquals("ok", run(new TaskSendDelimiterData(delete)));
		assertFalse(Sql.executeQuery(ImportTest.admin, "ExportPage.get export data", null, false).next());
	}

	@Test
	void valuesArePopulatedReplacedOnlyWhenForcedAndExportedBackTheSame() throws Exception {
		Global.theServerConnection = ImportTest.admin;
		// A header row of field names, a blank line between records, and a Sent value whose month
		// is 00.
		File file = ImportTest.file("letters.txt", "~BEGBATES~|~Author~|~Sent~\n~LT1~|~Smith; Jones~|~12/31/2023~\n\n~LT3~|~Brown~|~00/15/2020~\n");
		assertEquals("ok", run(new TaskPopulateData(data("ML1", file, "No"))));
		// Dates are stored as yyyyMMdd, so 12/31/2023 becomes 20231231 and 00/15/2020 becomes
		// 20200015.
		assertEquals(List.of("LT1 Smith; Jones", "LT1 20231231", "LT3 Brown", "LT3 20200015"), values("ML1"));
		assertEquals("line 2: document LT1 holds values already", run(new TaskPopulateData(data("ML1", file, "No"))));
		File changed = ImportTest.file("changed.txt", "~BEGBATES~|~Author~\n~LT1~|~Smythe~\n");
		assertEquals("ok", run(new TaskPopulateData(data("ML1", changed, "Yes"))));
		// The forced file names only Author, yet LT1 loses its Sent value, so forcing replaces a
		// document's values as a whole. LT3 is absent from the file and keeps its values.
		assertEquals(List.of("LT1 Smythe", "LT3 Brown", "LT3 20200015"), values("ML1"));
		File unknown = ImportTest.file("unknown.txt", "~BEGBATES~|~Color~\n~LT1~|~red~\n");
		assertEquals("line 1: the project has no field Color", run(new TaskPopulateData(data("ML3", unknown, "No"))));
		File bad = ImportTest.file("bad.txt", "~BEGBATES~|~Author~|~Sent~\n~LT1~|~Kim~|~12/31/2023~\n~LT3~|~Lee~|~13/01/2020~\n");
		assertEquals("line 3: Sent is not a date: 13/01/2020", run(new TaskPopulateData(data("ML3", bad, "No"))));
		assertEquals(List.of(), values("ML3"));
		assertTrue(((String) run(new TaskPopulateData(data("ML3", ImportTest.file("empty.txt", ""), "No")))).startsWith("line 1: "));

		// The issue on LT1 is exported to a side file with the suffix ".issues".
		run(new TaskSendPageIssue(page, 0, "Torn"));
		File exported = new File(ImportTest.dir, "exported.txt");
		RunStats stats = (RunStats) run(new TaskExportData(data("ML1", exported, "No")));
		// Two records, LT1 and LT3, covering three pages.
		assertEquals(2, stats.recordCount);
		assertEquals(3, stats.pageCount);
		assertEquals("~BEGBATES~|~Author~|~Sent~", Files.readAllLines(exported.toPath()).get(0));
		assertEquals(List.of("~LT1~|~1~|~Torn~"), Files.readAllLines(new File(exported.getPath() + ".issues").toPath()));
		// Loading the exported file into ML2 must reproduce ML1's values exactly.
		assertEquals("ok", run(new TaskPopulateData(data("ML2", exported, "No"))));
		assertEquals(values("ML1"), values("ML2"));
		File nowhere = new File(ImportTest.dir, "none/exported.txt");
		// The message ends with the simple name of the exception raised for the missing directory.
		assertEquals("Cannot write " + nowhere + ": NoSuchFileException", run(new TaskExportData(data("ML1", nowhere, "No"))));
	}

}
