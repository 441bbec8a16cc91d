/*
 * Tests QA sampling and closing, first through TaskSampleQA and TaskCloseQA directly, then through
 * the QA viewer and its dialogs. coded builds a QCComplete batch and records a Coding history row
 * for a coder, so samples can be drawn per coder. flags reads that coder's two values from the
 * sample dialog's coder query. Each test checks the outcome in the qasample, batch and mail
 * tables.
 */
package ui;

import static org.junit.jupiter.api.Assertions.*;
import static server.TestServer.field;
import static server.TestServer.waitFor;
import static server.TestServer.window;
import static server.TestServer.insert;
import static ui.WorkTest.*;

import beans.QACommentsDialog;

import client.Global;
import client.ServerConnection;
import client.Sql;
import client.TaskCloseQA;
import client.TaskOpenVolume;
import client.TaskSampleQA;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.TestServer;

class QATest {

	@BeforeAll
	static void users() throws Exception {
		WorkTest.users();
	}

	/** A QCComplete batch that the coder coded, with a document per flag. */
	static int coded(int volume, int coder, String... flags) throws Exception {
		// batch returns the page ids followed by the batch id, so index flags.length is the batch.
		int batch = batch(volume, "QCComplete", flags)[flags.length];
		try (Connection con = TestServer.database()) {
			// The history row names the coder that the batch is sampled and rejected under.
			insert(con, "INSERT INTO batchhistory (batch_id, users_id, status, start_time) VALUES (?, ?, 'Coding', CURRENT_TIMESTAMP)",
				batch, coder);
		}
		return batch;
	}

	/** The coder's two flags in the sample dialog's coder list. */
	static String flags(ServerConnection scon, String coder) throws Exception {
		// Returns null when the coder has no row.
		ResultSet rs = Sql.executeQuery(scon, "QASampleDialog.coder", null, false);
		while (rs.next()) {
			if (coder.equals(rs.getString(1))) {
				return rs.getString(3) + " " + rs.getString(4);
			}
		}
		return null;
	}

	@Test
	void samplesAreDrawnPerCoderAndClosedOrRejected() throws Exception {
		int[] pv = volume("QA");
		// Relies on OTHER's users_id directly following WORKER's.
		int otherId = workerId + 1;
		int workerBatch = coded(pv[1], workerId, "D", "D", "D", "D");
		int otherBatch = coded(pv[1], otherId, "D");
		ServerConnection qa = TestServer.login("ADMIN", "ADMIN");
		run(qa, () -> new TaskOpenVolume(pv[1]));
		assertEquals("1 0", flags(qa, "WORKER"));
		// 25 percent of WORKER's four documents gives 1 sample, and WORKER's flags change from 1 0
		// to 0 1.
		assertEquals(1, run(qa, () -> new TaskSampleQA(25, null, "" + workerId, true)));
		assertEquals("0 1", flags(qa, "WORKER"));
		// 50 percent of the same four documents gives 2 more.
		assertEquals(2, run(qa, () -> new TaskSampleQA(50, null, "" + workerId, false)));
		// With no coder and 0 percent, 1 more document is still sampled, so the total is 1 + 2 + 1
		// = 4.
		assertEquals(1, run(qa, () -> new TaskSampleQA(0, null, null, true)));
		assertEquals("4", select("SELECT COUNT(*) FROM qasample WHERE status = 'QA' AND volume_id = ", pv[1]));

		// Closing WORKER's samples without rejection finishes that batch as QAComplete.
		assertEquals("1", run(qa, () -> new TaskCloseQA(null, "" + workerId, false, "")));
		assertEquals("QAComplete", select("SELECT status FROM batch WHERE batch_id = ", workerBatch));
		// Rejecting the rest sends OTHER's batch back to Coding, held for its coder, and mails the
		// trimmed comment to that coder.
		assertEquals("1", run(qa, () -> new TaskCloseQA(null, null, true, " Dates are wrong ")));
		assertEquals("Coding " + otherId, select("SELECT status, hold_users_id FROM batch WHERE batch_id = ", otherBatch));
		assertEquals("Dates are wrong", select("SELECT m.mail_text FROM mailsent m JOIN mailreceived r ON r.mailsent_id = m.mailsent_id"
			+ " WHERE r.users_id = ", otherId));
		assertEquals("0", select("SELECT COUNT(*) FROM qasample WHERE status = 'QA' AND volume_id = ", pv[1]));
		assertEquals("0 0", flags(qa, "OTHER"));
	}

	@Test
	void aQAUserSamplesSeesAndRejectsFromTheActivityWindow() throws Exception {
		int[] pv = volume("QAView");
		coded(pv[1], workerId, "D");
		coded(pv[1], workerId, "D");
		Global.theServerConnection = TestServer.login("ADMIN", "ADMIN");
		Global.theImageConnection = TestServer.login("ADMIN", "ADMIN");
		ActivitySelectionFrame[] frame = new ActivitySelectionFrame[1];
		SplitPaneViewer viewer = openViewer(frame, "qaButton", "QAView");
		// Before any sample is taken, the viewer has no page to show.
		waitFor(() -> "Page not found".equals(viewer.statusLine.getText()));
		click(viewer, "sampleButton");
		QASampleDialog sample = window(QASampleDialog.class);
		JTextField percent = (JTextField) field(sample, "percent");
		SwingUtilities.invokeAndWait(() -> percent.setText("50"));
		click(sample, "allButton");
		waitFor(() -> ((JButton) field(sample, "okButton")).isEnabled());
		click(sample, "okButton");
		JLabel bates = (JLabel) field(viewer, "batesLabel");
		waitFor(() -> bates.getText() != null && bates.getText().startsWith("Bates: W"));
		// 50 percent over two single-document batches puts one batch into QA.
		assertEquals("1", select("SELECT COUNT(*) FROM batch WHERE status = 'QA' AND volume_id = ", pv[1]));

		// The rejection passes through the close, comments and mail dialogs in turn, and the mail
		// dialog reports the count.
		click(viewer, "rejectButton");
		QACloseDialog close = window(QACloseDialog.class);
		click(close, "allButton");
		waitFor(() -> ((JButton) field(close, "okButton")).isEnabled());
		click(close, "okButton");
		QACommentsDialog comments = window(QACommentsDialog.class);
		JTextArea text = (JTextArea) field(comments, "commentsText");
		SwingUtilities.invokeAndWait(() -> text.setText("Recheck"));
		click(comments, "okButton");
		QAMailDialog mail = window(QAMailDialog.class);
		assertEquals("1 batches have been REJECTED.", ((JLabel) field(mail, "titleLabel")).getText());
		click(mail, "okButton");
		// The close dialog is disposed once the mail dialog is confirmed, and the batch is then
		// back in Coding.
		waitFor(() -> !close.isDisplayable());
		assertEquals("1", select("SELECT COUNT(*) FROM batch WHERE status = 'Coding' AND volume_id = ", pv[1]));
		SwingUtilities.invokeAndWait(() -> frame[0].dispose());
		SwingUtilities.invokeAndWait(() -> viewer.dispose());
	}

	@Test
	void theSampleDialogTakesOneSampleForTwoPressesOfOK() throws Exception {
		int[] pv = volume("Twice");
		coded(pv[1], workerId, "D", "D", "D", "D");
		Global.theServerConnection = TestServer.login("ADMIN", "ADMIN");
		run(Global.theServerConnection, () -> new TaskOpenVolume(pv[1]));
		// invokeLater so the test thread can go on to find the dialog even if showing it does not
		// return.
		SwingUtilities.invokeLater(() -> new QASampleDialog((JFrame) null, null).setVisible(true));
		QASampleDialog dialog = window(QASampleDialog.class);
		JTextField percent = (JTextField) field(dialog, "percent");
		AbstractButton all = (AbstractButton) field(dialog, "allButton");
		AbstractButton sampleNew = (AbstractButton) field(dialog, "sampleNewButton");
		AbstractButton ok = (AbstractButton) field(dialog, "okButton");
		// The dialog selects sample-new once it has loaded, so the test waits for that before
		// pressing anything.
		waitFor(() -> sampleNew.isSelected());
		// Both OK presses run in one event-thread turn, so the second comes before the first
		// sample's result; only one sample may be taken, 2 documents, which is 50 percent of 4.
		SwingUtilities.invokeAndWait(() -> {
			percent.setText("50");
			all.doClick();
			ok.doClick();
			ok.doClick();
		});
		waitFor(() -> !dialog.isVisible());
		assertEquals(2, dialog.getDocumentCount());
		assertEquals("2", select("SELECT COUNT(*) FROM qasample WHERE volume_id = ", pv[1]));
	}

}
