/*
 * Turns a named statement and its string parameters into one request message, and turns the reply
 * back into a count or a row set. Both public methods call send, which writes and flushes the
 * request, then read exactly one reply from the same ServerConnection. The connection must
 * therefore carry no other exchange between the send and the receive.
 */
package client;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetMetaDataImpl;
import javax.sql.rowset.RowSetProvider;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Runs the server's named SQL (server/sql.xml); the client sends names, never SQL text. */
public class Sql {

	public static int executeUpdate(ServerConnection scon, ClientTask task, String sqlName, String[] parameters)
	throws IOException {
		send(scon, "sql_update", sqlName, parameters, false);
		// The reply's count attribute is the number of rows the statement changed; a reply without
		// it makes parseInt throw NumberFormatException, since DOM getAttribute returns an empty
		// string for a missing attribute.
		return Integer.parseInt(scon.receiveMessage().getAttribute("count"));
	}

	/** Returns the rows as a CachedRowSet of Strings; columns are named by their labels when
	 *  asked for, else by their numbers.
	 */
	public static ResultSet executeQuery(ServerConnection scon, String sqlName, String[] parameters, boolean labels)
	throws IOException {
		send(scon, "sql_query", sqlName, parameters, labels);
		Element reply = scon.receiveMessage();
		int columns = Integer.parseInt(reply.getAttribute("columns"));
		// Both lists search all descendants of the reply; column elements are read only when
		// labels is set, and each row holds one c element per column, in column order.
		NodeList names = reply.getElementsByTagName("column");
		NodeList rows = reply.getElementsByTagName("row");
		try {
			CachedRowSet rs = RowSetProvider.newFactory().createCachedRowSet();
			RowSetMetaDataImpl metaData = new RowSetMetaDataImpl();
			metaData.setColumnCount(columns);
			for (int i = 1; i <= columns; i++) {
				String name = labels ? ((Element) names.item(i - 1)).getAttribute("name") : Integer.toString(i);
				// Every column is declared VARCHAR, so callers read each value with getString.
				metaData.setColumnType(i, Types.VARCHAR);
				metaData.setColumnName(i, name);
				metaData.setColumnLabel(i, name);
			}
			rs.setMetaData(metaData);
			for (int r = 0; r < rows.getLength(); r++) {
				NodeList values = ((Element) rows.item(r)).getElementsByTagName("c");
				rs.moveToInsertRow();
				for (int i = 1; i <= columns; i++) {
					Element value = (Element) values.item(i - 1);
					// A c element marked null YES becomes SQL NULL, so getString returns null for
					// it, while an element without the mark always yields its text, even when that
					// is empty.
					if ("YES".equals(value.getAttribute("null"))) {
						rs.updateNull(i);
					} else {
						rs.updateString(i, value.getTextContent());
					}
				}
				rs.insertRow();
				rs.moveToCurrentRow();
				// Each row goes in after the current one, so the cursor follows the last row.
				rs.last();
			}
			// Leaving the cursor before the first row lets the caller walk the rows with a plain
			// while (rs.next()) loop.
			rs.beforeFirst();
			return rs;
		} catch (SQLException e) {
			// Wrapping keeps IOException as the method's only checked exception, the same one the
			// messaging calls throw.
			throw new IOException(e);
		}
	}

	private static void send(ServerConnection scon, String message, String sqlName, String[] parameters, boolean labels)
	throws IOException {
		MessageWriter writer = scon.startMessage(message);
		writer.writeAttribute("name", sqlName);
		// These attributes must come before any param element, since writeAttribute throws once
		// the start tag is closed; when labels is false, no labels attribute is written at all.
		if (labels) {
			writer.writeAttribute("labels", "YES");
		}
		// A null parameters array sends no param elements, the same as an empty array.
		for (int i = 0; parameters != null && i < parameters.length; i++) {
			writer.startElement("param");
			// Null and empty stay distinct on the wire: null gives <param null="YES"/>, while ""
			// gives <param></param>.
			if (parameters[i] == null) {
				writer.writeAttribute("null", "YES");
			} else {
				writer.writeContent(parameters[i]);
			}
			writer.endElement();
		}
		writer.endElement();
		writer.close();
	}

}
