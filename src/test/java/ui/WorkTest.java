/*
 * Tests the server's batch workflow end to end. A shared test server gets two extra users once,
 * and each test builds its own project, volume, batch and page rows directly over JDBC. The tests
 * then drive client tasks or the Swing windows through logged-in connections and check the replies
 * and the resulting database rows. The static seq counter is shared by every test, so pages get
 * distinct seq and Bates values, and the last batch built always ends at seq.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;
import static server.TestServer.field;
import static server.TestServer.waitFor;
import static server.TestServer.window;
import static server.TestServer.insert;

import client.ClientTask;
import client.Global;
import client.ServerConnection;
import client.Sql;
import client.TaskCloseBatch;
import client.TaskOpenBatch;
import client.TaskRequestRequeue;
import client.TaskSendPageBoundary;
import client.TaskSendPageIssue;

import common.msg.MD5;

import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import server.TestServer;

class WorkTest {

	/**
	 * One connection per user; ADMIN is not inserted here and must already exist on the test
	 * server.
	 */
	static ServerConnection worker, other, admin;
	/**
	 * Key of the WORKER row, compared against users_id and hold_users_id columns.
	 */
	static int workerId;
	/**
	 * Bumped once per inserted page across all tests; a batch of n pages built last holds Bates
	 * numbers W(seq-n+1) through W(seq).
	 */
	static int seq = 0;

	@BeforeAll
	static void users() throws Exception {
		// Skips setup when the users are already logged in, so the users are inserted only once.
		if (worker != null) {
			return;
		}
		TestServer.start();
		try (Connection con = TestServer.database()) {
			// All four permission columns are 'Yes', so both users may open batches in any status.
			String user = "INSERT INTO users (user_name, password, unitize, uqc, coding, codingqc) VALUES (?, ?, 'Yes', 'Yes', 'Yes', 'Yes')";
			workerId = insert(con, user, "WORKER", MD5.computeDigest("password".toCharArray()));
			insert(con, user, "OTHER", MD5.computeDigest("password".toCharArray()));
		}
		worker = TestServer.login("WORKER", "password");
		other = TestServer.login("OTHER", "password");
		admin = TestServer.login("ADMIN", "ADMIN");
	}

	/** A new project with one volume: { project id, volume id }. */
	static int[] volume(String name) throws Exception {
		try (Connection con = TestServer.database()) {
			int project = insert(con, "INSERT INTO project (project_name) VALUES (?)", name);
			return new int[] { project, insert(con, "INSERT INTO volume (project_id, volume_name) VALUES (?, 'V')", project) };
		}
	}

	/** A batch with a page per flag; each flagged page starts a child. Returns the page ids, then the batch id. */
	static int[] batch(int volume, String status, String... flags) throws Exception {
		try (Connection con = TestServer.database()) {
			// The page ids fill slots 0 to n-1 and the batch id takes slot n, so batch(v, s, "D",
			// "", "D") returns {page, page, page, batch} with the batch at index 3.
			int[] ids = new int[flags.length + 1];
			ids[flags.length] = insert(con, "INSERT INTO batch (volume_id, batch_number, status) VALUES (?, 1, ?)", volume, status);
			// The current child carries over to pages with an empty flag. A first page with an
			// empty flag would be stored with child_id 0.
			int child = 0;
			for (int i = 0; i < flags.length; i++) {
				if (flags[i].length() > 0) {
					child = insert(con, "INSERT INTO child (volume_id, batch_id) VALUES (?, ?)", volume, ids[flags.length]);
				}
				ids[i] = insert(con, "INSERT INTO page (volume_id, batch_id, child_id, seq, bates_number, boundary_flag, path)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?)", volume, ids[flags.length], child, ++seq, "W" + seq, flags[i], "none.tif");
			}
			return ids;
		}
	}

	static List<String> column(ServerConnection scon, String sql, int column, String... params) throws Exception {
		// Runs a named server query with string parameters and collects one column of every row,
		// in the order the server returns them.
		ResultSet rs = Sql.executeQuery(scon, sql, params, false);
		List<String> values = new ArrayList<String>();
		while (rs.next()) {
			values.add(rs.getString(column));
		}
		return values;
	}

	static String select(String sql, int id) throws Exception {
		try (Connection con = TestServer.database()) {
			// The id is appended to the SQL text, so sql must end just before the value. Only the
			// first row is read, so the query must return at least one row.
			ResultSet rs = con.createStatement().executeQuery(sql + id);
			rs.next();
			// Joins the row's columns with single spaces, giving strings such as "UQC 0" for
			// status and users_id.
			StringBuilder row = new StringBuilder(rs.getString(1));
			for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
				row.append(' ').append(rs.getString(i));
			}
			return row.toString();
		}
	}

	static Object run(ServerConnection scon, Supplier<ClientTask> make) throws Exception {
		return MailTest.run(scon, make);
	}

	/** The batch opened, or the reason for refusing. */
	static String open(ServerConnection scon, int project, String status) throws Exception {
		Element reply = (Element) run(scon, () -> new TaskOpenBatch(project, status));
		// An "ok" reply carries the opened batch's id as an attribute; any other reply holds the
		// refusal text.
		return "ok".equals(reply.getNodeName()) ? reply.getAttribute("batch_id") : reply.getTextContent();
	}

	@Test
	void batchesAreGivenOwnFirstThenHeldThenFreeAndMoveOnCloseAndReject() throws Exception {
		int[] pv = volume("Order");
		// The first batch's three pages form two children, since flagged pages start new ones.
		int first = batch(pv[1], "Unitize", "D", "", "D")[3];
		int second = batch(pv[1], "Unitize", "D")[1];
		// OTHER is given the first, older free batch, which leaves only the second for WORKER.
		assertEquals("" + first, open(other, pv[0], "Unitize"));
		assertEquals("" + second, open(worker, pv[0], "Unitize"));
		// Asking again returns the batch WORKER already holds instead of a new one.
		assertEquals("" + second, open(worker, pv[0], "Unitize"));
		assertEquals("No Unitize batch is available in this project", open(admin, pv[0], "Unitize"));
		// A Unitize batch may only be closed forward, not rejected.
		assertEquals("This batch cannot be rejected", run(worker, () -> new TaskCloseBatch(true)));

		assertEquals("ok", run(worker, () -> new TaskCloseBatch(false)));
		// Closing moves the batch to UQC and clears its owner to 0. The history row records its
		// one document and one page.
		assertEquals("UQC 0", select("SELECT status, users_id FROM batch WHERE batch_id = ", second));
		assertEquals("1 1", select("SELECT documents, pages FROM batchhistory WHERE status = 'Unitize' AND batch_id = ", second));
		assertEquals("No batch is open", run(worker, () -> new TaskCloseBatch(false)));

		assertEquals("" + second, open(admin, pv[0], "UQC"));
		assertEquals("ok", run(admin, () -> new TaskCloseBatch(true)));
		// Rejecting from UQC sends the batch back to Unitize, held for the worker who unitized it,
		// so ADMIN cannot take it.
		assertEquals("Unitize " + workerId, select("SELECT status, hold_users_id FROM batch WHERE batch_id = ", second));
		assertEquals("No Unitize batch is available in this project", open(admin, pv[0], "Unitize"));
		assertEquals("fail", run(admin, () -> new TaskRequestRequeue(first, 0)));
		// Requeueing with 5 still leaves the batch unavailable to ADMIN, and only a requeue with 0
		// lets ADMIN open it.
		assertEquals("ok", run(admin, () -> new TaskRequestRequeue(second, 5)));
		assertEquals("No Unitize batch is available in this project", open(admin, pv[0], "Unitize"));
		assertEquals("ok", run(admin, () -> new TaskRequestRequeue(second, 0)));
		assertEquals("" + second, open(admin, pv[0], "Unitize"));
	}

	@Test
	void statisticsSumTheBatchHistory() throws Exception {
		int batch = batch(volume("Stats")[1], "QCComplete", "D")[1];
		try (Connection con = TestServer.database()) {
			String row = "INSERT INTO batchhistory (batch_id, users_id, status, start_time, end_time, documents, pages,"
				+ " rework, field_count, change_count, error_count) VALUES (?, ?, ?, TIMESTAMP '2026-01-01 10:00:00', ?, ?, ?, ?, ?, ?, ?)";
			// Two Coding rows last 30 and 6 minutes, and only the first has nonzero counts: 30
			// fields, 6 changes and 3 errors.
			insert(con, row, batch, workerId, "Coding", "2026-01-01 10:30:00", 2, 5, "No", 30, 6, 3);
			insert(con, row, batch, workerId, "Coding", "2026-01-01 10:06:00", 2, 5, "Yes", 0, 0, 0);
			// Users_id 1 is the row reported under the name ADMIN.
			insert(con, row, batch, 1, "CodingQC", "2026-01-01 10:15:00", 1, 2, "No", 0, 0, 0);
			insert(con, row, batch, workerId, "CodingQC", "2026-01-01 10:45:00", 1, 3, "No", 0, 0, 0);
		}
		String id = Integer.toString(batch);
		ResultSet rs = Sql.executeQuery(worker, "session_statistics", new String[] { id, "CodingQC" }, true);
		assertEquals("Minutes", rs.getMetaData().getColumnLabel(4));
		assertEquals(List.of("ADMIN", "WORKER"), column(worker, "session_statistics", 1, id, "CodingQC"));
		assertEquals(List.of("2", "3"), column(worker, "session_statistics", 3, id, "CodingQC"));
		// Each CodingQC user's minutes come from their own row: 15 for ADMIN and 45 for WORKER.
		assertEquals(List.of("15.0", "45.0"), column(worker, "session_statistics", 4, id, "CodingQC"));
		// Both Coding rows belong to WORKER and are summed into one row: 30 + 6 = 36 minutes.
		assertEquals(List.of("36.0"), column(worker, "session_statistics", 4, id, "Coding"));
		assertEquals(List.of("No", "Yes"), column(worker, "session_error_rates", 3, id));
		assertEquals(List.of("30", "0"), column(worker, "session_error_rates", 4, id));
		// These are the first row's counts as percentages of its 30 fields: 6/30 gives 20 and 3/30
		// gives 10.
		assertEquals("20", column(worker, "session_error_rates", 5, id).get(0));
		assertEquals("10", column(worker, "session_error_rates", 6, id).get(0));
		assertEquals(List.of("WORKER"), column(worker, "session_coder_name", 1, id));
	}

	@Test
	void boundariesRegroupTheBatchIntoChildren() throws Exception {
		int[] pv = volume("Bounds");
		// All three pages start in the single child created for the first page.
		int[] p = batch(pv[1], "Unitize", "D", "", "");
		assertEquals("" + p[3], open(worker, pv[0], "Unitize"));
		String children = "SELECT COUNT(DISTINCT child_id) FROM page WHERE batch_id = ";
		String childOf = "SELECT child_id FROM page WHERE page_id = ";
		String start = select(childOf, p[0]);
		assertEquals("ok", run(worker, () -> new TaskSendPageBoundary(p[1], "D")));
		assertEquals("ok", run(worker, () -> new TaskSendPageBoundary(p[2], "C")));
		// Flagging the second and third pages with "D" and "C" splits the batch into three
		// children, and the first page keeps its original child.
		assertEquals("3", select(children, p[3]));
		assertEquals(start, select(childOf, p[0]));
		assertNotEquals(select(childOf, p[1]), select(childOf, p[2]));
		// Clearing the second page's flag merges it back into the first page's child, and the
		// child row left empty is deleted, leaving two.
		assertEquals("ok", run(worker, () -> new TaskSendPageBoundary(p[1], "")));
		assertEquals("2", select(children, p[3]));
		assertEquals(start, select(childOf, p[1]));
		assertEquals("2", select("SELECT COUNT(*) FROM child WHERE batch_id = ", p[3]));
		assertEquals("The first page of a batch always starts a document", run(worker, () -> new TaskSendPageBoundary(p[0], "C")));
		// OTHER has no open batch containing the page, so the change is refused.
		assertEquals("The page is not in the open batch", run(other, () -> new TaskSendPageBoundary(p[1], "D")));
	}

	@Test
	void pageIssuesAreAddedMovedAndDeletedInSequence() throws Exception {
		int page = batch(volume("Issues")[1], "Unitize", "D")[0];
		for (String text : new String[] { "A", "B", "C" }) {
			// Three issues are added with 0 in the position argument, then moved and replaced by
			// index. The final order C, A2, B is the one the server keeps.
			run(worker, () -> new TaskSendPageIssue(page, 0, text));
		}
		run(worker, () -> new TaskSendPageIssue(page, 3, -1));
		run(worker, () -> new TaskSendPageIssue(page, 1, 1));
		run(worker, () -> new TaskSendPageIssue(page, 2, "A2"));
		assertEquals(List.of("C", "A2", "B"), column(worker, "pageissue select", 1, "" + page));
		// An empty text deletes the issue at that index, and the remaining issues are renumbered
		// from 1.
		run(worker, () -> new TaskSendPageIssue(page, 1, ""));
		assertEquals(List.of("A2", "B"), column(worker, "pageissue select", 1, "" + page));
		assertEquals(List.of("1", "2"), column(worker, "pageissue select", 2, "" + page));
	}

	static void click(Object owner, String button) throws Exception {
		AbstractButton field = (AbstractButton) field(owner, button);
		// invokeLater does not wait for the click, so a button that opens a modal dialog cannot
		// block the test. Callers wait through window or waitFor instead.
		SwingUtilities.invokeLater(() -> field.doClick());
	}

	/** Shows the activity window, presses its button and opens the named row of the selection
	 *  dialog; returns the viewer.
	 */
	static SplitPaneViewer openViewer(ActivitySelectionFrame[] frame, String button, String name) throws Exception {
		// The one-slot array lets the lambda on the event thread hand the new frame back to the
		// caller.
		SwingUtilities.invokeAndWait(() -> (frame[0] = new ActivitySelectionFrame(null)).setVisible(true));
		click(frame[0], button);
		ProjectSelectionDialog dialog = window(ProjectSelectionDialog.class);
		JTable table = (JTable) field(dialog, "projectTable");
		waitFor(() -> table.getRowCount() > 0);
		int row = -1;
		while (!name.equals(table.getValueAt(++row, 0)));
		final int selected = row;
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(selected, selected));
		click(dialog, "okButton");
		return window(SplitPaneViewer.class);
	}

	@Test
	void aBatchIsWorkedFromTheActivityWindowToItsStatistics() throws Exception {
		int[] pv = volume("Viewer");
		int[] p = batch(pv[1], "Unitize", "D", "", "D");
		File image = File.createTempFile("page", ".png");
		ImageIO.write(new BufferedImage(20, 30, BufferedImage.TYPE_BYTE_BINARY), "png", image);
		try (Connection con = TestServer.database()) {
			// Only the third page gets a readable image, so the viewer can show an icon once it
			// moves there.
			con.createStatement().executeUpdate("UPDATE page SET path = '" + image + "' WHERE page_id = " + p[2]);
		}
		// The Swing client works through the global connections, so the whole session runs as
		// OTHER.
		Global.theServerConnection = TestServer.login("OTHER", "password");
		Global.theImageConnection = TestServer.login("OTHER", "password");
		ActivitySelectionFrame[] frame = new ActivitySelectionFrame[1];
		SplitPaneViewer viewer = openViewer(frame, "unitizeButton", "Viewer");
		JLabel bates = (JLabel) field(viewer, "batesLabel");
		// The viewer opens on the batch's first page, W(seq-2).
		waitFor(() -> ("Bates: W" + (seq - 2)).equals(bates.getText()));
		// The ninth component of the move panel jumps from the first page to the third, the first
		// page of the second document.
		JButton forward = (JButton) ((java.awt.Container) field(viewer, "movePanel")).getComponent(8);
		SwingUtilities.invokeLater(() -> forward.doClick());
		waitFor(() -> ("Bates: W" + seq).equals(bates.getText()));
		assertEquals("Document: 2", ((JLabel) field(viewer, "documentLabel")).getText());
		assertNotNull(((JLabel) field(viewer, "imageLabel")).getIcon());
		click(viewer, "closeButton");

		StatisticsDialog statistics = window(StatisticsDialog.class);
		JTable table = (JTable) field(statistics, "table");
		// Closing the batch shows statistics before the activity window returns.
		waitFor(() -> table.getRowCount() == 2);
		assertEquals("OTHER", table.getValueAt(0, 0));
		assertEquals("3", table.getValueAt(1, 2));
		click(statistics, "okButton");
		waitFor(() -> frame[0].isVisible() && !viewer.isDisplayable());
		// Pressing OK finishes the close, so the batch has moved on to UQC.
		assertEquals("UQC", select("SELECT status FROM batch WHERE batch_id = ", p[3]));
		SwingUtilities.invokeAndWait(() -> frame[0].dispose());
	}

}
