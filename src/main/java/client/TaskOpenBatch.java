/*
 * Asks the server to open a batch of the project in the given status and stores the reply element
 * itself as the result. The caller then reads ok or fail, and the batch attributes, from that
 * element.
 */
package client;

import common.msg.MessageWriter;

import java.io.IOException;

/** Open a batch of the project in the status; the result is the reply: ok with the batch's id,
 *  name and first page, or fail with the reason.
 */
public class TaskOpenBatch extends ClientTask {

	private int projectId;
	private String status;
	private final ServerConnection scon = Global.theServerConnection;

	public TaskOpenBatch(int projectId, String status) {
		this.projectId = projectId;
		this.status = status;
	}

	public void run() throws IOException {
		MessageWriter writer = scon.startMessage("open_batch");
		writer.writeAttribute("project_id", projectId);
		writer.writeAttribute("status", status);
		writer.endElement();
		writer.close();
		setResult(scon.receiveMessage());
	}

}
