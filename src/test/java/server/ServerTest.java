/*
 * Exercises the server through ServerConnection, either with raw messages built by send() or with
 * named queries through Sql. Results are checked against rows written or read directly through
 * TestServer.database. send() writes one element with attribute pairs, closes the message and
 * reads exactly one reply. Passwords in logins and in the users table are MD5 digests made by
 * md5().
 */
package server;

import static org.junit.jupiter.api.Assertions.*;
import static server.TestServer.insert;

import client.ServerConnection;
import client.Sql;
import common.msg.MD5;
import common.msg.MessageWriter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ServerTest {

	@BeforeAll
	static void start() throws Exception {
		TestServer.start();
	}

	static String md5(String s) {
		return MD5.computeDigest(s.toCharArray());
	}

	/**
	 * attributes must alternate name and value, so its length must be even.
	 */
	static Element send(ServerConnection scon, String name, String... attributes) throws IOException {
		MessageWriter writer = scon.startMessage(name);
		for (int i = 0; i < attributes.length; i += 2) {
			writer.writeAttribute(attributes[i], attributes[i + 1]);
		}
		writer.endElement();
		writer.close();
		return scon.receiveMessage();
	}

	static int sessionCount(int usersId) throws Exception {
		try (Connection con = TestServer.database()) {
			// Counts the session rows that belong to one user id.
			ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM sessions WHERE users_id = " + usersId);
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void loginChecksPasswordAndChangesIt() throws Exception {
		ServerConnection admin = TestServer.login("ADMIN", "ADMIN");
		assertTrue(admin.getPermissionAdmin() && admin.getPermissionAdminExport() && admin.getPermissionQa());
		// Server and test run in one JVM, so the reported zone must match the local default.
		assertEquals(TimeZone.getDefault().getID(), admin.getTimeZoneID());

		try (Connection con = TestServer.database()) {
			insert(con, "INSERT INTO users (user_name, password, coding) VALUES ('CLERK', ?, 'Yes')", md5("secret01"));
		}
		ServerConnection scon = new ServerConnection("localhost", TestServer.port);
		// A wrong password returns the error text.
		assertEquals("Invalid user name or password", scon.login("CLERK", md5("wrong"), ""));
		// A correct login with a non-empty third argument returns null and sets that password; the
		// second connection shows the old one now fails and the new one works.
		assertNull(scon.login("CLERK", md5("secret01"), md5("secret02")));
		assertTrue(scon.getPermissionCoding());
		// CLERK was inserted with coding 'Yes' only.
		assertFalse(scon.getPermissionAdmin() || scon.getPermissionUnitize() || scon.getPermissionTeamLeader());

		ServerConnection again = new ServerConnection("localhost", TestServer.port);
		assertNotNull(again.login("CLERK", md5("secret01"), ""));
		assertNull(again.login("CLERK", md5("secret02"), ""));
	}

	@Test
	void pingIsServedBeforeLoginAndNothingElse() throws Exception {
		ServerConnection scon = new ServerConnection("localhost", TestServer.port);
		assertEquals("ok", send(scon, "ping").getNodeName());
		// A query before login throws, yet the connection stays usable, as the following ping
		// shows.
		IOException e = assertThrows(IOException.class, () -> Sql.executeQuery(scon, "ReportPage.teamCombo", null, false));
		assertTrue(e.getMessage().contains("not logged in"), e.getMessage());
		assertEquals("ok", send(scon, "ping").getNodeName());
	}

	@Test
	void shutdownEndsOnlyItsConnection() throws Exception {
		ServerConnection first = TestServer.login("ADMIN", "ADMIN");
		ServerConnection second = TestServer.login("ADMIN", "ADMIN");
		int before = sessionCount(1);
		first.shutdown();
		// Polls up to 100 × 20 ms for the session row to go, since its removal may lag behind the
		// call.
		for (int i = 0; i < 100 && sessionCount(1) == before; i++) {
			Thread.sleep(20);
		}
		assertEquals(before - 1, sessionCount(1));
		// The other connection still answers.
		assertEquals("ok", send(second, "ping").getNodeName());
	}

	@Test
	void requestDirectoryListsFilesBeforeSubdirectories() throws Exception {
		File root = new File(Handler_request_directory.DOWNLOAD_ROOT);
		new File(root, "a").mkdirs();
		Files.writeString(new File(root, "z.txt").toPath(), "zz");
		Files.writeString(new File(root, "b.txt").toPath(), "bbb");
		Files.writeString(new File(root, "a/c.txt").toPath(), "c");
		Element directory = send(TestServer.login("ADMIN", "ADMIN"), "request_directory");
		NodeList files = directory.getElementsByTagName("filename");
		String[] names = new String[files.getLength()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((Element) files.item(i)).getAttribute("name");
		}
		// Files in the root come first in name order, then entries under subdirectories.
		assertArrayEquals(new String[] { "b.txt", "z.txt", "a/c.txt" }, names);
		// length is the byte count: "bbb" is 3.
		assertEquals("3", ((Element) files.item(0)).getAttribute("length"));
	}

	@Test
	void requestPageMovesByPageAndDocumentWithinTheVolume() throws Exception {
		int[] p = new int[6];
		try (Connection con = TestServer.database()) {
			int project = insert(con, "INSERT INTO project (project_name) VALUES ('Pages')");
			int volume = insert(con, "INSERT INTO volume (project_id, volume_name) VALUES (?, 'V1')", project);
			int other = insert(con, "INSERT INTO volume (project_id, volume_name) VALUES (?, 'V2')", project);
			// Pages p0 to p4 share volume V1; p5 lies in V2, so moves from V1 must stop at p4.
			String[] flags = { "D", "", "D", "C", "", "D" };
			for (int i = 0; i < 6; i++) {
				p[i] = insert(con, "INSERT INTO page (volume_id, batch_id, child_id, seq, bates_number, boundary_flag, path)"
					+ " VALUES (?, 0, 1, ?, ?, ?, 'img/p.tif')", i < 5 ? volume : other, i + 1, "PG00" + i, flags[i]);
			}
		}
		ServerConnection scon = TestServer.login("ADMIN", "ADMIN");
		// From p0, one page forward is p1; boundary 2 forward from p1 reaches the next D page, p2.
		assertPage(p[1], scon, p[0], 1, 0, false);
		assertPage(p[2], scon, p[1], 1, 2, false);
		// With find_last, p0's document ends at p1. p3, flagged C, runs on to p4, as p5 lies in
		// another volume.
		assertPage(p[1], scon, p[0], 0, 2, true);
		assertPage(p[4], scon, p[3], 0, 2, true);
		// Boundary 1 back from p3 gives p2. Boundary 2 back from p4 gives p0, the start of the
		// document before the one holding p4.
		assertPage(p[2], scon, p[3], -1, 1, false);
		assertPage(p[0], scon, p[4], -1, 2, false);
		// One page past p4 leaves the volume, so the reply is "fail".
		assertPage(0, scon, p[4], 1, 0, false);

		Element data = send(scon, "request_page_by_bates", "bates_number", "PG003");
		assertEquals("image_data", data.getNodeName());
		assertEquals(Integer.toString(p[3]), data.getAttribute("page_id"));
		assertEquals("C", data.getAttribute("boundary_flag"));
		assertEquals("img/p.tif", data.getAttribute("path"));
		// An unknown bates number answers with text, not image_data.
		assertEquals("Page not found", send(scon, "request_page_by_bates", "bates_number", "NONE").getTextContent());
	}

	/**
	 * expected 0 means a "fail" reply is wanted instead of a page.
	 */
	static void assertPage(int expected, ServerConnection scon, int from, int delta, int boundary, boolean last) throws IOException {
		Element reply = send(scon, "request_page", "page_id", Integer.toString(from), "delta", Integer.toString(delta),
			"boundary", Integer.toString(boundary), "find_last", last ? "YES" : "NO");
		assertEquals(expected == 0 ? "fail" : "image_data", reply.getNodeName());
		if (expected != 0) {
			assertEquals(Integer.toString(expected), reply.getAttribute("page_id"));
		}
	}

	@Test
	void namedSqlBindsParametersAndSessionValues() throws Exception {
		int project;
		try (Connection con = TestServer.database()) {
			project = insert(con, "INSERT INTO project (project_name) VALUES ('Named')");
			insert(con, "INSERT INTO volume (project_id, volume_name) VALUES (?, 'VOL B')", project);
			insert(con, "INSERT INTO volume (project_id, volume_name) VALUES (?, 'VOL A')", project);
			// VOL C belongs to a different project id, so the volume query must leave it out.
			insert(con, "INSERT INTO volume (project_id, volume_name) VALUES (?, 'VOL C')", project + 1000);
			int team = insert(con, "INSERT INTO teams (team_name) VALUES ('Blue')");
			insert(con, "INSERT INTO teams (team_name) VALUES ('Red')");
			insert(con, "INSERT INTO users (user_name, password, teams_id) VALUES ('LEAD', ?, ?)", md5("leader01"), team);
		}
		ServerConnection scon = TestServer.login("LEAD", "leader01");
		// The query returns VOL A, then VOL B, and nothing else; column 2 is labelled VOLUME_NAME.
		ResultSet rs = Sql.executeQuery(scon, "Import Export.get all volumes", new String[] { Integer.toString(project) }, true);
		assertEquals("VOLUME_NAME", rs.getMetaData().getColumnLabel(2).toUpperCase());
		assertTrue(rs.next());
		assertEquals("VOL A", rs.getString(2));
		assertTrue(rs.next());
		assertEquals("VOL B", rs.getString(2));
		assertFalse(rs.next());

		// Takes no parameters yet returns only Blue, the logged-in LEAD's team, so the team comes
		// from the session.
		rs = Sql.executeQuery(scon, "ReportPage.teamComboTL", null, false);
		assertTrue(rs.next());
		assertEquals("Blue", rs.getString(2));
		assertFalse(rs.next());

		String id = Integer.toString(project);
		// The update count is 1 for the real project and 0 for id -1, which matches no row.
		assertEquals(1, Sql.executeUpdate(scon, null, "ProjectAdminPage.set_split_documents", new String[] { "0", id }));
		assertEquals(0, Sql.executeUpdate(scon, null, "ProjectAdminPage.set_split_documents", new String[] { "0", "-1" }));
		rs = Sql.executeQuery(scon, "ProjectAdminPage.get_split_documents", new String[] { id }, false);
		rs.next();
		assertEquals("0", rs.getString(1));
	}

}
