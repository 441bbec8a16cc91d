package ui;

import static org.junit.jupiter.api.Assertions.*;
import static server.TestServer.field;
import static server.TestServer.waitFor;
import static server.TestServer.window;

import beans.ComposeDialog;

import client.ClientTask;
import client.Global;
import client.ServerConnection;
import client.Sql;
import client.TaskDeleteMailsent;
import client.TaskSendMail;

import common.msg.MD5;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import model.MailreceivedManagedModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.TestServer;

class MailTest {

	/** first is the test's view of FIRST's mail; the mail panel has a connection of its own. */
	static ServerConnection sender, first, second;

	@BeforeAll
	static void users() throws Exception {
		TestServer.start();
		try (Connection con = TestServer.database()) {
			PreparedStatement ps = con.prepareStatement("INSERT INTO users (user_name, password) VALUES (?, ?)");
			for (String name : new String[] { "SENDER", "FIRST", "SECOND", "BELL" }) {
				ps.setString(1, name);
				ps.setString(2, MD5.computeDigest("password".toCharArray()));
				ps.executeUpdate();
			}
		}
		sender = TestServer.login("SENDER", "password");
		first = TestServer.login("FIRST", "password");
		second = TestServer.login("SECOND", "password");
	}

	/** Runs the task now on the given user's connection. */
	static Object run(ServerConnection scon, java.util.function.Supplier<ClientTask> make) throws Exception {
		ServerConnection current = Global.theServerConnection;
		Global.theServerConnection = scon;
		ClientTask task = make.get();
		Global.theServerConnection = current;
		task.run();
		return task.getResult();
	}

	/** The user's list: column 2 of each row of the named mail query. */
	static List<String> list(ServerConnection scon, String name, int column) throws Exception {
		ResultSet rs = Sql.executeQuery(scon, name, null, false);
		List<String> values = new ArrayList<String>();
		while (rs.next()) {
			values.add(rs.getString(column));
		}
		return values;
	}

	@Test
	void mailGoesToEveryRecipientAndIsReadRepliedAndDeletedThroughTheMailPanel() throws Exception {
		assertEquals("Unknown recipient: nobody",
			run(sender, () -> new TaskSendMail("FIRST; nobody; SECOND", "Lost", "text")));
		assertTrue(list(sender, "MailPanel.mailsent", 3).isEmpty());
		assertEquals("ok", run(sender, () -> new TaskSendMail("first;SECOND ", "Batch 7", "Please look.")));
		assertEquals(List.of("FIRST; SECOND"), list(sender, "MailPanel.mailsent", 2));
		assertEquals(List.of("Unread"), list(second, "MailPanel.mailreceived", 2));

		Global.theServerConnection = TestServer.login("FIRST", "password");
		final MailPanel[] panel = new MailPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = MailPanel.getInstance());
		TestServer.drainTasks();
		MailreceivedManagedModel received = MailreceivedManagedModel.getInstance();
		assertEquals(1, received.getRowCount());
		assertEquals("Unread", received.getValueAt(0, 0));
		assertEquals("SENDER", received.getValueAt(0, 1));

		JTable table = (JTable) field(panel[0], "mailreceivedTable");
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		waitFor(() -> list(first, "MailPanel.mailreceived", 2).equals(List.of("Read")));
		assertEquals("Read", received.getValueAt(0, 0));

		JButton reply = (JButton) field(panel[0], "replyButton");
		SwingUtilities.invokeLater(() -> reply.doClick());
		ComposeDialog compose = window(ComposeDialog.class);
		JButton send = (JButton) field(compose, "sendButton");
		SwingUtilities.invokeAndWait(() -> send.doClick());
		waitFor(() -> list(first, "MailPanel.mailreceived", 2).equals(List.of("Replied")));
		assertTrue(compose.getStatus());
		assertEquals(List.of("Re: Batch 7"), list(sender, "MailPanel.mailreceived", 4));

		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		JButton delete = (JButton) field(panel[0], "deleteButton");
		SwingUtilities.invokeAndWait(() -> delete.doClick());
		waitFor(() -> received.getRowCount() == 0);
		assertTrue(list(first, "MailPanel.mailreceived", 2).isEmpty());
		assertEquals(List.of("Unread"), list(second, "MailPanel.mailreceived", 2));

		ResultSet rs = Sql.executeQuery(sender, "MailPanel.mailsent", null, false);
		rs.next();
		final String id = rs.getString(1);
		assertEquals("ok", run(sender, () -> new TaskDeleteMailsent(Map.of(id, "Deleted"))));
		assertTrue(list(sender, "MailPanel.mailsent", 2).isEmpty());
		assertEquals(List.of("Unread"), list(second, "MailPanel.mailreceived", 2));
	}

	@Test
	void controlCharactersAreLeftOutAndTheConnectionServesOn() throws Exception {
		assertEquals("ok", run(second, () -> new TaskSendMail("BELL", "Bell", "bell\u0007 char\tend\r\n")));
		ResultSet rs = Sql.executeQuery(second, "MailPanel.mailsent", null, false);
		rs.next();
		rs = Sql.executeQuery(second, "Mailsent get text", new String[] { rs.getString(1) }, false);
		rs.next();
		assertEquals("bell char\tend\r\n", rs.getString(3));
	}

}
