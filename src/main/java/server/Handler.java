package server;

import java.io.IOException;
import java.sql.SQLException;

import org.w3c.dom.Element;

/** Serves one kind of message: the handler of message x is the class server.Handler_x. */
public abstract class Handler {

	/** A read-only handler's work is not committed. */
	public boolean isReadOnly() {
		return false;
	}

	/** Writes the reply to task.getMessageWriter(). */
	public abstract void run(ServerTask task, Element action) throws IOException, SQLException;

}
