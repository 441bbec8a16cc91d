/*
 * Writes one value element per entry of the three parallel arrays, taking the field id, child id
 * and text from the same index. The reply is reduced to "ok" or to its text.
 */
package client;

import common.msg.MessageWriter;

import java.io.IOException;

import org.w3c.dom.Element;

/** Send coded values, each for a project field and the first child of its range; the result is
 *  "ok", or the server's reason for refusing them.
 */
public class TaskSendDocumentValues extends ClientTask {

	private int[] fieldIds;
	private int[] childIds;
	private String[] values;
	private final ServerConnection scon = Global.theServerConnection;

	public TaskSendDocumentValues(int[] fieldIds, int[] childIds, String[] values) {
		this.fieldIds = fieldIds;
		this.childIds = childIds;
		this.values = values;
	}

	public void run() throws IOException {
		MessageWriter writer = scon.startMessage("document_values");
		// The count comes from values, so fieldIds and childIds must be at least as long; each
		// value must be non-null, and its text goes as element content, keeping newlines and tabs
		// as typed.
		for (int i = 0; i < values.length; i++) {
			writer.startElement("value");
			writer.writeAttribute("projectfields_id", fieldIds[i]);
			writer.writeAttribute("child_id", childIds[i]);
			writer.writeContent(values[i]);
			writer.endElement();
		}
		writer.endElement();
		writer.close();
		Element reply = scon.receiveMessage();
		setResult("ok".equals(reply.getNodeName()) ? "ok" : reply.getTextContent());
	}

}
