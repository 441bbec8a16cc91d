/*
 * Encodes the ProjectfieldsData as attributes of projectfields_data and reduces the reply to "ok"
 * or to its text.
 */
package client;

import common.ProjectfieldsData;
import common.msg.MessageWriter;

import java.io.IOException;

import org.w3c.dom.Element;

/** Add, change or delete a project field; the result is "ok", or the server's reason for refusing. */
public class TaskSendProjectfields extends ClientTask {

	private ProjectfieldsData data;
	private final ServerConnection scon = Global.theServerConnection;

	public TaskSendProjectfields(ProjectfieldsData data) {
		this.data = data;
	}

	public void run() throws IOException {
		MessageWriter writer = scon.startMessage("projectfields_data");
		// The int fields are boxed by the reflective read and so are always written, even when 0;
		// only null String fields are left out.
		writer.encode(ProjectfieldsData.class, data);
		writer.endElement();
		writer.close();
		Element reply = scon.receiveMessage();
		setResult("ok".equals(reply.getNodeName()) ? "ok" : reply.getTextContent());
	}

}
