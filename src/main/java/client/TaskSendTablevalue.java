/*
 * Encodes a TablevalueData, with its ids, its level and both value strings, as attributes of
 * tablevalue_data, then reduces the reply to "ok" or to its text.
 */
package client;

import common.TablevalueData;
import common.msg.MessageWriter;

import java.io.IOException;

import org.w3c.dom.Element;

/** Add, change or delete a value of a lookup table; the result is "ok", or the server's reason
 *  for refusing.
 */
public class TaskSendTablevalue extends ClientTask {

	private TablevalueData data;
	private final ServerConnection scon = Global.theServerConnection;

	public TaskSendTablevalue(TablevalueData data) {
		this.data = data;
	}

	public void run() throws IOException {
		MessageWriter writer = scon.startMessage("tablevalue_data");
		// Attributes can only be written while the start tag is open, so encode must run before
		// anything else is added to the element.
		writer.encode(TablevalueData.class, data);
		writer.endElement();
		writer.close();
		Element reply = scon.receiveMessage();
		setResult("ok".equals(reply.getNodeName()) ? "ok" : reply.getTextContent());
	}

}
