/*
 * Admin tab that lists batch counts per project and volume, from the named query
 * BatchingPage.volumes, and creates Coding batches for one selected volume. initComponents starts
 * the table with an empty model that holds only the column names. The first tabSelected wraps a
 * SQL-backed model built from it in a sorter, and every selection registers that model. The button
 * asks for a document count, queues TaskCreateCodingBatches and shows the result in a dialog when
 * the callback runs.
 */
package ui;

import beans.DocsPerBatchDialog;

import client.ClientTask;
import client.TaskCreateCodingBatches;

import common.Log;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import model.ManagedTableModel;
import model.ManagedTableSorter;
import model.SQLManagedTableModel;

/** Per project and volume, the number of batches in each status; Create Coding Batches puts the
 *  selected volume's UComplete documents into Coding batches.
 */
public class BatchingPage extends AbstractPage {

	public BatchingPage(AdminFrame frame) {
		super(frame);
		initComponents();
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		menuBar = exitMenuBar();
		volumeTable = new JTable();
		createButton = new JButton();

		setLayout(new BorderLayout());
		// This empty model only carries the column names; tabSelected hands it to
		// SQLManagedTableModel.makeInstance.
		volumeTable.setModel(new DefaultTableModel(new Object[0][], new String[] { "Project", "Volume", "Unitize", "UQC",
			"UComplete", "Coding", "CodingQC", "QCComplete", "QA", "QAComplete" }));
		volumeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		volumeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				// Enabled only while a row is selected, so the action always has a row to read.
				createButton.setEnabled(volumeTable.getSelectedRow() >= 0);
			}
		});
		add(new JScrollPane(volumeTable), BorderLayout.CENTER);
		createButton.setText("Create Coding Batches");
		createButton.setEnabled(false);
		createButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				createButtonActionPerformed(evt);
			}
		});
		JPanel bottomPane = new JPanel();
		bottomPane.add(createButton);
		add(bottomPane, BorderLayout.SOUTH);
	}//GEN-END:initComponents

	private void createButtonActionPerformed(ActionEvent evt) {
		try {
			// The cast holds because the empty starting model has no rows to select, so the button
			// is first enabled after tabSelected has installed the managed model.
			int volumeId = ((ManagedTableModel) volumeTable.getModel()).getRowId(volumeTable.getSelectedRow());
			DocsPerBatchDialog dialog = new DocsPerBatchDialog(this);
			dialog.setVisible(true);
			// A negative value ends the action without queuing any task.
			int count = dialog.getValue();
			if (count < 0) {
				return;
			}
			// The callback is set before enqueue, so it is in place when the task completes.
			final ClientTask task = new TaskCreateCodingBatches(volumeId, count);
			task.setCallback(new Runnable() {
				public void run() {
					JOptionPane.showMessageDialog(BatchingPage.this, task.getResult() + " coding batches were made.",
						"Create Coding Batches", JOptionPane.INFORMATION_MESSAGE);
				}
			});
			task.enqueue(this);
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	protected boolean exitPageCheck() {
		return true;
	}

	protected JMenuBar getPageJMenuBar() {
		return menuBar;
	}

	/** The counts are loaded on the first selection and again on each later one. */
	protected void tabSelected() {
		// The instanceof test tells the starting model from the managed one, so the model is
		// replaced only once.
		if (!(volumeTable.getModel() instanceof ManagedTableModel)) {
			volumeTable.setModel(new ManagedTableSorter(new int[] { 0, 1 },
				SQLManagedTableModel.makeInstance("BatchingPage.volumes", volumeTable.getModel())));
		}
		((ManagedTableModel) volumeTable.getModel()).register();
	}

	private JMenuBar menuBar;
	private JTable volumeTable;
	private JButton createButton;

}
