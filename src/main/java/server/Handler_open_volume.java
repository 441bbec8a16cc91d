package server;

import common.msg.MessageWriter;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

/** Opens a volume for QA in the session; replies ok with the volume's name and the first page of
 *  its QA sample (0 when there is none yet).
 */
public final class Handler_open_volume extends Handler {

	public void run(ServerTask task, Element action) throws IOException, SQLException {
		PreparedStatement ps = task.getConnection().prepareStatement(
			"SELECT v.project_id, v.volume_id, p.project_name, v.volume_name,"
			+ " (SELECT pg.page_id FROM page pg JOIN batch b ON b.batch_id = pg.batch_id"
			+ " WHERE pg.volume_id = v.volume_id AND b.status = 'QA' ORDER BY pg.seq LIMIT 1)"
			+ " FROM volume v JOIN project p ON p.project_id = v.project_id WHERE v.volume_id = ?");
		ps.setInt(1, Integer.parseInt(action.getAttribute("volume_id")));
		ResultSet rs = ps.executeQuery();
		rs.next();
		task.project_id = rs.getInt(1);
		task.volume_id = rs.getInt(2);
		task.batch_id = 0;
		MessageWriter writer = task.getMessageWriter();
		writer.startElement("ok");
		writer.writeAttribute("batch_id", 0);
		writer.writeAttribute("batch_name", rs.getString(3) + " " + rs.getString(4));
		writer.writeAttribute("page_id", rs.getInt(5));
		writer.endElement();
	}

}
