/*
 * Sends a close_qa request for one team or user, optionally marked as a rejection with trimmed
 * comments, then reads the server's reply and stores its count attribute as the task result.
 */
package client;

import common.msg.MessageWriter;

import java.io.IOException;

import org.w3c.dom.Element;

public class TaskCloseQA extends ClientTask {
	private String teamsIdString;
	private String usersIdString;
	private boolean reject;
	private String comments;
	private final ServerConnection scon = Global.theServerConnection;

	public TaskCloseQA(String teams_id_string, String users_id_string, boolean reject_b, String comments_s) {
		teamsIdString=teams_id_string;
		usersIdString=users_id_string;
		reject=reject_b;
		// comments_s must not be null, since trim is called on it.
		comments=comments_s.trim();
	}

	public void run() throws IOException {
		final MessageWriter messageWriter = scon.startMessage("close_qa");
		// The teams id wins when both ids are set; with neither, no id is sent.
		if(teamsIdString!=null)
			messageWriter.writeAttribute("teams_id", teamsIdString);
		else if(usersIdString!=null)
			messageWriter.writeAttribute("users_id", usersIdString);
		
		if(reject) messageWriter.writeAttribute("reject", "YES");
		
		if(comments.length()!=0) messageWriter.writeContent(comments);
		
		messageWriter.endElement();
		messageWriter.close();

		// Blocks until the server answers the request closed above.
		final Element result = scon.receiveMessage();
		assert "update_count".equals(result.getNodeName());
		setResult(result.getAttribute("count"));
	}
}
