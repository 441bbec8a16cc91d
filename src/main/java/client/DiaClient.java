/*
 * Starts the client. It reads the login form's defaults from system properties, shows the form,
 * and loops in login until both connections succeed. Only then does it open the chosen main window
 * on the event thread. login tries the main server first and the image server second, closes
 * whatever it opened when a step is refused or fails, and wipes the typed password after each try.
 */
package client;

import common.Log;
import common.msg.MD5;

import java.io.IOException;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import ui.ActivitySelectionFrame;
import ui.AdminFrame;

/** The client's start: the login form, then the activity window, or with -admin the admin
 *  frame. The form's initial values come from the system properties dia.server,
 *  dia.server.port, dia.image, dia.image.port, dia.user.
 */
public class DiaClient {

	public static void main(String[] args) {
		try {
			DiaLogin.Data initial = new DiaLogin.Data();
			initial.serverIP = System.getProperty("dia.server");
			// Gives 0 when the property is missing or is not a number.
			initial.serverPort = Integer.getInteger("dia.server.port", 0);
			initial.imageIP = System.getProperty("dia.image");
			initial.imagePort = Integer.getInteger("dia.image.port", 0);
			initial.userName = System.getProperty("dia.user");
			// Only the first argument is checked.
			final boolean admin = args.length > 0 && "-admin".equals(args[0]);
			final DiaLogin login = new DiaLogin(initial, admin);
			login.setVisible(true);
			login(login);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					(admin ? AdminFrame.getInstance(login) : new ActivitySelectionFrame(login)).setVisible(true);
				}
			});
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	/** Waits for the form's data until Global.theServerConnection and Global.theImageConnection
	 *  are both logged in; each refusal or failure is shown on the form.
	 */
	public static void login(DiaLogin login) {
		for (;;) {
			DiaLogin.Data data = login.getLoginData();
			ServerConnection scon = null;
			try {
				// The main server's login is sent the MD5 digest, not the typed characters.
				String password = MD5.computeDigest(data.password);
				scon = new ServerConnection(data.serverIP, data.serverPort);
				String reason = scon.login(data.userName, password, data.newPassword);
				if (reason == null) {
					ServerConnection image = new ServerConnection(data.imageIP, data.imagePort);
					// A new password is already in force for the second login.
					reason = image.login(data.userName, data.newPassword.length() > 0 ? data.newPassword : password, "");
					if (reason == null) {
						Global.theServerConnection = scon;
						Global.theImageConnection = image;
						return;
					}
					image.close();
					// The main server had already accepted the login, so it gets a shutdown
					// message rather than a bare close.
					scon.shutdown();
				} else {
					// The login was refused, so a plain socket close is enough.
					scon.close();
				}
				login.enableAfterFailure(reason);
			} catch (IOException e) {
				try {
					if (scon != null) {
						scon.close();
					}
				} catch (IOException e2) {
					Log.print("close: " + e2);
				}
				login.enableAfterFailure("Cannot connect: " + e.getMessage());
			} finally {
				// Runs on every path, success included, so the typed characters are overwritten
				// after each attempt.
				Arrays.fill(data.password, '\0');
			}
			// An empty runnable is enough, because invokeAndWait returns only after the event
			// thread has run everything posted before it.
			try {
				// The form drops its data on the event thread: wait for that before asking again.
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
					}
				});
			} catch (Exception e) {
				Log.quit(e);
			}
		}
	}

}
