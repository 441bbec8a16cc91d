/*
 * Sends the page id and the boundary flag as attributes of page_boundary and reduces the reply to
 * "ok" or to its text, in the same way as the other update tasks.
 */
package client;

import common.msg.MessageWriter;

import java.io.IOException;

import org.w3c.dom.Element;

/** Set the boundary flag of a page of the open batch ("" none, or a level of
 *  beans.IbaseConstants); the result is "ok", or the server's reason for refusing.
 */
public class TaskSendPageBoundary extends ClientTask {

	private int pageId;
	private String boundaryFlag;
	private final ServerConnection scon = Global.theServerConnection;

	public TaskSendPageBoundary(int pageId, String boundaryFlag) {
		this.pageId = pageId;
		this.boundaryFlag = boundaryFlag;
	}

	public void run() throws IOException {
		MessageWriter writer = scon.startMessage("page_boundary");
		writer.writeAttribute("page_id", pageId);
		// boundaryFlag must be non-null, since writeAttribute escapes it character by character.
		writer.writeAttribute("boundary_flag", boundaryFlag);
		writer.endElement();
		writer.close();
		Element reply = scon.receiveMessage();
		setResult("ok".equals(reply.getNodeName()) ? "ok" : reply.getTextContent());
	}

}
