/*
 * Writes one mail element per key of the map and returns the reply's element name as the result;
 * the map's values are never read.
 */
package client;

import common.msg.MessageWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/** Delete sent mail from the sender's list: the map's keys are the mail ids. */
public class TaskDeleteMailsent extends ClientTask {

	private Map ids;
	private final ServerConnection scon = Global.theServerConnection;

	public TaskDeleteMailsent(Map ids) {
		this.ids = ids;
	}

	public void run() throws IOException {
		MessageWriter writer = scon.startMessage("delete_mailsent");
		for (Iterator it = ids.keySet().iterator(); it.hasNext();) {
			writer.startElement("mail");
			// Keys are cast to String, so any other key type fails here with ClassCastException;
			// an empty map sends a message with no mail elements.
			writer.writeAttribute("id", (String) it.next());
			writer.endElement();
		}
		writer.endElement();
		writer.close();
		setResult(scon.receiveMessage().getNodeName());
	}

}
