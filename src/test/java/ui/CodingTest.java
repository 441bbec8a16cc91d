/*
 * Checks how coded values travel from the client to the database. TaskSendDocumentValues rejects a
 * missing required value, a value outside a required table and a bad date, stores the rest and
 * feeds the QC error rates. The same rule is then driven through the coding viewer. project builds
 * fields on top of a WorkTest volume, child maps a page to its document, and values reads stored
 * values back through the CodingPanel.values query.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;
import static server.TestServer.field;
import static server.TestServer.insert;
import static server.TestServer.waitFor;
import static ui.WorkTest.*;

import beans.LTextButton;

import client.ClientTask;
import client.Global;
import client.ServerConnection;
import client.Sql;
import client.TaskCloseBatch;
import client.TaskOpenBatch;
import client.TaskSendDocumentValues;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.TestServer;

class CodingTest {

	@BeforeAll
	static void users() throws Exception {
		WorkTest.users();
	}

	/** A project with fields A (text, document, Required table Req of x and y), B (text, document,
	 *  coder-add table Open) and C (date, box), and a volume: { project, volume, A, B, C }.
	 */
	static int[] project(String name) throws Exception {
		int[] pv = volume(name);
		try (Connection con = TestServer.database()) {
			// Each insert returns the generated key, so the table ids can be linked from the
			// fields below.
			int req = insert(con, "INSERT INTO tablespec (table_name, table_type, project_id, requirement) VALUES ('Req', 'text', ?, 'Required')", pv[0]);
			int open = insert(con, "INSERT INTO tablespec (table_name, table_type, project_id, updateable) VALUES ('Open', 'text', ?, 'CoderAdd')", pv[0]);
			insert(con, "INSERT INTO tablevalue (tablespec_id, value) VALUES (?, 'x'), (?, 'y')", req, req);
			String field = "INSERT INTO projectfields (project_id, field_name, field_type, sequence, field_level, tablespec_id) VALUES (?, ?, ?, ?, ?, ?)";
			// Sequences 1 to 3 order the fields; C has no table, so its tablespec_id is 0.
			return new int[] { pv[0], pv[1], insert(con, field, pv[0], "A", "text", 1, 2, req),
				insert(con, field, pv[0], "B", "text", 2, 2, open), insert(con, field, pv[0], "C", "date", 3, 4, 0) };
		}
	}

	static int child(int page) throws Exception {
		return Integer.parseInt(select("SELECT child_id FROM page WHERE page_id = ", page));
	}

	/**
	 * fields, children and values are parallel arrays: entry i sends values[i] for fields[i] on
	 * document children[i].
	 */
	static Object send(ServerConnection scon, int[] fields, int[] children, String... values) throws Exception {
		return run(scon, () -> new TaskSendDocumentValues(fields, children, values));
	}

	static List<String> values(ServerConnection scon, int child) throws Exception {
		String c = Integer.toString(child);
		// The named query takes the child id in all eight parameter positions; column 3 of each
		// row holds the value.
		ResultSet rs = Sql.executeQuery(scon, "CodingPanel.values", new String[] { c, c, c, c, c, c, c, c }, false);
		List<String> values = new ArrayList<String>();
		while (rs.next()) {
			values.add(rs.getString(3));
		}
		return values;
	}

	@Test
	void valuesAreCheckedStoredAndCountedForTheCoder() throws Exception {
		int[] p = project("Codes");
		// Two flags give two pages, so pages[2] is the batch id, and each page has its own child.
		int[] pages = batch(p[1], "Coding", "B", "D");
		int first = child(pages[0]), second = child(pages[1]);
		assertEquals("" + pages[2], open(worker, p[0], "Coding"));
		int[] ab = { p[2], p[3] };
		// Each failing send reports the first bad field by name, followed by the reason.
		assertEquals("A: a value is required", send(worker, ab, new int[] { first, first }, "", "b"));
		assertEquals("A: z is not in table Req", send(worker, ab, new int[] { first, first }, "z", "b"));
		assertEquals("C: not a date", send(worker, new int[] { p[4] }, new int[] { first }, "2023-02-30"));
		// The date entered as 12/31/2023 is stored as 20231231, and new, which is not yet in the
		// coder-add table Open, is added to it, as checked below.
		assertEquals("ok", send(worker, new int[] { p[2], p[3], p[4] }, new int[] { first, first, first }, "x", "new", "12/31/2023"));
		// The empty B is not stored, so second holds only y.
		assertEquals("ok", send(worker, ab, new int[] { second, second }, "y", ""));
		assertEquals(List.of("x", "new", "20231231"), values(worker, first));
		assertEquals(List.of("y"), values(worker, second));
		assertEquals("new", select("SELECT MAX(value) FROM tablevalue WHERE value = 'new' AND tablespec_id > ", 0));
		assertEquals("ok", run(worker, () -> new TaskCloseBatch(false)));

		// OTHER reopens the same batch for QC.
		assertEquals("" + pages[2], open(other, p[0], "CodingQC"));
		// QC changes A on first from x to y, and the next send fills the B that second had left
		// empty.
		assertEquals("ok", send(other, new int[] { p[2], p[3], p[4] }, new int[] { first, first, first }, "y", "new", "20231231"));
		assertEquals("ok", send(other, ab, new int[] { second, second }, "y", "filled"));
		// shown again: the same values sent twice count their fields once
		assertEquals("ok", send(other, new int[] { p[2], p[3], p[4] }, new int[] { first, first, first }, "y", "new", "20231231"));
		assertEquals("ok", run(other, () -> new TaskCloseBatch(false)));
		ResultSet rs = Sql.executeQuery(other, "session_error_rates", new String[] { "" + pages[2] }, false);
		rs.next();
		// The expected row is WORKER followed by 5, 40 and 20; the 5 matches WORKER's three fields
		// on first plus two on second.
		assertEquals("WORKER 5 40 20", rs.getString(2) + " " + rs.getString(4) + " " + rs.getString(5) + " " + rs.getString(6));
	}

	@Test
	void aCoderEntersValuesInTheViewerAndARequiredFieldKeepsTheDocument() throws Exception {
		int[] p = project("Viewed");
		int[] pages = batch(p[1], "Coding", "D", "D");
		// The server connection and the image connection are separate logins for OTHER.
		Global.theServerConnection = TestServer.login("OTHER", "password");
		Global.theImageConnection = TestServer.login("OTHER", "password");
		ActivitySelectionFrame[] frame = new ActivitySelectionFrame[1];
		SplitPaneViewer viewer = openViewer(frame, "codingButton", "Viewed");
		CodingPanel panel = (CodingPanel) field(viewer, "codingPanel");
		JLabel bates = (JLabel) field(viewer, "batesLabel");
		// Waits until the first document's Bates number is shown and the panel has built its field
		// boxes.
		waitFor(() -> ("Bates: W" + (seq - 1)).equals(bates.getText()) && ((LTextButton[]) field(panel, "fieldBoxes")) != null);
		LTextButton[] boxes = (LTextButton[]) field(panel, "fieldBoxes");
		// The forward button is taken by its position, component 8 of the move panel.
		JButton forward = (JButton) ((java.awt.Container) field(viewer, "movePanel")).getComponent(8);
		SwingUtilities.invokeAndWait(() -> forward.doClick());
		// An empty required A blocks the move: the status line reports it and the Bates number
		// stays the same.
		waitFor(() -> viewer.statusLine.getText().startsWith("A:"));
		assertEquals("A: a value is required", viewer.statusLine.getText());
		assertEquals("Bates: W" + (seq - 1), bates.getText());

		SwingUtilities.invokeAndWait(() -> boxes[0].setText("x"));
		SwingUtilities.invokeAndWait(() -> forward.doClick());
		// With A filled, the viewer moves to the next document and clears the box, and x is stored
		// for the first page's child.
		waitFor(() -> ("Bates: W" + seq).equals(bates.getText()));
		assertEquals("", boxes[0].getText());
		assertEquals(List.of("x"), values(Global.theServerConnection, child(pages[0])));
		SwingUtilities.invokeAndWait(() -> {
			frame[0].dispose();
			viewer.dispose();
		});
	}

}
