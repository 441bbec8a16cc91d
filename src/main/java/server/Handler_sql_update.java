/*
 * Runs the named update's statements in the order given and sums the rows they change.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.w3c.dom.Element;

/** Runs a named update of sql.xml; replies update_count with the number of rows its statements
 *  changed.
 */
public final class Handler_sql_update extends Handler {

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		int count = 0;
		for (PreparedStatement statement : task.prepareNamedStatements(action)) {
			// For example, statements that change 2 and 3 rows send count 5.
			count += statement.executeUpdate();
		}
		MessageWriter writer = task.getMessageWriter();
		writer.startElement("update_count");
		writer.writeAttribute("count", count);
		writer.endElement();
	}

}
