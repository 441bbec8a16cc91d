/*
 * Holds the client's static state: the two connections, set by DiaClient.login, and the current
 * main window.
 */
package client;

import java.awt.Window;

/** The client's shared state. */
public class Global {

	public static ServerConnection theServerConnection;

	/** The connection that ui.ImageThread uses for page requests. */
	public static ServerConnection theImageConnection;

	/** The top-level window now shown. */
	public static Window mainWindow;

}
