/*
 * Checks that queued tasks run in the order they were enqueued and that their callbacks run on the
 * event dispatch thread: an update writes a project setting and a later query reads it back.
 */
package client;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import server.TestServer;

class ClientTaskTest {

	@Test
	void tasksRunInOrderWithCallbacksOnTheEventThread() throws Exception {
		Global.theServerConnection = TestServer.login("ADMIN", "ADMIN");
		int project;
		try (Statement st = TestServer.database().createStatement()) {
			st.executeUpdate("INSERT INTO project (project_name) VALUES ('Queued')", Statement.RETURN_GENERATED_KEYS);
			ResultSet keys = st.getGeneratedKeys();
			keys.next();
			project = keys.getInt(1);
		}
		// The list is synchronized because the callbacks add to it on the event thread while the
		// test thread reads it.
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		final ClientTask update = new TaskExecuteUpdate("ProjectAdminPage.set_split_documents", "0", Integer.toString(project));
		final ClientTask query = new TaskExecuteQuery("ProjectAdminPage.get_split_documents", Integer.toString(project));
		final CountDownLatch done = new CountDownLatch(2);
		update.setCallback(new Runnable() {
			public void run() {
				events.add("update " + update.getResult() + " " + SwingUtilities.isEventDispatchThread());
				done.countDown();
			}
		});
		query.setCallback(new Runnable() {
			public void run() {
				try {
					ResultSet rs = (ResultSet) query.getResult();
					rs.next();
					events.add("query " + rs.getString(1));
				} catch (Exception e) {
					events.add(e.toString());
				}
				done.countDown();
			}
		});
		update.enqueue();
		// The query sees 0 only because it runs after the update, and the latch waits up to 10 s
		// for both callbacks.
		query.enqueue();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(List.of("update 1 true", "query 0"), events);
	}

}
