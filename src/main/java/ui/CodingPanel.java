/*
 * Edits a project's coding values in the viewer. The constructor queues CodingPanel.fields, and
 * makeFields then builds parallel arrays indexed by field position. For each new page, leave works
 * out from the page's ranges which fields now belong to another child and sends their pending
 * values through send. Only after a successful reply does it load the new child's values and run
 * the show callback. Until the fields arrive the arrays are empty, so an earlier page is only kept
 * in lastPage and loaded once the fields exist.
 */
package ui;

import beans.LTextButton;

import client.ClientTask;
import client.TaskExecuteQuery;
import client.TaskSendDocumentValues;

import common.ImageData;
import common.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/** The viewer's coding fields: one LTextButton per field of the project, holding the value of the
 *  shown page's range at the field's level (the value belongs to the range's first child).
 *  Leaving a range, Save and closing send its values with document_values; a refusal keeps the
 *  viewer on the range.
 */
public class CodingPanel extends JPanel {

	private SplitPaneViewer viewer;
	/**
	 * Starts empty so that leave and save loop over no fields before the field query returns.
	 */
	private int[] fieldIds = new int[0];
	/** 1 child, 2 document, 3 folder, 4 box. */
	private int[] fieldLevels;
	private LTextButton[] fieldBoxes;
	/** The child that each field's shown value belongs to; 0 before the first page. */
	private int[] children;
	/** Set once a field's shown value has been sent. */
	private boolean[] sent;
	/** The last page that reached the panel. */
	private ImageData lastPage;

	CodingPanel(SplitPaneViewer viewer) {
		this.viewer = viewer;
		initComponents();
		final ClientTask task = new TaskExecuteQuery("CodingPanel.fields");
		task.setCallback(new Runnable() {
			public void run() {
				try {
					ResultSet rs = (ResultSet) task.getResult();
					List<String[]> fields = new ArrayList<String[]>();
					while (rs.next()) {
						// Keeps columns 1, 2 and 4 of each row as id, name and level; column 3 is
						// not read.
						fields.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(4) });
					}
					makeFields(fields);
				} catch (Throwable th) {
					Log.quit(th);
				}
			}
		});
		task.enqueue(this);
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		fieldPanel = new JPanel();
		saveButton = new JButton();

		setLayout(new BorderLayout());
		setBorder(new TitledBorder("Fields"));
		fieldPanel.setLayout(new GridLayout(0, 1));
		add(fieldPanel, BorderLayout.CENTER);
		saveButton.setText("Save");
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				save(null);
			}
		});
		add(saveButton, BorderLayout.SOUTH);
	}//GEN-END:initComponents

	/** Adds a labelled box per field (id, name, level), then loads the shown page's values. */
	private void makeFields(List<String[]> fields) {
		fieldIds = new int[fields.size()];
		fieldLevels = new int[fields.size()];
		fieldBoxes = new LTextButton[fields.size()];
		children = new int[fields.size()];
		sent = new boolean[fields.size()];
		for (int i = 0; i < fieldIds.length; i++) {
			fieldIds[i] = Integer.parseInt(fields.get(i)[0]);
			fieldLevels[i] = Integer.parseInt(fields.get(i)[2]);
			fieldBoxes[i] = new LTextButton(fields.get(i)[1], 20);
			fieldBoxes[i].setMaximumColumns(0);
			fieldPanel.add(new JLabel(fields.get(i)[1]));
			fieldPanel.add(fieldBoxes[i]);
		}
		// Caps the panel's height at its preferred height now that the boxes are in, so a layout
		// does not stretch it.
		setMaximumSize(new Dimension(Integer.MAX_VALUE, getPreferredSize().height));
		viewer.validate();
		if (lastPage != null) {
			// A page that arrived before the fields is handled now, with no callback to run.
			leave(lastPage, null);
		}
	}

	/** Before the page is shown: sends the values of the ranges that it leaves, then loads its own
	 *  and runs show. A refusal goes on the status line, and the page is not shown.
	 */
	void leave(final ImageData page, final Runnable show) {
		lastPage = page;
		final int[] next = new int[fieldIds.length];
		final List<Integer> left = new ArrayList<Integer>();
		String[] ranges = page.ranges.split(",");
		for (int i = 0; i < fieldIds.length; i++) {
			// Field level n reads position n-1 of ranges, so "12,10,10,3" gives a document-level
			// field child 10. A field is left when that child differs from the one it shows; since
			// children start at 0, every field counts as left on the first page.
			next[i] = Integer.parseInt(ranges[fieldLevels[i] - 1]);
			if (next[i] != children[i]) {
				left.add(i);
			}
		}
		// load and show run only inside send's success callback, so on a refusal neither runs and
		// the old values and page stay.
		send(left, new Runnable() {
			public void run() {
				load(left, next);
				if (show != null) {
					show.run();
				}
			}
		});
	}

	/** Sends the values not sent yet or changed since, then runs then (when not null). */
	void save(Runnable then) {
		List<Integer> all = new ArrayList<Integer>();
		for (int i = 0; i < fieldIds.length; i++) {
			all.add(i);
		}
		send(all, then);
	}

	private void send(final List<Integer> fields, final Runnable then) {
		final List<Integer> changed = new ArrayList<Integer>();
		for (int i : fields) {
			// A child of 0 means the field shows nothing yet, so there is nothing to send. A shown
			// value is sent once even when unedited, and after that only when it is edited again.
			if (children[i] != 0 && (!sent[i] || fieldBoxes[i].isChanged())) {
				changed.add(i);
			}
		}
		if (changed.isEmpty()) {
			if (then != null) {
				then.run();
			}
			return;
		}
		int[] ids = new int[changed.size()];
		int[] childIds = new int[changed.size()];
		String[] values = new String[changed.size()];
		for (int n = 0; n < values.length; n++) {
			ids[n] = fieldIds[changed.get(n)];
			childIds[n] = children[changed.get(n)];
			values[n] = fieldBoxes[changed.get(n)].getText();
		}
		final ClientTask task = new TaskSendDocumentValues(ids, childIds, values);
		task.setCallback(new Runnable() {
			public void run() {
				// Any result other than ok is taken as the message to show. The sent flags stay
				// false, so the next attempt sends the values again.
				if (!"ok".equals(task.getResult())) {
					viewer.statusLine.setText((String) task.getResult());
					return;
				}
				// Values are marked sent and unchanged only after the server has accepted them.
				for (int i : changed) {
					sent[i] = true;
					fieldBoxes[i].setChanged(false);
				}
				if (then != null) {
					then.run();
				}
			}
		});
		task.enqueue(this);
	}

	/** Shows the stored values of the fields' new ranges. */
	private void load(final List<Integer> fields, int[] next) {
		if (fields.isEmpty()) {
			return;
		}
		// The query takes eight parameters, the four range children twice in level order:
		// "12,10,10,3" gives 12,10,10,3,12,10,10,3. They are read from lastPage's ranges.
		String[] params = new String[8];
		for (int i : fields) {
			// The new child is recorded and the box cleared before the reply comes, so a field
			// with no stored value shows empty.
			children[i] = next[i];
			sent[i] = false;
			fieldBoxes[i].setText("");
			fieldBoxes[i].setChanged(false);
		}
		String[] ranges = lastPage.ranges.split(",");
		for (int level = 0; level < 8; level++) {
			params[level] = ranges[level % 4];
		}
		final ClientTask task = new TaskExecuteQuery("CodingPanel.values", params, false);
		task.setCallback(new Runnable() {
			public void run() {
				try {
					ResultSet rs = (ResultSet) task.getResult();
					while (rs.next()) {
						for (int i : fields) {
							// Rows are matched on child and field id, compared as text; only the
							// fields being loaded are filled.
							if (rs.getString(1).equals(Integer.toString(children[i]))
									&& rs.getString(2).equals(Integer.toString(fieldIds[i]))) {
								fieldBoxes[i].setText(rs.getString(3));
								fieldBoxes[i].setChanged(false);
							}
						}
					}
				} catch (Throwable th) {
					Log.quit(th);
				}
			}
		});
		task.enqueue(this);
	}

	private JPanel fieldPanel;
	private JButton saveButton;

}
