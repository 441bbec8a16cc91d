/*
 * Points the session at a volume, or at none, always drops any open batch, and saves the change
 * before replying.
 */
package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/** Opens a volume for QA in the session, and replies ok with its id and name; volume 0 closes the
 *  session's volume.
 */
public final class Handler_open_volume extends Handler {

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		PreparedStatement ps = task.getConnection().prepareStatement("SELECT v.project_id, v.volume_id,"
			+ " p.project_name, v.volume_name FROM volume v JOIN project p ON p.project_id = v.project_id WHERE v.volume_id = ?");
		ps.setInt(1, Integer.parseInt(action.getAttribute("volume_id")));
		ResultSet rs = ps.executeQuery();
		// An id with no volume row, 0 included, clears the project and the volume.
		boolean open = rs.next();
		task.project_id = open ? rs.getInt(1) : 0;
		task.volume_id = open ? rs.getInt(2) : 0;
		task.batch_id = 0;
		task.saveSession();
		MessageWriter writer = task.getMessageWriter();
		writer.startElement("ok");
		// A cleared session replies with a bare ok.
		if (open) {
			writer.writeAttribute("batch_id", 0);
			writer.writeAttribute("volume_id", task.volume_id);
			// For example, project P and volume V give "P V".
			writer.writeAttribute("batch_name", rs.getString(3) + " " + rs.getString(4));
			writer.writeAttribute("page_id", 0);
		}
		writer.endElement();
	}

}
