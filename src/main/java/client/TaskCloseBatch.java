/*
 * Sends close_batch, with reject YES only when rejecting, and reduces the single reply to a String
 * result. The result is "ok" when the reply element is named ok; any other reply element counts as
 * a refusal, and its whole text content becomes the result.
 */
package client;

import common.msg.MessageWriter;

import java.io.IOException;

import org.w3c.dom.Element;

/** Close or reject the open batch; the result is "ok", or the server's reason for refusing. */
public class TaskCloseBatch extends ClientTask {

	private boolean reject;
	private final ServerConnection scon = Global.theServerConnection;

	public TaskCloseBatch(boolean reject) {
		this.reject = reject;
	}

	public void run() throws IOException {
		MessageWriter writer = scon.startMessage("close_batch");
		if (reject) {
			writer.writeAttribute("reject", "YES");
		}
		writer.endElement();
		writer.close();
		Element reply = scon.receiveMessage();
		setResult("ok".equals(reply.getNodeName()) ? "ok" : reply.getTextContent());
	}

}
