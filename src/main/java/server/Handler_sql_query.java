/*
 * Streams the named statement's result as nested elements: an optional column list when labels is
 * YES, then, for each row, one c element per column in order.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.w3c.dom.Element;

/** Runs a named query of sql.xml; replies result_set with one row element per row. */
public final class Handler_sql_query extends Handler {

	public boolean isReadOnly() { return true; }

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		ResultSet rs = task.prepareNamedStatement(action).executeQuery();
		ResultSetMetaData metaData = rs.getMetaData();
		int columns = metaData.getColumnCount();
		MessageWriter writer = task.getMessageWriter();
		writer.startElement("result_set");
		// The column count is sent whether or not labels are.
		writer.writeAttribute("columns", columns);
		// Column labels are used, so SQL aliases show rather than base column names.
		if ("YES".equals(action.getAttribute("labels"))) {
			for (int i = 1; i <= columns; i++) {
				writer.startElement("column");
				writer.writeAttribute("name", metaData.getColumnLabel(i));
				writer.endElement();
			}
		}
		while (rs.next()) {
			writer.startElement("row");
			for (int i = 1; i <= columns; i++) {
				writer.startElement("c");
				String value = rs.getString(i);
				// A SQL NULL sends null="YES" with no content, while an empty string sends an
				// empty c, so the two stay distinct.
				if (value == null) {
					writer.writeAttribute("null", "YES");
				} else {
					writer.writeContent(value);
				}
				writer.endElement();
			}
			writer.endElement();
		}
		writer.endElement();
	}

}
