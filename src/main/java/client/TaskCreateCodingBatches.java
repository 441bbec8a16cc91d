/*
 * Sends the volume id and the batch size as attributes of create_coding_batches, then takes the
 * reply's count attribute as the Integer result.
 */
package client;

import common.msg.MessageWriter;

import java.io.IOException;

/** Put a volume's UComplete documents into new Coding batches of the given size; the result is
 *  the number of batches made, an Integer.
 */
public class TaskCreateCodingBatches extends ClientTask {

	private int volumeId;
	private int documentsPerBatch;
	private final ServerConnection scon = Global.theServerConnection;

	public TaskCreateCodingBatches(int volumeId, int documentsPerBatch) {
		this.volumeId = volumeId;
		this.documentsPerBatch = documentsPerBatch;
	}

	public void run() throws IOException {
		MessageWriter writer = scon.startMessage("create_coding_batches");
		writer.writeAttribute("volume_id", volumeId);
		writer.writeAttribute("documents_per_batch", documentsPerBatch);
		writer.endElement();
		writer.close();
		// Integer.valueOf throws NumberFormatException if the reply carries no count, because a
		// missing attribute reads as an empty string.
		setResult(Integer.valueOf(scon.receiveMessage().getAttribute("count")));
	}

}
