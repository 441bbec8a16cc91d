/*
 * Sends the sampling request as attributes of sample_qa and returns the reply's count attribute as
 * an Integer. At most one of the team and user filters is ever sent.
 */
package client;

import common.msg.MessageWriter;

import java.io.IOException;

/** Put a percent of the QCComplete documents of the open volume into QA samples, for a team, a
 *  user or (both null) everyone; newSample false draws again from the batches in QA. The result
 *  is the number of documents sampled, an Integer.
 */
public class TaskSampleQA extends ClientTask {

	private int percent;
	private String teamsIdString;
	private String usersIdString;
	private boolean newSample;
	private final ServerConnection scon = Global.theServerConnection;

	public TaskSampleQA(int percent, String teamsIdString, String usersIdString, boolean newSample) {
		this.percent = percent;
		this.teamsIdString = teamsIdString;
		this.usersIdString = usersIdString;
		this.newSample = newSample;
	}

	public void run() throws IOException {
		MessageWriter writer = scon.startMessage("sample_qa");
		writer.writeAttribute("percent", percent);
		// A team id takes precedence: when both strings are set only teams_id goes out, and when
		// both are null neither does.
		if (teamsIdString != null) {
			writer.writeAttribute("teams_id", teamsIdString);
		} else if (usersIdString != null) {
			writer.writeAttribute("users_id", usersIdString);
		}
		// The flag is always written, as YES or NO, so the request never relies on a missing
		// attribute.
		writer.writeAttribute("new_sample", newSample ? "YES" : "NO");
		writer.endElement();
		writer.close();
		setResult(Integer.valueOf(scon.receiveMessage().getAttribute("count")));
	}

}
