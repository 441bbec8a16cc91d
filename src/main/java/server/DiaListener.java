/*
 * Starts the server and handles each client connection. At startup main connects once and builds
 * the schema if the users table is missing. It then creates the download directory and opens two
 * listening ports, each served by its own accept thread. Every accepted socket gets a DiaListener
 * thread with its own database connection and ServerTask. That thread feeds each decoded message
 * to the task until the stream ends, an error occurs, or shutdown is called from inside a handler
 * on that thread.
 */
package server;

import common.Log;
import common.msg.MD5;
import common.msg.MessageReader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.w3c.dom.Element;

/** The server: main listens on the server and image ports; each connection is served by one
 *  DiaListener thread that reads messages and runs them through its ServerTask.
 */
public class DiaListener extends Thread {

	/**
	 * Set by main before any call to connect; every connection thread reads it afterwards.
	 */
	static String databaseUrl;

	private final Socket socket;
	/**
	 * Only the owning thread sets this, through shutdown, and only that thread reads it in the
	 * message loop.
	 */
	private boolean closing = false;

	private DiaListener(Socket socket) {
		// The remote address in the thread name lets log lines be traced to a client.
		super("DiaListener " + socket.getRemoteSocketAddress());
		this.socket = socket;
	}

	public static void main(String[] args) throws Exception {
		// The dia.db system property overrides the default, an H2 file database in MySQL mode.
		databaseUrl = System.getProperty("dia.db", "jdbc:h2:./data/dia;MODE=MySQL");
		Connection con = connect();
		try {
			// The schema is built only when no USERS table exists in the PUBLIC schema, so
			// restarting the server against existing data leaves it untouched.
			ResultSet rs = con.createStatement().executeQuery(
				"SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE UPPER(TABLE_SCHEMA) = 'PUBLIC' AND UPPER(TABLE_NAME) = 'USERS'");
			rs.next();
			if (rs.getInt(1) == 0) {
				createDatabase(con);
			}
		} finally {
			con.close();
		}
		// The download root is created before any client can connect.
		new File(Handler_request_directory.DOWNLOAD_ROOT).mkdirs();
		// listen returns as soon as its accept thread has started, so both ports come up. Those
		// non-daemon threads keep the JVM running after main returns.
		listen(Integer.getInteger("dia.port", 8111));
		listen(Integer.getInteger("dia.image.port", 8222));
	}

	/** A connection to the database, where the tables value and namevalue may be named. */
	static Connection connect() throws SQLException {
		Connection con = DriverManager.getConnection(databaseUrl);
		con.createStatement().execute("SET NON_KEYWORDS VALUE");
		return con;
	}

	/** Runs schema.sql and adds the first administrator, ADMIN with password ADMIN. */
	private static void createDatabase(Connection con) throws IOException, SQLException {
		Log.print("creating the database " + databaseUrl);
		InputStream in = DiaListener.class.getResourceAsStream("schema.sql");
		String schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		Statement st = con.createStatement();
		// Statements are split where a semicolon ends a line, allowing trailing whitespace. A
		// semicolon in the middle of a line does not split.
		for (String sql : schema.split(";\\s*\n")) {
			// Pieces that are empty once line comments are removed are skipped. Because "." does
			// not cross a newline, each comment is stripped only to the end of its line.
			if (sql.replaceAll("--.*", "").trim().length() > 0) {
				st.execute(sql);
			}
		}
		PreparedStatement ps = con.prepareStatement(
			"INSERT INTO users (user_name, password, unitize, uqc, coding, codingqc, qa, team_leader,"
			+ " admin, admin_users, admin_project, admin_edit, admin_import, admin_export)"
			+ " VALUES ('ADMIN', ?, 'Yes', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes', 'Yes')");
		// The password is stored as its MD5 digest, never in plain text.
		ps.setString(1, MD5.computeDigest("ADMIN".toCharArray()));
		ps.executeUpdate();
	}

	private static void listen(int port) throws IOException {
		final ServerSocket serverSocket = new ServerSocket(port);
		Log.print("listening on port " + port);
		new Thread("accept " + port) {
			public void run() {
				try {
					for (;;) {
						// Each accepted socket gets its own thread, with no limit on how many run
						// at once.
						new DiaListener(serverSocket.accept()).start();
					}
				} catch (Throwable th) {
					// Any failure in accepting ends through Log.quit instead of leaving the port
					// silently dead.
					Log.quit(th);
				}
			}
		}.start();
	}

	public void run() {
		ServerTask task = null;
		try {
			Connection con = connect();
			// With autocommit off, the handlers' updates take effect only when committed on this
			// connection.
			con.setAutoCommit(false);
			task = new ServerTask(con, new BufferedOutputStream(socket.getOutputStream()));
			MessageReader reader = new MessageReader(new BufferedInputStream(socket.getInputStream()));
			Element action;
			// closing is checked before each read, so shutdown takes effect only after the current
			// message's handler has finished.
			while (!closing && (action = reader.readMessage()) != null) {
				task.run(action);
			}
		} catch (Exception e) {
			Log.print("connection ended: " + e);
		} finally {
			// task stays null when connecting or building the task fails, so only the socket is
			// closed then.
			if (task != null) {
				task.close();
			}
			try {
				socket.close();
			} catch (IOException e) {
				Log.print("close: " + e);
			}
		}
	}

	/** Ends the calling thread's connection once its current reply has been sent. */
	public static void shutdown() {
		((DiaListener) Thread.currentThread()).closing = true;
	}

}
