/*
 * Writes one mail element per map entry, holding the mail id and its new status, and returns the
 * reply's element name as the result.
 */
package client;

import common.msg.MessageWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/** Send the new statuses of received mail: a map of mail id to Read, Replied, Forwarded or
 *  Deleted.
 */
public class TaskSendMailreceivedData extends ClientTask {

	private Map statuses;
	private final ServerConnection scon = Global.theServerConnection;

	public TaskSendMailreceivedData(Map statuses) {
		this.statuses = statuses;
	}

	public void run() throws IOException {
		MessageWriter writer = scon.startMessage("mailreceived_data");
		for (Iterator it = statuses.entrySet().iterator(); it.hasNext();) {
			// Keys and values are both cast to String, so the map must hold only Strings; the mail
			// elements follow the map's own iteration order.
			Map.Entry entry = (Map.Entry) it.next();
			writer.startElement("mail");
			writer.writeAttribute("id", (String) entry.getKey());
			writer.writeAttribute("status", (String) entry.getValue());
			writer.endElement();
		}
		writer.endElement();
		writer.close();
		setResult(scon.receiveMessage().getNodeName());
	}

}
