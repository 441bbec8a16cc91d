/*
 * Starts one Dia server per test JVM on a fresh H2 database in MySQL mode under a temporary
 * directory. It passes the database URL and two free ports through system properties before
 * calling DiaListener.main. The url field doubles as the started flag, so start runs once and
 * login calls it first. The other helpers poll Swing windows and conditions, read private fields
 * by reflection and drain the client task queue, so tests can assert after asynchronous work has
 * ended.
 */
package server;

import client.ClientTask;
import client.ServerConnection;
import client.TaskExecuteQuery;
import common.msg.MD5;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** One server for the test run, on free local ports with a new H2 database. */
public class TestServer {

	public static int port;
	private static String url;

	public static synchronized void start() throws Exception {
		// Synchronized together with this null check, so concurrent callers start the server only
		// once.
		if (url != null) {
			return;
		}
		File dir = Files.createTempDirectory("dia").toFile();
		url = "jdbc:h2:" + dir.getAbsolutePath() + "/dia;MODE=MySQL";
		port = freePort();
		System.setProperty("dia.db", url);
		System.setProperty("dia.port", Integer.toString(port));
		System.setProperty("dia.image.port", Integer.toString(freePort()));
		DiaListener.main(new String[0]);
	}

	private static int freePort() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket closes again before the
		// server binds that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public static Connection database() throws SQLException {
		return DiaListener.connect();
	}

	/** Runs the insert and returns its generated key. */
	public static int insert(Connection con, String sql, Object... values) throws SQLException {
		return Handler.insert(con, sql, values);
	}

	/** A logged-in connection. */
	public static ServerConnection login(String user, String password) throws Exception {
		start();
		ServerConnection scon = new ServerConnection("localhost", port);
		String reason = scon.login(user, MD5.computeDigest(password.toCharArray()), "");
		if (reason != null) {
			throw new Exception(reason);
		}
		return scon;
	}

	/** The shown window of the type, waiting for it. */
	public static <T extends Window> T window(Class<T> type) throws Exception {
		// 400 polls of 25 ms give a window about ten seconds to show; the first visible match in
		// Window.getWindows order is returned.
		for (int i = 0; i < 400; i++) {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isVisible()) {
					return type.cast(window);
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no " + type.getSimpleName() + " is shown");
	}

	/** Waits until the condition holds, then for the tasks enqueued meanwhile. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 200 polls of 25 ms, about five seconds; the condition is checked once more after
		// the loop, so a change at the last moment still passes.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(25);
		}
		if (!condition.call()) {
			throw new AssertionError("the condition did not come true");
		}
		drainTasks();
	}

	/** A field of the owner's class or of a class it extends. */
	public static Object field(Object owner, String name) throws Exception {
		// Walks up from the runtime class, so a subclass field hides a superclass field of the
		// same name; when no class declares it, the NoSuchFieldException comes from the topmost
		// class.
		for (Class<?> type = owner.getClass();; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				if (type.getSuperclass() == null) {
					throw e;
				}
			}
		}
	}

	/** Waits until the tasks enqueued so far, and those that they enqueue, have run their
	 *  callbacks.
	 */
	public static void drainTasks() throws Exception {
		// Two marker rounds: the first callback fires after the tasks queued before it, and tasks
		// those tasks enqueue sit ahead of the second marker.
		for (int i = 0; i < 2; i++) {
			final CountDownLatch done = new CountDownLatch(1);
			ClientTask task = new TaskExecuteQuery("ReportPage.teamCombo");
			task.setCallback(() -> done.countDown());
			task.enqueue();
			if (!done.await(10, TimeUnit.SECONDS)) {
				throw new Exception("the task queue is stuck");
			}
		}
	}

}
