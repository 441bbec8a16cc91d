/*
 * Drives the administration features against the shared test server. Coding-batch creation and
 * project-field changes go through client tasks, while the field dialog and the AdminFrame tabs
 * for sessions, team reports, permissions, data import and prices go through Swing. Rows are
 * seeded straight into the database over JDBC and checked back with select. UI work runs on the
 * event thread through invokeAndWait or invokeLater and is read back through reflected private
 * fields. Tests that open frames or dialogs first set Global.theServerConnection to the user whose
 * view is under test.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;
import static server.TestServer.field;
import static server.TestServer.insert;
import static server.TestServer.waitFor;
import static server.TestServer.window;
import static ui.WorkTest.*;

import beans.AddEditProjectfield;
import beans.AddEditUnitprice;

import client.ClientTask;
import client.Global;
import client.ServerConnection;
import client.TaskCreateCodingBatches;
import client.TaskSendProjectfields;

import common.DelimiterData;
import common.ProjectfieldsData;
import common.msg.MD5;

import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.lang.ref.Reference;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import report.ReportDialog;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.TestServer;

class AdminTest {

	/**
	 * Logged in once for the whole class and reused by every test that acts as ADMIN.
	 */
	static ServerConnection admin;

	@BeforeAll
	static void login() throws Exception {
		WorkTest.users();
		admin = TestServer.login("ADMIN", "ADMIN");
	}

	@Test
	void codingBatchesTakeTheVolumesUCompleteDocumentsInPageOrder() throws Exception {
		// pv holds the project id, then the volume id; batch returns one page id per flag followed
		// by the batch id, so first[4] and second[2] are batch ids.
		int[] pv = volume("Batching");
		int[] first = batch(pv[1], "UComplete", "D", "", "D", "D");
		int[] second = batch(pv[1], "UComplete", "C", "D");
		batch(pv[1], "UQC", "D");
		// The two UComplete batches yield two new batches and the UQC batch is not taken. The
		// expected result is first's four pages plus second's first page in batch 2, and second's
		// last page alone in batch 3.
		assertEquals(2, run(admin, () -> new TaskCreateCodingBatches(pv[1], 3)));
		String batchOf = "SELECT CONCAT(b.batch_number, ' ', b.status) FROM page p JOIN batch b ON b.batch_id = p.batch_id WHERE p.page_id = ";
		for (int page : new int[] { first[0], first[1], first[2], first[3], second[0] }) {
			assertEquals("2 Coding", select(batchOf, page));
		}
		assertEquals("3 Coding", select(batchOf, second[1]));
		// The page's child row must move into the same batch as the page.
		assertEquals("3 Coding", select("SELECT CONCAT(b.batch_number, ' ', b.status) FROM child c JOIN page p ON p.child_id = c.child_id"
			+ " JOIN batch b ON b.batch_id = c.batch_id WHERE p.page_id = ", second[1]));
		// A second run finds no UComplete documents left and creates none.
		assertEquals(0, run(admin, () -> new TaskCreateCodingBatches(pv[1], 3)));
	}

	@Test
	void aProjectFieldIsAddedChangedAndNotDeletedWhileItHoldsValues() throws Exception {
		int[] pv = volume("Fielded");
		ProjectfieldsData data = new ProjectfieldsData();
		data.project_id = pv[0];
		data.field_name = "Author";
		data.field_type = "name";
		data.field_level = 2;
		data.sequence = 1;
		assertEquals("ok", run(admin, () -> new TaskSendProjectfields(data)));
		// With the id set, the next send changes the stored row instead of adding another.
		data.projectfields_id = Integer.parseInt(select("SELECT projectfields_id FROM projectfields WHERE project_id = ", pv[0]));
		data.field_name = "Writer";
		data.field_type = "text";
		assertEquals("ok", run(admin, () -> new TaskSendProjectfields(data)));
		assertEquals("Writer text 2", select("SELECT CONCAT(field_name, ' ', field_type, ' ', field_level) FROM projectfields"
			+ " WHERE projectfields_id = ", data.projectfields_id));
		try (Connection con = TestServer.database()) {
			// Any value row that points at the field is enough for the count; child 0 is never
			// looked up here.
			insert(con, "INSERT INTO value (child_id, projectfields_id, value) VALUES (0, ?, 'x')", data.projectfields_id);
		}
		// An empty field type asks for the field to be deleted, which is refused while value rows
		// remain.
		data.field_type = "";
		assertEquals("The field holds 1 values", run(admin, () -> new TaskSendProjectfields(data)));
		try (Connection con = TestServer.database()) {
			con.createStatement().executeUpdate("DELETE FROM value WHERE projectfields_id = " + data.projectfields_id);
		}
		// Once the value is gone the delete goes through, and the project has no fields left.
		assertEquals("ok", run(admin, () -> new TaskSendProjectfields(data)));
		assertEquals("0", select("SELECT COUNT(*) FROM projectfields WHERE project_id = ", pv[0]));
	}

	@Test
	void editFieldShowsAndKeepsTheFieldsTable() throws Exception {
		int[] pv = volume("Tabled");
		ProjectfieldsData data = new ProjectfieldsData();
		try (Connection con = TestServer.database()) {
			// insert returns the generated key, so the new tablespec id can be linked from the
			// projectfields row.
			data.tablespec_id = insert(con, "INSERT INTO tablespec (table_name, table_type) VALUES ('AUTHORS', 'name')");
			data.projectfields_id = insert(con, "INSERT INTO projectfields (project_id, field_name, field_type, sequence, field_level,"
				+ " tablespec_id) VALUES (?, 'Author', 'name', 1, 2, ?)", pv[0], data.tablespec_id);
		}
		data.project_id = pv[0];
		data.field_name = "Author";
		data.field_type = "name";
		data.field_level = 2;
		data.sequence = 1;
		Global.theServerConnection = admin;
		// invokeLater rather than invokeAndWait, so the test thread goes on to find the dialog
		// with window() even if setVisible does not return until the dialog closes.
		SwingUtilities.invokeLater(() -> new AddEditProjectfield(null, data).setVisible(true));
		AddEditProjectfield dialog = window(AddEditProjectfield.class);
		// The dialog must preselect the table named by the field's tablespec_id.
		assertEquals("AUTHORS", ((JComboBox) field(dialog, "tableCombo")).getSelectedItem());
		click(dialog, "okButton");
		waitFor(() -> !dialog.isVisible());
		// Pressing OK without changes must leave the stored table link as it was.
		assertEquals("" + data.tablespec_id, select("SELECT tablespec_id FROM projectfields WHERE projectfields_id = ", data.projectfields_id));
	}

	/** A new admin frame for Global.theServerConnection's user, shown (the program has one). */
	static AdminFrame adminFrame() throws Exception {
		// The frame is kept in a private static instance field; clearing it makes getInstance
		// build a fresh frame for the current connection instead of returning one left from an
		// earlier test.
		Field instance = AdminFrame.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		AdminFrame[] frame = new AdminFrame[1];
		// The frame is built and shown on the event thread; the one-element array carries it out
		// of the lambda.
		SwingUtilities.invokeAndWait(() -> (frame[0] = AdminFrame.getInstance(null)).setVisible(true));
		return frame[0];
	}

	/** Selects the frame's tab and returns its page. */
	static AbstractPage tab(AdminFrame frame, String title) throws Exception {
		JTabbedPane tabs = (JTabbedPane) field(frame, "tabbedPane");
		// Tabs can be added after the frame appears, so the title is awaited before it is
		// selected.
		waitFor(() -> tabs.indexOfTab(title) >= 0);
		SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfTab(title)));
		return (AbstractPage) tabs.getSelectedComponent();
	}

	@Test
	void theSessionsTabListsWhoIsLoggedInWithTheirActivityAndBatch() throws Exception {
		try (Connection con = TestServer.database()) {
			String user = "INSERT INTO users (user_name, password, unitize) VALUES (?, ?, 'Yes')";
			insert(con, user, "SEATED", MD5.computeDigest("password".toCharArray()));
			insert(con, user, "IDLE", MD5.computeDigest("password".toCharArray()));
		}
		ServerConnection seated = TestServer.login("SEATED", "password");
		ServerConnection idle = TestServer.login("IDLE", "password");
		int[] pv = volume("Seats");
		int[] pages = batch(pv[1], "Unitize", "D");
		// open returns the opened batch id as text; it is pages[1] here because the batch has one
		// flag.
		assertEquals("" + pages[1], open(seated, pv[0], "Unitize"));
		Global.theServerConnection = admin;
		AdminFrame frame = adminFrame();
		JTable table = (JTable) field(tab(frame, "Sessions"), "sessionTable");
		List<String> rows = new ArrayList<String>();
		// Rows are rebuilt on each poll from columns 0 and 2 to 5, joined by single spaces. IDLE,
		// logged in with nothing open, reads as IDLE followed by four spaces for its four empty
		// cells.
		waitFor(() -> {
			rows.clear();
			for (int i = 0; i < table.getRowCount(); i++) {
				rows.add(table.getValueAt(i, 0) + " " + table.getValueAt(i, 2) + " " + table.getValueAt(i, 3) + " "
					+ table.getValueAt(i, 4) + " " + table.getValueAt(i, 5));
			}
			return rows.contains("IDLE    ");
		});
		// Checked once IDLE has appeared: the seated user's row must read Seats, V, 1 and Unitize.
		assertTrue(rows.contains("SEATED Seats V 1 Unitize"), rows.toString());
		Reference.reachabilityFence(seated); // a collected connection's socket closes, which ends its session
		Reference.reachabilityFence(idle);
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	@Test
	void aTeamLeaderGeneratesAReportForTheTeamsProject() throws Exception {
		int[] pv = volume("Teamwork");
		// A second project that no row links to the leader's team; the report combo must leave it
		// out.
		volume("Elsewhere");
		int[] pages = batch(pv[1], "Coding", "D");
		try (Connection con = TestServer.database()) {
			int team = insert(con, "INSERT INTO teams (team_name) VALUES ('Leads')");
			String user = "INSERT INTO users (user_name, password, teams_id, team_leader) VALUES (?, ?, ?, 'Yes')";
			int leader = insert(con, user, "LEADER", MD5.computeDigest("password".toCharArray()), team);
			// This batchhistory row is the only link between the leader and a project, so Teamwork
			// is expected as the only choice.
			insert(con, "INSERT INTO batchhistory (batch_id, users_id, status, start_time) VALUES (?, ?, 'Coding', NOW())", pages[1], leader);
		}
		Global.theServerConnection = TestServer.login("LEADER", "password");
		AdminFrame frame = adminFrame();
		ReportPage page = (ReportPage) tab(frame, "Reports");
		waitFor(() -> page.getProjectCombo().getItemCount() > 0);
		assertEquals(1, page.getProjectCombo().getItemCount());
		assertEquals("Teamwork", page.getProjectCombo().getItemAt(0));
		JRadioButton batches = (JRadioButton) field(page, "batchReportButton");
		// All three actions run in one event-thread turn, so generation sees the batch report
		// option and the selected project together.
		SwingUtilities.invokeAndWait(() -> {
			batches.doClick();
			page.getProjectCombo().setSelectedIndex(0);
			page.getGenerateButton().doClick();
		});
		// The report opens in its own dialog, and its first row must read V, 1, Coding and LEADER.
		ReportDialog dialog = window(ReportDialog.class);
		JTable table = (JTable) field(dialog, "table");
		assertEquals("V 1 Coding LEADER", table.getValueAt(0, 0) + " " + table.getValueAt(0, 1) + " " + table.getValueAt(0, 2)
			+ " " + table.getValueAt(0, 3));
		SwingUtilities.invokeAndWait(() -> {
			dialog.dispose();
			frame.dispose();
		});
	}

	@Test
	void theAdminFrameKeepsOnlyTheTabsOfTheUsersPermissions() throws Exception {
		try (Connection con = TestServer.database()) {
			// MANAGER gets the admin and admin_project flags; the frame must then show exactly the
			// seven tabs checked below, in that order.
			insert(con, "INSERT INTO users (user_name, password, admin, admin_project) VALUES ('MANAGER', ?, 'Yes', 'Yes')",
				MD5.computeDigest("password".toCharArray()));
		}
		Global.theServerConnection = TestServer.login("MANAGER", "password");
		AdminFrame[] frame = { adminFrame() };
		JTabbedPane tabs = (JTabbedPane) field(frame[0], "tabbedPane");
		// Waits for the count to reach seven instead of reading titles while tabs are still being
		// added.
		waitFor(() -> tabs.getTabCount() == 7);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.add(tabs.getTitleAt(i));
		}
		assertEquals(List.of("Batching", "Project", "Tables", "Sessions", "Prices", "Reports", "Mail"), titles);
		SwingUtilities.invokeAndWait(() -> frame[0].dispose());
	}

	@Test
	void importDataSendsOnePopulateAtATimeAndAClosedDelimiterDialogKeepsNothing() throws Exception {
		Global.theServerConnection = admin;
		AdminFrame frame = adminFrame();
		AbstractPage page = tab(frame, "Import Data");
		JComboBox project = (JComboBox) field(page, "projectCombo");
		JComboBox volume = (JComboBox) field(page, "volumeCombo");
		JTextArea file = (JTextArea) field(page, "dataFilename");
		AbstractButton populate = (AbstractButton) field(page, "populateButton");
		CountDownLatch gate = new CountDownLatch(1); // holds the task queue while the populate waits
		// This task blocks in run until the gate opens, so every task enqueued after it, the
		// populate included, stays queued; an interrupt ends the wait early.
		new ClientTask() {
			public void run() {
				try {
					gate.await();
				} catch (InterruptedException e) {
				}
			}
		}.enqueue();
		// The click and the later file change happen in one event-thread turn while the queue is
		// held, so the button state read next reflects a populate that is still pending.
		SwingUtilities.invokeAndWait(() -> {
			project.getEditor().setItem("Nowhere");
			volume.getEditor().setItem("V");
			file.setText("none.txt");
			populate.doClick();
			file.setText("other.txt");
		});
		// Read before the gate opens, while the populate is still queued; the gate is opened
		// before the assertion so a failure does not leave the queue blocked for later tests.
		boolean disabled = !populate.isEnabled();
		gate.countDown();
		assertTrue(disabled);
		// The populate ends in a message dialog titled Confirmation, and only after that dialog is
		// closed does the button come back.
		JDialog message = window(JDialog.class);
		assertEquals("Confirmation", message.getTitle());
		SwingUtilities.invokeAndWait(() -> message.dispose());
		waitFor(() -> populate.isEnabled());

		DelimiterData set = new DelimiterData();
		set.delimiter_set_name = "";
		DelimiterDialog dialog = new DelimiterDialog(null, set);
		// Closing through the window's close event, not a button, must leave the dialog with no
		// data.
		SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
		assertNull(dialog.getData());
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	@Test
	void pricesEditOnlyTheSelectedRow() throws Exception {
		volume("Pricing");
		Global.theServerConnection = admin;
		AdminFrame frame = adminFrame();
		AbstractPage page = tab(frame, "Prices");
		JComboBox projects = (JComboBox) field(page, "projectCombo");
		JTable table = (JTable) field(page, "unitpriceTable");
		AbstractButton edit = (AbstractButton) field(page, "editButton");
		waitFor(() -> projects.getItemCount() > 0);
		SwingUtilities.invokeAndWait(() -> projects.setSelectedItem("Pricing"));
		waitFor(() -> table.getRowCount() > 0);
		// A single click at (5, 5) with no modifiers, which lands in the first row.
		MouseEvent click = new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false);
		SwingUtilities.invokeAndWait(() -> table.dispatchEvent(click)); // as a ctrl-click that clears the row
		// With no row selected, the edit button stays disabled.
		assertFalse(edit.isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(0, 0);
			table.dispatchEvent(click);
		});
		// Edit opens for the one row selected just above.
		click(page, "editButton");
		AddEditUnitprice dialog = window(AddEditUnitprice.class);
		click(dialog, "cancelButton");
		waitFor(() -> !dialog.isVisible());
		// Read on the event thread, so the events queued by the cancel have run; after a cancel,
		// edit must be disabled again.
		SwingUtilities.invokeAndWait(() -> assertFalse(edit.isEnabled()));
		SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

}
