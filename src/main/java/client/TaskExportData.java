/*
 * Encodes the whole PopulateData as attributes of export_data, then turns the reply into the
 * result. A run_stats reply becomes a RunStats holding its counts, batch names and messages. Any
 * other reply becomes its text, so callers must test which type the result is.
 */
package client;

import common.PopulateData;
import common.msg.MessageWriter;

import export.RunStats;

import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Export a volume's field values to the file that the data names, written by the server in its
 *  delimiter set; the result is the RunStats of the export, or the reason it was refused.
 */
public class TaskExportData extends ClientTask {

	private PopulateData data;
	private final ServerConnection scon = Global.theServerConnection;

	public TaskExportData(PopulateData data) {
		this.data = data;
	}

	public void run() throws IOException {
		MessageWriter writer = scon.startMessage("export_data");
		// encode writes every public non-null field, including those inherited from DelimiterData,
		// so fields left null are simply absent from the request.
		writer.encode(PopulateData.class, data);
		writer.endElement();
		writer.close();
		Element reply = scon.receiveMessage();
		if (!"run_stats".equals(reply.getNodeName())) {
			setResult(reply.getTextContent());
			return;
		}
		RunStats stats = new RunStats();
		stats.recordCount = Integer.parseInt(reply.getAttribute("recordCount"));
		stats.pageCount = Integer.parseInt(reply.getAttribute("pageCount"));
		// getElementsByTagName keeps document order, so batch names and messages come out in the
		// order the server wrote them.
		NodeList batches = reply.getElementsByTagName("batch");
		for (int i = 0; i < batches.getLength(); i++) {
			stats.batchName.add(((Element) batches.item(i)).getAttribute("name"));
		}
		NodeList messages = reply.getElementsByTagName("message");
		for (int i = 0; i < messages.getLength(); i++) {
			stats.message.add(messages.item(i).getTextContent());
		}
		setResult(stats);
	}

}
