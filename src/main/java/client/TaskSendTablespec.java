/*
 * Encodes a TablespecData as attributes of tablespec_data, then returns "ok" when the reply is
 * named ok, or else the reply's text as the server's reason.
 */
package client;

import common.TablespecData;
import common.msg.MessageWriter;

import java.io.IOException;

import org.w3c.dom.Element;

/** Add, change or delete a lookup table; the result is "ok", or the server's reason for refusing. */
public class TaskSendTablespec extends ClientTask {

	private TablespecData data;
	private final ServerConnection scon = Global.theServerConnection;

	public TaskSendTablespec(TablespecData data) {
		this.data = data;
	}

	public void run() throws IOException {
		MessageWriter writer = scon.startMessage("tablespec_data");
		// A null table_name, or any other null String field, is omitted rather than sent empty.
		writer.encode(TablespecData.class, data);
		writer.endElement();
		writer.close();
		Element reply = scon.receiveMessage();
		setResult("ok".equals(reply.getNodeName()) ? "ok" : reply.getTextContent());
	}

}
