/*
 * Drives the login form by reflection: it types into the private text fields, clicks OK on the
 * event thread and reads the feedback area. One test covers the form's checks and the data it
 * hands over. The other runs DiaClient.login on its own thread against the test server through a
 * refused password, a failed image connection and a final success.
 */
package client;

import static org.junit.jupiter.api.Assertions.*;

import common.msg.MD5;

import java.lang.reflect.Field;
import java.util.concurrent.locks.LockSupport;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import server.TestServer;

class DiaLoginTest {

	DiaLogin login;
	/** The image port typed, when not the server's. */
	String imagePort;

	JTextField field(String name) throws Exception {
		Field field = DiaLogin.class.getDeclaredField(name);
		field.setAccessible(true);
		return (JTextField) field.get(login);
	}

	/** Fills the form, presses OK and returns the feedback shown. */
	String submit(String user, String password, String newPassword, String confirm, String port) throws Exception {
		String[] names = { "userNameField", "passwordField", "newPasswordField", "confirmField", "serverIPField",
			"serverPortField", "imageIPField", "imagePortField" };
		// The server and the image connection both point at localhost.
		String[] texts = { user, password, newPassword, confirm, "localhost", port, "localhost",
			imagePort != null ? imagePort : System.getProperty("dia.image.port", "8222") };
		JTextField[] fields = new JTextField[names.length];
		for (int i = 0; i < names.length; i++) {
			fields[i] = field(names[i]);
		}
		// on the event thread: typing from another thread can deadlock with the form's layout
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < fields.length; i++) {
				fields[i].setText(texts[i]);
			}
		});
		Field ok = DiaLogin.class.getDeclaredField("okButton");
		ok.setAccessible(true);
		Field feedback = DiaLogin.class.getDeclaredField("feedbackArea");
		feedback.setAccessible(true);
		JButton okButton = (JButton) ok.get(login);
		SwingUtilities.invokeAndWait(() -> okButton.doClick());
		// Empty feedback means the form accepted the input.
		return ((JTextArea) feedback.get(login)).getText();
	}

	@Test
	void loginFormChecksItsFieldsAndHandsOverTheDigest() throws Exception {
		SwingUtilities.invokeAndWait(() -> login = new DiaLogin(new DiaLogin.Data(), false));
		assertEquals("Please provide a user name", submit("  ", "pw", "", "", "8111"));
		assertEquals("New password must be at least 8 characters", submit("jane", "pw", "short", "short", "8111"));
		assertEquals("New password and confirmation must be the same", submit("jane", "pw", "longer12", "longer13", "8111"));
		assertEquals("The server port number must be numeric", submit("jane", "pw", "", "", "81x1"));
		assertEquals("", submit("jane", "pw", "longer12", "longer12", "8111"));
		DiaLogin.Data data = login.getLoginData();
		// The user name is upper-cased and the old password is kept as typed, while the new
		// password is handed over as its MD5 digest.
		assertEquals("JANE", data.userName);
		assertEquals("pw", new String(data.password));
		assertEquals(MD5.computeDigest("longer12".toCharArray()), data.newPassword);
		assertEquals(8111, data.serverPort);
		login.dispose();
	}

	@Test
	void theClientLogsInBothConnectionsOnceTheServerAccepts() throws Exception {
		TestServer.start();
		Global.theServerConnection = null;
		SwingUtilities.invokeAndWait(() -> login = new DiaLogin(new DiaLogin.Data(), false));
		// DiaClient.login blocks until a login succeeds, so it runs on its own thread that is
		// joined at the end.
		Thread client = new Thread(() -> DiaClient.login(login));
		client.start();
		String port = Integer.toString(TestServer.port);
		submit("ADMIN", "wrong", "", "", port);
		Field feedback = DiaLogin.class.getDeclaredField("feedbackArea");
		feedback.setAccessible(true);
		// The refusal arrives asynchronously, so the feedback is polled every 25 ms for up to 5 s.
		for (int i = 0; i < 200 && !((JTextArea) feedback.get(login)).getText().startsWith("Invalid"); i++) {
			Thread.sleep(25);
		}
		assertNull(Global.theServerConnection);
		// a refusal while the form's event thread is held: the client waits for the form, not retrying the erased password
		imagePort = "1";
		submit("ADMIN", "ADMIN", "", "", port);
		SwingUtilities.invokeLater(() -> LockSupport.parkNanos(1_000_000_000L));
		JButton okButton = (JButton) TestServer.field(login, "okButton");
		for (int i = 0; i < 200 && !okButton.isEnabled(); i++) {
			Thread.sleep(25);
		}
		// An empty task flushes the event queue, so the feedback is read after the parked task and
		// any update queued behind it.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(((JTextArea) feedback.get(login)).getText().startsWith("Cannot connect"));
		imagePort = null;
		submit("ADMIN", "ADMIN", "", "", port);
		client.join(5000);
		assertFalse(client.isAlive());
		assertTrue(Global.theServerConnection.getPermissionAdmin() && Global.theImageConnection.getPermissionAdmin());
		// Both connections are logged in with admin permission, and they are separate objects.
		assertNotSame(Global.theServerConnection, Global.theImageConnection);
		login.dispose();
	}

}
