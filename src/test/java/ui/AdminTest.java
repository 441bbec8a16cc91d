package ui;

import static org.junit.jupiter.api.Assertions.*;
import static server.TestServer.field;
import static server.TestServer.insert;
import static server.TestServer.waitFor;
import static ui.WorkTest.*;

import client.Global;
import client.ServerConnection;
import client.TaskCreateCodingBatches;
import client.TaskSendProjectfields;

import common.ProjectfieldsData;
import common.msg.MD5;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.TestServer;

class AdminTest {

	static ServerConnection admin;

	@BeforeAll
	static void login() throws Exception {
		WorkTest.users();
		admin = TestServer.login("ADMIN", "ADMIN");
	}

	@Test
	void codingBatchesTakeTheVolumesUCompleteDocumentsInPageOrder() throws Exception {
		int[] pv = volume("Batching");
		int[] first = batch(pv[1], "UComplete", "D", "", "D", "D");
		int[] second = batch(pv[1], "UComplete", "C", "D");
		batch(pv[1], "UQC", "D");
		assertEquals(2, run(admin, () -> new TaskCreateCodingBatches(pv[1], 3)));
		String batchOf = "SELECT CONCAT(b.batch_number, ' ', b.status) FROM page p JOIN batch b ON b.batch_id = p.batch_id WHERE p.page_id = ";
		for (int page : new int[] { first[0], first[1], first[2], first[3], second[0] }) {
			assertEquals("2 Coding", select(batchOf, page));
		}
		assertEquals("3 Coding", select(batchOf, second[1]));
		assertEquals("3 Coding", select("SELECT CONCAT(b.batch_number, ' ', b.status) FROM child c JOIN page p ON p.child_id = c.child_id"
			+ " JOIN batch b ON b.batch_id = c.batch_id WHERE p.page_id = ", second[1]));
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
		data.projectfields_id = Integer.parseInt(select("SELECT projectfields_id FROM projectfields WHERE project_id = ", pv[0]));
		data.field_name = "Writer";
		data.field_type = "text";
		assertEquals("ok", run(admin, () -> new TaskSendProjectfields(data)));
		assertEquals("Writer text 2", select("SELECT CONCAT(field_name, ' ', field_type, ' ', field_level) FROM projectfields"
			+ " WHERE projectfields_id = ", data.projectfields_id));
		try (Connection con = TestServer.database()) {
			insert(con, "INSERT INTO value (child_id, projectfields_id, value) VALUES (0, ?, 'x')", data.projectfields_id);
		}
		data.field_type = "";
		assertEquals("The field holds 1 values", run(admin, () -> new TaskSendProjectfields(data)));
		try (Connection con = TestServer.database()) {
			con.createStatement().executeUpdate("DELETE FROM value WHERE projectfields_id = " + data.projectfields_id);
		}
		assertEquals("ok", run(admin, () -> new TaskSendProjectfields(data)));
		assertEquals("0", select("SELECT COUNT(*) FROM projectfields WHERE project_id = ", pv[0]));
	}

	@Test
	void theAdminFrameKeepsOnlyTheTabsOfTheUsersPermissions() throws Exception {
		try (Connection con = TestServer.database()) {
			insert(con, "INSERT INTO users (user_name, password, admin, admin_project) VALUES ('MANAGER', ?, 'Yes', 'Yes')",
				MD5.computeDigest("password".toCharArray()));
		}
		Global.theServerConnection = TestServer.login("MANAGER", "password");
		AdminFrame[] frame = new AdminFrame[1];
		SwingUtilities.invokeAndWait(() -> (frame[0] = AdminFrame.getInstance(null)).setVisible(true));
		JTabbedPane tabs = (JTabbedPane) field(frame[0], "tabbedPane");
		waitFor(() -> tabs.getTabCount() == 7);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.add(tabs.getTitleAt(i));
		}
		assertEquals(List.of("Batching", "Project", "Tables", "Sessions", "Prices", "Reports", "Mail"), titles);
		SwingUtilities.invokeAndWait(() -> frame[0].dispose());
	}

}
