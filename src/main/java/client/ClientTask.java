/*
 * Runs server work off the event thread. enqueue puts a task on a static queue that one daemon
 * thread takes from in order. For each task that thread calls run, then afterDataChange if the
 * task changes data, and then posts the callback to the event thread. enqueue(Component) sets a
 * wait cursor that is reset just before the callback runs. A subclass stores its outcome with
 * setResult, and the callback reads it through getResult.
 */
package client;

import common.Log;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.SwingUtilities;

/** Work for the server, run in order on one background thread; the callback then runs on the
 *  Swing event thread.
 */
public abstract class ClientTask {

	/** Run on the task thread after each task that changed data: the managed models reload. */
	public static Runnable afterDataChange;

	/**
	 * Unbounded, so enqueue never blocks the event thread.
	 */
	private static final BlockingQueue<ClientTask> queue = new LinkedBlockingQueue<ClientTask>();

	static {
		Thread thread = new Thread("ClientTask") {
			public void run() {
				for (;;) {
					try {
						// A single thread, so tasks run strictly one after another and never use a
						// connection at the same time. Anything a task throws ends in Log.quit.
						queue.take().runTask();
					} catch (Throwable th) {
						Log.quit(th);
					}
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	private Object result;
	private Runnable callback;
	private Window waitWindow;

	public abstract void run() throws IOException;

	/** False for tasks that only read. */
	protected boolean changesData() {
		return true;
	}

	protected void setResult(Object result) {
		this.result = result;
	}

	public Object getResult() {
		return result;
	}

	public void setCallback(Runnable callback) {
		this.callback = callback;
	}

	public void enqueue() {
		queue.add(this);
	}

	/** Enqueues the task, showing a wait cursor on the component's window until it is done. */
	public void enqueue(Component component) {
		// A Window passed in is used as it is. For any other component, its enclosing window is
		// used, or none when it has no window yet.
		waitWindow = component instanceof Window ? (Window) component
			: SwingUtilities.getWindowAncestor(component);
		if (waitWindow != null) {
			waitWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		enqueue();
	}

	private void runTask() throws IOException {
		run();
		// Finishes before the callback is posted, so the callback runs after the reload.
		if (changesData() && afterDataChange != null) {
			afterDataChange.run();
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					if (waitWindow != null) {
						waitWindow.setCursor(Cursor.getDefaultCursor());
					}
					if (callback != null) {
						callback.run();
					}
				} catch (Throwable th) {
					Log.quit(th);
				}
			}
		});
	}

}
