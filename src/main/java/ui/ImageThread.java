/*
 * Runs the viewer's page requests one at a time on a daemon thread. Callers queue string arrays
 * with request, and run takes each in turn and writes it as a message on
 * Global.theImageConnection. It reads the reply while holding the ImageThread.class lock, then
 * loads the named image file away from the Swing thread. The page, image and failure reason go to
 * SplitPaneViewer.showPage through SwingUtilities.invokeLater. finish queues a sentinel that stops
 * the loop after everything queued before it.
 */
package ui;

import client.Global;

import common.ImageData;
import common.Log;
import common.msg.MessageReader;
import common.msg.MessageWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

/** The background thread that requests the viewer's pages over Global.theImageConnection, holding
 *  the ImageThread.class lock while it uses that connection. It reads each page's image file and
 *  hands the page to the viewer on the Swing thread.
 */
public class ImageThread extends Thread {

	/**
	 * Sentinel compared by identity in run, so only this exact array ends the loop.
	 */
	private static final String[] END = {};

	private final SplitPaneViewer viewer;
	private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<String[]>();

	ImageThread(SplitPaneViewer viewer) {
		super("ImageThread");
		this.viewer = viewer;
		setDaemon(true);
	}

	/** Queues a request: the message name, then its attributes' names and values. */
	void request(String... message) {
		// The array is kept as given and read later on this thread.
		requests.add(message);
	}

	/** Ends the thread after the requests queued before. */
	void finish() {
		requests.add(END);
	}

	public void run() {
		try {
			for (String[] message; (message = requests.take()) != END;) {
				Element reply;
				synchronized (ImageThread.class) {
					MessageWriter writer = Global.theImageConnection.startMessage(message[0]);
					// Attribute pairs start at index 1: request("request_page", "page_id", "5")
					// writes one attribute, page_id=5. A name with no value after it makes
					// message[i + 1] out of range, which ends the thread through Log.quit.
					for (int i = 1; i < message.length; i += 2) {
						writer.writeAttribute(message[i], message[i + 1]);
					}
					writer.endElement();
					writer.close();
					reply = Global.theImageConnection.receiveMessage();
				}
				ImageData data = null;
				BufferedImage image = null;
				// Any reply other than image_data leaves its text as the reason and data as null,
				// which showPage puts on the status line.
				String reason = reply.getTextContent();
				if ("image_data".equals(reply.getNodeName())) {
					data = (ImageData) MessageReader.decode(reply, ImageData.class);
					try {
						image = ImageIO.read(new File(data.path));
						// ImageIO.read returns null for a file no reader recognises, so that case
						// gets its own reason. The reason is null only when an image was read.
						reason = image == null ? data.path + ": not a readable image" : null;
					} catch (IOException e) {
						reason = data.path + ": " + e.getMessage();
					}
				}
				// Final copies for the anonymous Runnable, which runs later on the Swing thread.
				final ImageData shownData = data;
				final BufferedImage shownImage = image;
				final String shownReason = reason;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						viewer.showPage(shownData, shownImage, shownReason);
					}
				});
			}
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

}
