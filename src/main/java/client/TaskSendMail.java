/*
 * Sends the recipients and subject as attributes and the body as content of one send_mail message,
 * then reduces the reply to "ok" or to its text.
 */
package client;

import common.msg.MessageWriter;

import java.io.IOException;

import org.w3c.dom.Element;

/** Send a mail; the result is "ok", or the server's reason for refusing it. */
public class TaskSendMail extends ClientTask {

	private String recipients;
	private String subject;
	private String text;
	private final ServerConnection scon = Global.theServerConnection;

	/** recipients: user names separated by ";". */
	public TaskSendMail(String recipients, String subject, String text) {
		this.recipients = recipients;
		this.subject = subject;
		this.text = text;
	}

	public void run() throws IOException {
		MessageWriter writer = scon.startMessage("send_mail");
		writer.writeAttribute("recipients", recipients);
		writer.writeAttribute("subject", subject);
		// The body goes as content rather than as an attribute, so its line breaks and tabs reach
		// the server as written, while any in the subject travel as character references.
		writer.writeContent(text);
		writer.endElement();
		writer.close();
		Element reply = scon.receiveMessage();
		setResult("ok".equals(reply.getNodeName()) ? "ok" : reply.getTextContent());
	}

}
