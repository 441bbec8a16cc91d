/*
 * Sends the volume id in an open_volume request and stores the raw reply element as the result,
 * leaving its attributes for the caller to read.
 */
package client;

import common.msg.MessageWriter;

import java.io.IOException;

/** Open a volume for QA; the result is the reply: ok with the volume's name and first page. */
public class TaskOpenVolume extends ClientTask {

	private int volumeId;
	private final ServerConnection scon = Global.theServerConnection;

	public TaskOpenVolume(int volumeId) {
		this.volumeId = volumeId;
	}

	public void run() throws IOException {
		MessageWriter writer = scon.startMessage("open_volume");
		writer.writeAttribute("volume_id", volumeId);
		writer.endElement();
		writer.close();
		setResult(scon.receiveMessage());
	}

}
