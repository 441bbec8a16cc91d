/*
 * Exchanges XML messages with the server over one socket. startMessage opens an element on a
 * writer over the buffered output, the caller adds to it and closes it, and receiveMessage reads
 * the reply as a DOM element. login sends the credentials and keeps the login_ok reply, whose
 * attributes later answer the time zone and permission queries. A closed stream and an error reply
 * both surface as IOException.
 */
package client;

import common.msg.MessageReader;
import common.msg.MessageWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import org.w3c.dom.Element;

/** A connection to the server; used by one thread at a time. */
public class ServerConnection {

	private final Socket socket;
	private final OutputStream out;
	private final MessageReader reader;
	/**
	 * Null until a login is accepted. The getters below read it, so calling them before a
	 * successful login throws NullPointerException.
	 */
	private Element loginOk;

	public ServerConnection(String host, int port) throws IOException {
		socket = new Socket(host, port);
		out = new BufferedOutputStream(socket.getOutputStream());
		reader = new MessageReader(new BufferedInputStream(socket.getInputStream()));
	}

	/** Logs in with MD5 passwords (newPassword "" keeps the password); returns null when accepted,
	 *  else the server's reason.
	 */
	public String login(String userName, String password, String newPassword) throws IOException {
		MessageWriter writer = startMessage("login");
		writer.writeAttribute("user_name", userName);
		writer.writeAttribute("password", password);
		// A null or empty new password leaves the attribute out, which keeps the current password.
		if (newPassword != null && newPassword.length() > 0) {
			writer.writeAttribute("new_password", newPassword);
		}
		writer.endElement();
		writer.close();
		Element reply = receiveMessage();
		// Any reply other than login_ok is a refusal, and its text is returned as the reason.
		// Error replies never reach this point, because receiveMessage throws for them.
		if (!"login_ok".equals(reply.getNodeName())) {
			return reply.getTextContent();
		}
		loginOk = reply;
		return null;
	}

	/** Returns a writer with the message's element open. */
	public MessageWriter startMessage(String name) throws IOException {
		// Each message gets a fresh writer over the shared stream, so one message has to be
		// finished before the next one starts.
		MessageWriter writer = new MessageWriter(out);
		writer.startElement(name);
		return writer;
	}

	/** Returns the reply; an error reply, a server fault, is thrown as an IOException. */
	public Element receiveMessage() throws IOException {
		Element reply = reader.readMessage();
		if (reply == null) {
			// A null read is treated as the end of the stream.
			throw new EOFException("the server closed the connection");
		}
		if ("error".equals(reply.getNodeName())) {
			throw new IOException("server error: " + reply.getTextContent());
		}
		return reply;
	}

	/** Tells the server that this connection ends, then closes it. */
	public void shutdown() throws IOException {
		MessageWriter writer = startMessage("shutdown");
		writer.endElement();
		writer.close();
		// Waits for the server's reply before closing the socket, so the shutdown is acknowledged
		// first.
		receiveMessage();
		socket.close();
	}

	/** Closes a connection that has not logged in. */
	public void close() throws IOException {
		socket.close();
	}

	/**
	 * A missing attribute gives an empty string, as DOM getAttribute does.
	 */
	public String getTimeZoneID() { return loginOk.getAttribute("time_zone_id"); }

	/**
	 * Only the exact value YES grants a permission; a missing attribute gives false.
	 */
	private boolean getPermission(String name) { return "YES".equals(loginOk.getAttribute(name)); }

	public boolean getPermissionAdmin() { return getPermission("admin"); }
	public boolean getPermissionAdminEdit() { return getPermission("admin_edit"); }
	public boolean getPermissionAdminExport() { return getPermission("admin_export"); }
	public boolean getPermissionAdminImport() { return getPermission("admin_import"); }
	public boolean getPermissionAdminProject() { return getPermission("admin_project"); }
	public boolean getPermissionAdminUsers() { return getPermission("admin_users"); }
	public boolean getPermissionTeamLeader() { return getPermission("team_leader"); }
	public boolean getPermissionCoding() { return getPermission("coding"); }
	public boolean getPermissionCodingqc() { return getPermission("codingqc"); }
	public boolean getPermissionUnitize() { return getPermission("unitize"); }
	public boolean getPermissionUqc() { return getPermission("uqc"); }
	public boolean getPermissionQa() { return getPermission("qa"); }

}
