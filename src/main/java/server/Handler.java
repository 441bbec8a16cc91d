/*
 * Base class and shared JDBC helpers for message handlers. ServerTask picks the handler class from
 * the message name and calls run, which writes the reply through the task's MessageWriter. The
 * static helpers bind values by position and return a result set, a single int or a generated key.
 */
package server;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.w3c.dom.Element;

/** Serves one kind of message: the handler of message x is the class server.Handler_x. */
public abstract class Handler {

	/** A read-only handler's work is not committed. */
	public boolean isReadOnly() {
		// Read-write is the default; a handler whose work must not be committed overrides this.
		return false;
	}

	/** Writes the reply to task.getMessageWriter(). */
	public abstract void run(ServerTask task, Element action) throws IOException, SQLException;

	/** Runs the query with the values bound in order. */
	static ResultSet query(Connection con, String sql, Object... values) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			// JDBC parameters start at 1, so values[0] binds the first "?".
			ps.setObject(i + 1, values[i]);
		}
		return ps.executeQuery();
	}

	/** The first column of the query's first row, or 0. */
	static int queryInt(Connection con, String sql, Object... values) throws SQLException {
		ResultSet rs = query(con, sql, values);
		// Returns 0 both when there is no row and when the value is SQL NULL, since getInt maps
		// NULL to 0.
		return rs.next() ? rs.getInt(1) : 0;
	}

	/** Runs the insert and returns its generated key. */
	static int insert(Connection con, String sql, Object... values) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
		for (int i = 0; i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
		ps.executeUpdate();
		ResultSet keys = ps.getGeneratedKeys();
		// Only the first generated key is read, so the insert is expected to create exactly one
		// row with one key column.
		keys.next();
		return keys.getInt(1);
	}

}
