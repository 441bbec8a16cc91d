/*
 * Holds one client connection's state and runs its requests. run picks the handler class from the
 * action's element name and runs it against the shared database connection and writer. It then
 * commits, or on any exception rolls back and answers with an error element. Named statements come
 * from sql.xml, read once per process into a static map; prepare rewrites each statement's {field}
 * markers into placeholders bound from this task's public session fields. saveSession and close
 * keep the sessions row in step with those fields.
 */
package server;

import common.Log;
import common.msg.MessageWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** One connection's state: its database connection, its session and the reply being written. */
public class ServerTask {

	// The session; 0 until login, or while the user has nothing of that kind open.
	public int users_id;
	public String user_name;
	public int teams_id;
	public int sessions_id;
	public int project_id;
	public int volume_id;
	/**
	 * MarshallPage falls back to this when a request names no batch, and saveSession writes it to
	 * the sessions row.
	 */
	public int batch_id;

	private final Connection con;
	private final OutputStream out;
	/**
	 * Replaced at the start of each run, so getMessageWriter returns null before the first request
	 * and afterwards the current request's writer.
	 */
	private MessageWriter writer;

	/**
	 * Shared by all tasks and filled once, under the class lock, in getNamedSql.
	 */
	private static Map<String, String> namedSql;

	ServerTask(Connection con, OutputStream out) {
		this.con = con;
		this.out = out;
	}

	public Connection getConnection() {
		return con;
	}

	public MessageWriter getMessageWriter() {
		return writer;
	}

	/**
	 * Lets a handler commit partway through; an SQLException is rethrown wrapped in an
	 * IOException.
	 */
	public void commitTransaction() throws IOException {
		try {
			con.commit();
		} catch (SQLException e) {
			throw new IOException(e);
		}
	}

	/** Runs the handler of the action and sends its reply, or an error reply on failure. */
	void run(Element action) throws IOException {
		String name = action.getNodeName();
		writer = new MessageWriter(out);
		try {
			// Only login and ping may run before users_id is set; any other name fails here and is
			// answered with an error reply.
			if (users_id == 0 && !"login".equals(name) && !"ping".equals(name)) {
				throw new IOException("not logged in: " + name);
			}
			// The element name picks the class: <users_data> runs server.Handler_users_data
			// through its no-argument constructor. An unknown name throws ClassNotFoundException,
			// which is handled below like any other failure.
			Handler handler = (Handler) Class.forName("server.Handler_" + name)
				.getDeclaredConstructor().newInstance();
			handler.run(this, action);
			// The commit comes only after the handler returned normally, so a handler that throws
			// midway has its writes rolled back below instead.
			if (!handler.isReadOnly()) {
				con.commit();
			}
		} catch (Exception e) {
			Log.print("error in " + name + ": " + e);
			try {
				// A failed rollback is only logged, and the error reply is still sent.
				con.rollback();
			} catch (SQLException e2) {
				Log.print("rollback: " + e2);
			}
			writer = new MessageWriter(out);
			writer.startElement("error");
			writer.writeContent(e.toString());
			writer.endElement();
		}
		writer.close();
	}

	/** Prepares the named statement of sql.xml with the action's param children and the session's
	 *  values bound in the order they appear.
	 */
	public PreparedStatement prepareNamedStatement(Element action) throws IOException, SQLException {
		return prepareNamedStatements(action).get(0);
	}

	/** Prepares each statement of the named SQL (statements are separated by ";"); each binds the
	 *  action's params from the first one on.
	 */
	public List<PreparedStatement> prepareNamedStatements(Element action) throws IOException, SQLException {
		String name = action.getAttribute("name");
		String sql = getNamedSql().get(name);
		if (sql == null) {
			throw new IOException("no SQL named " + name);
		}
		List<PreparedStatement> statements = new ArrayList<PreparedStatement>();
		// Every statement gets the same param list, and prepare counts from the first param each
		// time, so "A = ?; B = ?" binds the first param into both.
		for (String statement : sql.split(";")) {
			statements.add(prepare(name, statement, action.getElementsByTagName("param")));
		}
		return statements;
	}

	private PreparedStatement prepare(String name, String sql, NodeList params) throws IOException, SQLException {
		List<Object> values = new ArrayList<Object>();
		StringBuilder text = new StringBuilder();
		int next = 0;
		// Walks the text once. Each ? takes the next param element, and each {name} takes this
		// task's public field of that name, such as {users_id}. All values are collected in text
		// order for the final placeholders. A param with null="YES" binds SQL NULL; the others
		// bind their text content.
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '?') {
				Element param = (Element) params.item(next++);
				values.add("YES".equals(param.getAttribute("null")) ? null : param.getTextContent());
				text.append('?');
			} else if (c == '{') {
				int end = sql.indexOf('}', i);
				try {
					// getField finds only public fields. A marker with no such field becomes an
					// IOException naming the marker.
					values.add(getClass().getField(sql.substring(i + 1, end)).get(this));
				} catch (ReflectiveOperationException e) {
					throw new IOException("no session value " + sql.substring(i, end + 1) + " in " + name);
				}
				text.append('?');
				i = end;
			} else {
				text.append(c);
			}
		}
		PreparedStatement ps = con.prepareStatement(text.toString());
		for (int i = 0; i < values.size(); i++) {
			ps.setObject(i + 1, values.get(i));
		}
		return ps;
	}

	/**
	 * synchronized keeps two tasks from loading sql.xml at the same time. The relative name
	 * resolves next to ServerTask in the server package.
	 */
	private static synchronized Map<String, String> getNamedSql() throws IOException {
		if (namedSql == null) {
			Map<String, String> map = new HashMap<String, String>();
			try (InputStream in = ServerTask.class.getResourceAsStream("sql.xml")) {
				NodeList statements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(in).getDocumentElement().getChildNodes();
				for (int i = 0; i < statements.getLength(); i++) {
					// Only element children of the root count. Each is keyed by its name attribute
					// with trimmed text, and a later duplicate name replaces an earlier one.
					if (statements.item(i) instanceof Element) {
						Element statement = (Element) statements.item(i);
						map.put(statement.getAttribute("name"), statement.getTextContent().trim());
					}
				}
			} catch (Exception e) {
				// Any failure, a missing resource included, becomes an IOException and leaves the
				// map unset, so the next call tries again.
				throw new IOException("cannot read sql.xml: " + e, e);
			}
			namedSql = map;
		}
		return namedSql;
	}

	/** Records the session's batch and volume in its open-session row. */
	void saveSession() throws SQLException {
		PreparedStatement ps = con.prepareStatement("UPDATE sessions SET batch_id = ?, volume_id = ? WHERE sessions_id = ?");
		ps.setInt(1, batch_id);
		ps.setInt(2, volume_id);
		ps.setInt(3, sessions_id);
		ps.executeUpdate();
	}

	/** Ends the session: removes its open-session row and closes the database connection. */
	void close() {
		try {
			// A task that never logged in has no sessions row to remove; the delete is committed
			// before the connection closes.
			if (sessions_id != 0) {
				PreparedStatement ps = con.prepareStatement("DELETE FROM sessions WHERE sessions_id = ?");
				ps.setInt(1, sessions_id);
				ps.executeUpdate();
				con.commit();
			}
			con.close();
		} catch (SQLException e) {
			// Failures are only logged, so close never throws.
			Log.print("session close: " + e);
		}
	}

}
