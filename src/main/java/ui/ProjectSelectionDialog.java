/*
 * Modal dialog that lets the user pick where to work for a status. The constructor queries the
 * project list, or the volume list when the status is QA, and fills the table from the ResultSet
 * when the task calls back. OK sends an open for the chosen row. On an ok reply it opens a
 * SplitPaneViewer with the reply's batch, volume, name and page, then disposes itself; on any
 * other reply the text goes on the status label. Cancel and closing the window both dispose the
 * dialog and show the owner frame again.
 */
package ui;

import client.ClientTask;
import client.TaskExecuteQuery;
import client.TaskOpenBatch;
import client.TaskOpenVolume;

import common.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import model.ResultSetTableModel;

import org.w3c.dom.Element;

/** Lists the projects with a batch that the user may open in the status, or for QA the volumes
 *  with documents to sample. OK opens one in the viewer; Cancel shows the activity frame again.
 */
public class ProjectSelectionDialog extends JDialog {

	/**
	 * The activity frame, passed on to the viewer and shown again on cancel.
	 */
	private JFrame owner;
	/**
	 * The status name; "QA" switches the query, the labels and the open task.
	 */
	private String whichStatus;

	public ProjectSelectionDialog(JFrame owner, String whichStatus) {
		super(owner, true);
		this.owner = owner;
		this.whichStatus = whichStatus;
		initComponents();
		setLocationRelativeTo(owner);
		// Final so the callback below can read it.
		final boolean qa = "QA".equals(whichStatus);
		// The status is the query's only parameter in both cases.
		final ClientTask task = new TaskExecuteQuery(qa ? "QAVolumeSelectionDialog.volumes" : "ProjectSelectionDialog.projects", whichStatus);
		task.setCallback(new Runnable() {
			public void run() {
				projectTable.setModel(new ResultSetTableModel((ResultSet) task.getResult(),
					new String[] { "Project", qa ? "Volume" : "Batches" }));
				// An empty result leaves OK disabled, since no row can be selected, and explains
				// why on the status label.
				if (projectTable.getRowCount() == 0) {
					statusLabel.setText(qa ? "No volume has documents for QA"
						: "No project has a " + ProjectSelectionDialog.this.whichStatus + " batch for you");
				}
			}
		});
		task.enqueue(this);
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		mainPanel = new JPanel();
		titleLabel = new JLabel();
		scrollPane = new JScrollPane();
		projectTable = new JTable();
		statusLabel = new JLabel();
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();

		String item = "QA".equals(whichStatus) ? "volume" : "project";
		setTitle(whichStatus + ": Select " + (item.equals("volume") ? "Volume" : "Project"));
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		// Closing the window takes the same path as Cancel, so the owner frame is shown again.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				cancelButtonActionPerformed(null);
			}
		});

		mainPanel.setLayout(new BorderLayout(0, 10));
		mainPanel.setBorder(new EmptyBorder(20, 20, 20, 20));
		titleLabel.setText("Select the " + item + " to work on");
		mainPanel.add(titleLabel, BorderLayout.NORTH);

		projectTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		projectTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				// OK is enabled only while a row is selected.
				okButton.setEnabled(projectTable.getSelectedRow() >= 0);
			}
		});
		projectTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				// A double click acts as OK.
				if (evt.getClickCount() > 1) {
					okButton.doClick();
				}
			}
		});
		scrollPane.setViewportView(projectTable);
		scrollPane.setPreferredSize(new Dimension(400, 200));
		mainPanel.add(scrollPane, BorderLayout.CENTER);

		JPanel southPanel = new JPanel(new BorderLayout());
		// A single space keeps the label's height, so the layout does not jump when text arrives.
		statusLabel.setText(" ");
		southPanel.add(statusLabel, BorderLayout.NORTH);
		buttonPanel.setLayout(new GridLayout(1, 0, 20, 0));
		okButton.setText("OK");
		okButton.setEnabled(false);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(okButton);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(cancelButton);
		JPanel buttonHolder = new JPanel();
		buttonHolder.add(buttonPanel);
		southPanel.add(buttonHolder, BorderLayout.SOUTH);
		mainPanel.add(southPanel, BorderLayout.SOUTH);

		getContentPane().add(mainPanel, BorderLayout.CENTER);
		// Enter triggers OK, which does nothing while OK is disabled.
		getRootPane().setDefaultButton(okButton);
		pack();
	}//GEN-END:initComponents

	/** Opens a batch of the selected project; a refusal is shown and the dialog stays. */
	private void okButtonActionPerformed(ActionEvent evt) {
		try {
			int row = projectTable.getSelectedRow();
			// The id is read as a string from model column 2, beyond the two named columns.
			int id = Integer.parseInt((String) projectTable.getModel().getValueAt(row, 2));
			// QA opens a volume by its id; other statuses open a batch of the project for this
			// status.
			final ClientTask task = "QA".equals(whichStatus) ? new TaskOpenVolume(id) : new TaskOpenBatch(id, whichStatus);
			task.setCallback(new Runnable() {
				public void run() {
					Element reply = (Element) task.getResult();
					// Any reply element other than ok carries the refusal as its text.
					if (!"ok".equals(reply.getNodeName())) {
						statusLabel.setText(reply.getTextContent());
						return;
					}
					// volume_id is read only in QA; other statuses pass 0, which the viewer takes
					// as outside QA.
					new SplitPaneViewer(owner, whichStatus, Integer.parseInt(reply.getAttribute("batch_id")),
						"QA".equals(whichStatus) ? Integer.parseInt(reply.getAttribute("volume_id")) : 0,
						reply.getAttribute("batch_name"), Integer.parseInt(reply.getAttribute("page_id"))).setVisible(true);
					// The owner is not shown here; the viewer shows it again when it closes.
					dispose();
				}
			});
			task.enqueue(this);
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	private void cancelButtonActionPerformed(ActionEvent evt) {
		dispose();
		owner.setVisible(true);
	}

	private JPanel mainPanel;
	private JLabel titleLabel;
	private JScrollPane scrollPane;
	private JTable projectTable;
	private JLabel statusLabel;
	private JPanel buttonPanel;
	private JButton okButton;
	private JButton cancelButton;

}
