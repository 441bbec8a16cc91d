/*
 * One page_issue message carries either an issue text or a move, chosen by whether text is null;
 * the reply's element name becomes the result.
 */
package client;

import common.msg.MessageWriter;

import java.io.IOException;

/** Change a page's issues: the text replaces the issue of the sequence, or adds one at the end
 *  (sequence 0), and an empty text deletes it; or move swaps the issue with the one above (-1)
 *  or below (+1).
 */
public class TaskSendPageIssue extends ClientTask {

	private int pageId;
	private int sequence;
	private String text;
	private int move;
	private final ServerConnection scon = Global.theServerConnection;

	public TaskSendPageIssue(int pageId, int sequence, String text) {
		this.pageId = pageId;
		this.sequence = sequence;
		this.text = text;
	}

	/**
	 * This constructor leaves text null, and that is what makes run send the move instead of a
	 * text.
	 */
	public TaskSendPageIssue(int pageId, int sequence, int move) {
		this.pageId = pageId;
		this.sequence = sequence;
		this.move = move;
	}

	public void run() throws IOException {
		MessageWriter writer = scon.startMessage("page_issue");
		writer.writeAttribute("page_id", pageId);
		writer.writeAttribute("sequence", sequence);
		// An empty but non-null text takes the else branch and goes as empty content.
		if (text == null) {
			writer.writeAttribute("move", move);
		} else {
			writer.writeContent(text);
		}
		writer.endElement();
		writer.close();
		setResult(scon.receiveMessage().getNodeName());
	}

}
