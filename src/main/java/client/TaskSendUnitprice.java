/*
 * Encodes the UnitpriceData as attributes of unitprice_data and stores the reply's element name,
 * not its text, as the result.
 */
package client;

import common.UnitpriceData;
import common.msg.MessageWriter;

import java.io.IOException;

/** Set the unit prices of a project or volume at a level; the result is the reply's name. */
public class TaskSendUnitprice extends ClientTask {

	private UnitpriceData data;
	private final ServerConnection scon = Global.theServerConnection;

	public TaskSendUnitprice(UnitpriceData data) {
		this.data = data;
	}

	public void run() throws IOException {
		MessageWriter writer = scon.startMessage("unitprice_data");
		writer.encode(UnitpriceData.class, data);
		writer.endElement();
		writer.close();
		// Unlike the ok-or-reason tasks, any text in the reply is dropped; only the element name
		// is kept.
		setResult(scon.receiveMessage().getNodeName());
	}

}
