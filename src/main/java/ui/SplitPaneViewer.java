/*
 * Main work window for a batch or a QA volume. Page navigation never waits on the server on the
 * Swing thread. requestPage and the Go button queue request messages on an ImageThread, and the
 * replies come back through showPage. The constructor starts that thread and asks for the first
 * page, and closeViewer finishes it. The shown page is kept in page, which the move, boundary and
 * issue actions read. When a CodingPanel exists, its leave and save callbacks decide when a page
 * change or a close goes ahead.
 */
package ui;

import beans.AddEditIssue;
import beans.IbaseConstants;

import client.ClientTask;
import client.Global;
import client.TaskCloseBatch;
import client.TaskOpenVolume;
import client.TaskRequestRequeue;
import client.TaskSendPageBoundary;

import common.ImageData;
import common.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/** The viewer window: the page image beside the page's facts and the moves through the batch,
 *  over a status line. In Unitize and UQC it also sets the shown page's boundary. In QA it moves
 *  through the open QA samples of a volume, and samples, closes and rejects them.
 */
public class SplitPaneViewer extends JFrame {

	/** The levels a move goes by; the index is the boundary of a page request. */
	private static final String[] LEVELS = { "Page", "Child", "Document", "Folder", "Box" };
	/** The boundary flag of each level, "" for none. */
	private static final String[] FLAGS = { IbaseConstants.EMPTY, IbaseConstants.CHILD,
		IbaseConstants.DOCUMENT, IbaseConstants.FOLDER, IbaseConstants.BOX };

	/** The line that tells the user of the last action's outcome. */
	protected JLabel statusLine = new JLabel(" ");

	/**
	 * The frame to show again when the viewer closes.
	 */
	private JFrame activityFrame;
	/**
	 * The status name; it decides which boundary, coding and reject controls appear.
	 */
	private String whichStatus;
	/**
	 * Sent with every page request, and used for the close statistics and the requeue.
	 */
	private int batchId;
	/** The volume of the QA samples shown, or 0 outside QA. */
	private int volumeId;
	private String batchName;
	/** The page shown, or null before the first arrives. */
	private ImageData page;
	/**
	 * Started in the constructor and ended in closeViewer; all page requests go through it in
	 * order.
	 */
	private ImageThread imageThread;
	/** Set while showPage sets the boundary box, so that this sends nothing. */
	private boolean showingPage = false;

	/** Opens the viewer on a page of the open batch, or in QA of the volume's samples; closing it
	 *  shows the activity frame again.
	 */
	public SplitPaneViewer(JFrame activityFrame, String whichStatus, int batchId, int volumeId, String batchName, int pageId) {
		this.activityFrame = activityFrame;
		this.whichStatus = whichStatus;
		this.batchId = batchId;
		this.volumeId = volumeId;
		this.batchName = batchName;
		initComponents();
		// The thread must exist before requestPage, which queues on it.
		imageThread = new ImageThread(this);
		imageThread.start();
		// A delta of 0 with boundary 0 asks for the given page itself.
		requestPage(pageId, 0, 0, false);
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		splitPane = new JSplitPane();
		imageScrollPane = new JScrollPane();
		imageLabel = new JLabel();
		controlPanel = new JPanel();
		batchLabel = new JLabel();
		batesLabel = new JLabel();
		documentLabel = new JLabel();
		boundaryPanel = new JPanel();
		// Index i of the combo matches FLAGS[i]; index 0 shows None for the empty flag.
		boundaryCombo = new JComboBox(new String[] { "None", LEVELS[1], LEVELS[2], LEVELS[3], LEVELS[4] });
		movePanel = new JPanel();
		firstButton = new JButton();
		lastButton = new JButton();
		batesPanel = new JPanel();
		batesField = new JTextField(12);
		goButton = new JButton();
		buttonPanel = new JPanel();
		issuesButton = new JButton();
		sampleButton = new JButton();
		closeButton = new JButton();
		rejectButton = new JButton();

		setTitle(whichStatus + " - " + batchName);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closeViewer();
			}
		});

		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		imageScrollPane.setViewportView(imageLabel);
		imageScrollPane.setPreferredSize(new Dimension(700, 700));
		splitPane.setLeftComponent(imageScrollPane);

		controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.Y_AXIS));
		controlPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		batchLabel.setText((volumeId != 0 ? "Volume: " : "Batch: ") + batchName);
		controlPanel.add(batchLabel);
		controlPanel.add(batesLabel);
		controlPanel.add(documentLabel);

		boundaryPanel.add(new JLabel("Boundary:"));
		boundaryCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				boundaryComboActionPerformed(evt);
			}
		});
		boundaryPanel.add(boundaryCombo);
		// Only Unitize and UQC can change boundaries.
		boundaryPanel.setVisible("Unitize".equals(whichStatus) || "UQC".equals(whichStatus));
		controlPanel.add(boundaryPanel);

		movePanel.setLayout(new GridLayout(0, 3, 5, 5));
		// Each row has three columns (back, level name, forward). The loop builds five rows, and
		// First, a blank label and Last make a sixth.
		for (int i = 0; i < LEVELS.length; i++) {
			movePanel.add(moveButton("<", -1, i));
			movePanel.add(new JLabel(LEVELS[i], SwingConstants.CENTER));
			movePanel.add(moveButton(">", 1, i));
		}
		firstButton.setText("First");
		firstButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Page 0 with findLast false asks for the first page of the batch.
				requestPage(0, 0, 0, false);
			}
		});
		movePanel.add(firstButton);
		movePanel.add(new JLabel());
		lastButton.setText("Last");
		lastButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				requestPage(0, 0, 0, true);
			}
		});
		movePanel.add(lastButton);
		controlPanel.add(movePanel);

		batesPanel.add(new JLabel("Bates:"));
		batesPanel.add(batesField);
		goButton.setText("Go");
		ActionListener goListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				goButtonActionPerformed(evt);
			}
		};
		goButton.addActionListener(goListener);
		// Pressing Enter in the Bates field works like Go.
		batesField.addActionListener(goListener);
		batesPanel.add(goButton);
		controlPanel.add(batesPanel);

		// QA and every status starting with Coding get the coding panel. Elsewhere codingPanel
		// stays null, which showPage and closeBatch test.
		if (volumeId != 0 || whichStatus.startsWith("Coding")) {
			codingPanel = new CodingPanel(this);
			controlPanel.add(codingPanel);
		}

		buttonPanel.setLayout(new GridLayout(0, 1, 5, 5));
		issuesButton.setText("Issues");
		issuesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				issuesButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(issuesButton);
		sampleButton.setText("Sample");
		sampleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				sampleButtonActionPerformed(evt);
			}
		});
		// Sample is shown only in QA, that is when volumeId is not 0.
		sampleButton.setVisible(volumeId != 0);
		buttonPanel.add(sampleButton);
		closeButton.setText(volumeId != 0 ? "Close QA" : "Close Batch");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				closeBatch(false);
			}
		});
		buttonPanel.add(closeButton);
		rejectButton.setText(volumeId != 0 ? "Reject QA" : "Reject Batch");
		rejectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				closeBatch(true);
			}
		});
		// Reject is offered in QA, UQC and CodingQC.
		rejectButton.setVisible(volumeId != 0 || "UQC".equals(whichStatus) || "CodingQC".equals(whichStatus));
		buttonPanel.add(rejectButton);
		controlPanel.add(buttonPanel);

		splitPane.setRightComponent(controlPanel);
		getContentPane().add(splitPane, BorderLayout.CENTER);
		getContentPane().add(statusLine, BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	private JButton moveButton(String text, final int delta, final int boundary) {
		JButton button = new JButton(text);
		// For example, delta -1 with boundary 2 gives the tooltip "Back one document".
		button.setToolTipText((delta < 0 ? "Back one " : "Forward one ") + LEVELS[boundary].toLowerCase());
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Moves do nothing until the first page has arrived.
				if (page != null) {
					requestPage(page.page_id, delta, boundary, false);
				}
			}
		});
		return button;
	}

	/** Asks for a page of the batch; page 0 is its first page, or its last when findLast. */
	private void requestPage(int pageId, int delta, int boundary, boolean findLast) {
		// Sent as attribute pairs: booleans as YES or NO, numbers as decimal text.
		imageThread.request("request_page", "page_id", Integer.toString(pageId), "delta", Integer.toString(delta),
			"boundary", Integer.toString(boundary), "find_last", findLast ? "YES" : "NO",
			"batch_id", Integer.toString(batchId), "volume_id", Integer.toString(volumeId));
	}

	/** Shows the page that ImageThread brings; with no data the reason goes on the status line, and
	 *  an image that could not be read is replaced by the reason.
	 */
	void showPage(final ImageData data, final BufferedImage image, final String reason) {
		try {
			// With no data the current page stays shown and only the status line changes.
			if (data == null) {
				statusLine.setText(reason);
			} else if (codingPanel != null) {
				// The page is swapped in only when the coding panel runs this callback.
				codingPanel.leave(data, new Runnable() {
					public void run() {
						display(data, image, reason);
					}
				});
			} else {
				display(data, image, reason);
			}
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	private void display(ImageData data, BufferedImage image, String reason) {
		try {
			page = data;
			// Clears any earlier status once a page arrives.
			statusLine.setText(" ");
			batesLabel.setText("Bates: " + data.bates_number);
			documentLabel.setText("Document: " + data.document_number);
			selectBoundary();
			if (image == null) {
				imageLabel.setIcon(null);
				// An image that could not be read shows its reason in place of the picture.
				imageLabel.setText(reason);
			} else {
				// Before the window is first laid out the viewport has no width yet.
				int width = imageScrollPane.getViewport().getWidth() > 0 ? imageScrollPane.getViewport().getWidth()
					: imageScrollPane.getPreferredSize().width;
				// Only images wider than the viewport are scaled, and a height of -1 keeps the
				// aspect ratio. For example, a 1400 by 1800 image in a 700 wide viewport shows at
				// 700 by 900; narrower images show at full size.
				Image shown = image.getWidth() > width
					? image.getScaledInstance(width, -1, Image.SCALE_SMOOTH) : image;
				imageLabel.setText(null);
				imageLabel.setIcon(new ImageIcon(shown));
			}
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	private void selectBoundary() {
		// setSelectedIndex fires the combo's action listener, and this flag stops that from being
		// sent back as a boundary change.
		showingPage = true;
		// A flag that is not in FLAGS gives -1, which leaves the combo with no selection.
		boundaryCombo.setSelectedIndex(Arrays.asList(FLAGS).indexOf(page.boundary_flag));
		showingPage = false;
	}

	private void boundaryComboActionPerformed(ActionEvent evt) {
		try {
			// Ignores changes made by selectBoundary, and any made before the first page arrives.
			if (showingPage || page == null) {
				return;
			}
			// The combo index picks the flag; for example, index 2 sends FLAGS[2], the DOCUMENT
			// constant.
			final ClientTask task = new TaskSendPageBoundary(page.page_id, FLAGS[boundaryCombo.getSelectedIndex()]);
			task.setCallback(new Runnable() {
				public void run() {
					if ("ok".equals(task.getResult())) {
						// On success the same page is requested again, so the shown facts reflect
						// the new boundary.
						requestPage(page.page_id, 0, 0, false);
					} else {
						statusLine.setText((String) task.getResult());
						// On failure the combo goes back to the page's stored flag.
						selectBoundary();
					}
				}
			});
			task.enqueue(this);
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	private void goButtonActionPerformed(ActionEvent evt) {
		// Looks up by Bates number within the batch, or within the volume in QA, with surrounding
		// spaces trimmed.
		imageThread.request("request_page_by_bates", "bates_number", batesField.getText().trim(),
			"batch_id", Integer.toString(batchId), "volume_id", Integer.toString(volumeId));
	}

	private void issuesButtonActionPerformed(ActionEvent evt) {
		try {
			if (page != null) {
				// Needs a shown page; before the first one arrives the button does nothing.
				new AddEditIssue(this, page.page_id).setVisible(true);
			}
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	/** Takes a QA sample, then shows its first page. */
	private void sampleButtonActionPerformed(ActionEvent evt) {
		try {
			QASampleDialog dialog = new QASampleDialog(this, sampleButton);
			dialog.setVisible(true);
			// The count is read after setVisible returns, and the first page is requested again
			// only when documents were sampled.
			if (dialog.getDocumentCount() > 0) {
				requestPage(0, 0, 0, false);
			}
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	/** Closes or rejects the batch, shows its statistics, sends a requeue when hours were given,
	 *  then closes the viewer. In QA it closes or rejects QA samples and stays.
	 */
	private void closeBatch(final boolean reject) {
		// Without a coding panel the close goes ahead at once; with one, it waits until save calls
		// back.
		if (codingPanel == null) {
			closeSaved(reject);
		} else {
			codingPanel.save(new Runnable() {
				public void run() {
					closeSaved(reject);
				}
			});
		}
	}

	private void closeSaved(final boolean reject) {
		try {
			if (volumeId != 0) {
				// The dialog gets the button that was pressed and whether this is a reject.
				new QACloseDialog(this, reject ? rejectButton : closeButton, reject).setVisible(true);
				// The closed samples' pages are no longer in QA.
				page = null;
				imageLabel.setIcon(null);
				batesLabel.setText(" ");
				documentLabel.setText(" ");
				// Then asks for the first page of the samples still open.
				requestPage(0, 0, 0, false);
				return;
			}
			// Outside QA the close goes to the server first, and on failure the viewer stays open
			// with the reason on the status line.
			final ClientTask task = new TaskCloseBatch(reject);
			task.setCallback(new Runnable() {
				public void run() {
					if (!"ok".equals(task.getResult())) {
						statusLine.setText((String) task.getResult());
						return;
					}
					// !reject is passed, so a close and a reject give the dialog opposite flags.
					StatisticsDialog dialog = new StatisticsDialog(SplitPaneViewer.this, whichStatus, batchId, !reject, batchName);
					dialog.setVisible(true);
					// Zero or fewer hours sends no requeue.
					if (dialog.getHours() > 0) {
						new TaskRequestRequeue(batchId, dialog.getHours()).enqueue();
					}
					// The viewer closes only after the statistics dialog returns.
					closeViewer();
				}
			});
			task.enqueue(this);
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	/** Closes the viewer and shows the activity frame again; an open batch stays the user's. */
	private void closeViewer() {
		if (volumeId != 0) {
			// In QA, an open of volume 0 is sent before closing; outside QA nothing is sent.
			new TaskOpenVolume(0).enqueue();
		}
		// Requests queued before this still run, then the thread ends; as a daemon it does not
		// keep the program alive.
		imageThread.finish();
		dispose();
		activityFrame.setVisible(true);
	}

	/** Keeps Global.mainWindow pointing at the shown window. */
	public void setVisible(boolean flag) {
		if (flag) {
			// Only the viewer shown most recently is recorded; hiding a different window leaves
			// the record unchanged.
			Global.mainWindow = this;
		} else if (Global.mainWindow == this) {
			Global.mainWindow = null;
		}
		super.setVisible(flag);
	}

	/** Clears the status line of the viewer that holds the component, if any. */
	public static void clearViewerStatus(Component component) {
		Component window = SwingUtilities.getWindowAncestor(component);
		// getWindowAncestor gives null for a component not yet in a window, so such a component
		// and one outside a viewer are both ignored.
		if (window instanceof SplitPaneViewer) {
			((SplitPaneViewer) window).statusLine.setText(" ");
		}
	}

	private JSplitPane splitPane;
	private JScrollPane imageScrollPane;
	private JLabel imageLabel;
	private JPanel controlPanel;
	private JLabel batchLabel;
	private JLabel batesLabel;
	private JLabel documentLabel;
	private JPanel boundaryPanel;
	private JComboBox boundaryCombo;
	private JPanel movePanel;
	private JButton firstButton;
	private JButton lastButton;
	private JPanel batesPanel;
	private JTextField batesField;
	private JButton goButton;
	private JPanel buttonPanel;
	private JButton issuesButton;
	private JButton sampleButton;
	private JButton closeButton;
	private JButton rejectButton;
	private CodingPanel codingPanel;

}
