/*
 * Holds the shared admin connection and the helpers that the price and table tests reuse: run
 * builds a task and runs it on the calling thread, and the user, row and id helpers build and read
 * users. The tests cover the add dialog, editing and deleting users with unique names, and team
 * changes that leave members without a team.
 */
package beans;

import static org.junit.jupiter.api.Assertions.*;
import static server.TestServer.field;

import client.ClientTask;
import client.Global;
import client.ServerConnection;
import client.Sql;
import client.TaskExecuteUpdate;
import client.TaskSendUsersData;

import common.UsersData;
import common.msg.MD5;

import java.awt.Window;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.TestServer;

class UsersTest {

	/**
	 * Set once by login and reused by every test class that calls UsersTest.login.
	 */
	static ServerConnection admin;

	@BeforeAll
	static void login() throws Exception {
		admin = TestServer.login("ADMIN", "ADMIN");
	}

	static Object run(Supplier<ClientTask> make) throws Exception {
		// The global connection is set before the task is built, so building and running both use
		// admin.
		Global.theServerConnection = admin;
		ClientTask task = make.get();
		// The task runs right here on the calling thread, not through the queue, so its result is
		// ready as soon as run returns.
		task.run();
		return task.getResult();
	}

	static UsersData user(int id, String name, String password) {
		UsersData data = new UsersData();
		data.users_id = id;
		data.user_name = name;
		// An empty password sends no digest; the edit test shows the old password still works
		// after such a send.
		data.password = password.length() == 0 ? "" : MD5.computeDigest(password.toCharArray());
		data.first_name = "Ann";
		data.last_name = "Lee";
		data.unitize = data.uqc = data.coding = data.codingqc = data.team_leader = data.admin = "No";
		data.admin_users = data.admin_project = data.admin_edit = data.admin_import = data.admin_export = "No";
		data.qa = "Yes";
		return data;
	}

	/** The row of the named query whose first column is the id, without the id. */
	static List<String> row(String query, String id) throws Exception {
		ResultSet rs = Sql.executeQuery(admin, query, null, false);
		while (rs.next()) {
			// id must not be null; the first matching row wins, and null is returned when none
			// matches.
			if (id.equals(rs.getString(1))) {
				List<String> row = new ArrayList<String>();
				for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
					row.add(rs.getString(i));
				}
				return row;
			}
		}
		return null;
	}

	static String id(String userName) throws Exception {
		ResultSet rs = Sql.executeQuery(admin, "UserAdminPage.usersTable", null, false);
		while (rs.next()) {
			if (userName.equals(rs.getString(2))) {
				return rs.getString(1);
			}
		}
		return null;
	}

	static boolean logsIn(String user, String password) {
		try {
			TestServer.login(user, password);
			return true;
		} catch (Exception e) {
			// Any exception counts as a refused login.
			return false;
		}
	}

	@Test
	void aUserAddedInTheDialogLogsIn() throws Exception {
		Global.theServerConnection = admin;
		AddEditUsers[] dialog = new AddEditUsers[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new AddEditUsers(null, 0));
		JButton ok = (JButton) field(dialog[0], "okButton");
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JTextField) field(dialog[0], "userNameField")).setText("newbie");
				((JCheckBox[]) field(dialog[0], "permissionBoxes"))[2].setSelected(true);
				ok.doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The first OK without a password is refused with this status and saves nothing.
		assertEquals("A new user needs a password", ((JLabel) field(dialog[0], "statusLabel")).getText());
		SwingUtilities.invokeAndWait(() -> {
			try {
				((JTextField) field(dialog[0], "passwordField")).setText("secret12");
				ok.doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// The save is queued, so the queue is drained before logging in.
		TestServer.drainTasks();
		// The name was typed as "newbie" and logs in as NEWBIE.
		ServerConnection newbie = TestServer.login("NEWBIE", "secret12");
		assertTrue(newbie.getPermissionCoding());
		assertFalse(newbie.getPermissionQa());
	}

	@Test
	void usersAreEditedDeletedAndKeepTheirNamesUnique() throws Exception {
		assertEquals("ok", run(() -> new TaskSendUsersData(user(0, "EDITME", "first123"))));
		String id = id("EDITME");
		UsersData edit = user(Integer.parseInt(id), "EDITME", "");
		edit.last_name = "Park";
		assertEquals("ok", run(() -> new TaskSendUsersData(edit)));
		assertTrue(logsIn("EDITME", "first123"));
		// The first and last names come back as one column, and the final empty column is the
		// team.
		assertEquals(Arrays.asList("EDITME", "Ann Park", "No", "No", "No", "No", "Yes", "No", "No", ""),
			row("UserAdminPage.usersTable", id));
		assertEquals("ok", run(() -> new TaskSendUsersData(user(Integer.parseInt(id), "EDITME", "second12"))));
		assertTrue(logsIn("EDITME", "second12"));
		assertFalse(logsIn("EDITME", "first123"));

		// A taken name is refused, and TaskSendUsersData says so in a dialog.
		Object[] result = new Object[1];
		// The send runs on its own thread because it shows an Error dialog. The loop checks every
		// 25 ms, for up to 5 s, and disposes that dialog so the send can return.
		Thread sender = new Thread(() -> {
			try {
				// The lower-case name counts as taken by EDITME.
				result[0] = run(() -> new TaskSendUsersData(user(0, "editme", "third123")));
			} catch (Exception e) {
				result[0] = e;
			}
		});
		sender.start();
		for (int i = 0; i < 200 && sender.isAlive(); i++) {
			Thread.sleep(25);
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && "Error".equals(((JDialog) window).getTitle()) && window.isVisible()) {
					SwingUtilities.invokeAndWait(() -> window.dispose());
				}
			}
		}
		sender.join();
		assertEquals("duplicate", result[0]);

		UsersData delete = new UsersData();
		// Only the id and the name are set, which deletes the user.
		delete.users_id = Integer.parseInt(id);
		delete.user_name = "EDITME";
		assertEquals("ok", run(() -> new TaskSendUsersData(delete)));
		assertNull(id("EDITME"));
	}

	@Test
	void teamsAreAddedRenamedAndDeletedLeavingTheirUsersWithoutTeam() throws Exception {
		assertEquals(1, run(() -> new TaskExecuteUpdate("TeamAdminPage.add", "Green", "Green")));
		// Adding Green a second time gives 0, the result TeamAdminPage treats as a taken name.
		assertEquals(0, run(() -> new TaskExecuteUpdate("TeamAdminPage.add", "Green", "Green")));
		assertEquals(1, run(() -> new TaskExecuteUpdate("TeamAdminPage.add", "Teal", "Teal")));
		ResultSet rs = Sql.executeQuery(admin, "ReportPage.teamCombo", null, false);
		String team = null;
		while (rs.next()) {
			team = "Green".equals(rs.getString(2)) ? rs.getString(1) : team;
		}
		UsersData member = user(0, "MEMBER", "member12");
		member.teams_id = Integer.parseInt(team);
		run(() -> new TaskSendUsersData(member));
		assertEquals(Arrays.asList("Green", "1"), row("TeamAdminPage.teams", team));
		final String id = team;
		// Renaming Green to the taken name Teal gives 0; renaming it to the free name Emerald
		// gives 1.
		assertEquals(0, run(() -> new TaskExecuteUpdate("TeamAdminPage.rename", new String[] { "Teal", id, "Teal", id })));
		assertEquals(1, run(() -> new TaskExecuteUpdate("TeamAdminPage.rename", new String[] { "Emerald", id, "Emerald", id })));
		// Index 9 of the row is the team column, which now reads Emerald.
		assertEquals("Emerald", row("UserAdminPage.usersTable", id("MEMBER")).get(9));
		assertEquals(2, run(() -> new TaskExecuteUpdate("TeamAdminPage.delete", id)));
		assertNull(row("TeamAdminPage.teams", team));
		ResultSet user = Sql.executeQuery(admin, "AddEditUsers.user", new String[] { id("MEMBER") }, false);
		user.next();
		// Column 4 of the user is the team id, reset to 0 once the team is deleted.
		assertEquals("0", user.getString(4));
	}

}
