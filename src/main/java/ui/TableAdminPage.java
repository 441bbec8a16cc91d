/*
 * Admin page that lists table specifications and lets the user add, edit, delete and browse them.
 * Nothing is loaded at construction; tabSelected installs a query-backed model, sorted on column
 * 0, and registers it. A single-selection listener turns the row buttons on and off, and the sweep
 * button also depends on the admin-edit permission and on the Project column. Each button reads
 * the selected row's id through the ManagedTableModel and passes it to a dialog, or to a delete
 * task for the delete button.
 */
package ui;

import beans.AddEditTablespec;
import beans.SweepTablevalue;

import client.ClientTask;
import client.Global;
import client.TaskSendTablespec;

import common.Log;
import common.TablespecData;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import model.ManagedTableModel;
import model.ManagedTableSorter;
import model.SQLManagedTableModel;

public class TableAdminPage extends AbstractPage {
	/**
	 * Last sweep dialog opened; kept so a new one is not created while it is still visible.
	 */
	SweepTablevalue sweepDialog = null;

	public TableAdminPage(AdminFrame frame) {
		super(frame);
		initComponents();
		// Adding needs no selection, so it is the only button switched on after initComponents
		// leaves them all disabled.
		addButton.setEnabled(true);
		// Allow only single selections
		tablespecTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// listener to detect the selected table row
		tablespecTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					// Intermediate events during a drag are skipped so the buttons update once per
					// final selection.
					public void valueChanged(ListSelectionEvent e) {
						if (e.getValueIsAdjusting())
							return;
						ListSelectionModel lsm = (ListSelectionModel) e
								.getSource();
						// With no row selected, every row-dependent button is disabled.
						if (lsm.isSelectionEmpty()) {
							// no rows are selected
							editButton.setEnabled(false);
							sweepButton.setEnabled(false);
							editTableButton.setEnabled(false);
							deleteButton.setEnabled(false);
						} else {
							editButton.setEnabled(true);
							editTableButton.setEnabled(true);
							deleteButton.setEnabled(true);
							// Sweep also requires admin-edit permission; edit and delete do not.
							if (Global.theServerConnection
									.getPermissionAdminEdit()) {
								int row = tablespecTable.getSelectedRow();
								if (row > -1) { 
									// Column 2 is Project; a row whose project reads "<All
									// Projects>" cannot be swept, any other project value enables
									// sweep.
									if (((String) ((ManagedTableModel) tablespecTable.getModel()).getValueAt(row, 2)).equals("<All Projects>"))
										sweepButton.setEnabled(false);
									else	// Enable the sweep button if valid project_id
										sweepButton.setEnabled(true);
								} else
									sweepButton.setEnabled(false);
							} else
								sweepButton.setEnabled(false);
						}
					}
				});
	}

	private JPanel jPanel2;
	private JPanel topPane;
	private JPanel bottomPane;
	private JPanel jPanel3;
	private JButton addButton;
	private JButton editTableButton;
	private JButton deleteButton;
	private JPanel jPanel1;
	private JButton editButton;
	private JButton sweepButton;
	private JScrollPane tablespecScrollPane;
	private JMenuBar menuBar;
	private JMenu fileMenu;
	private JMenuItem exitMenuItem;
	private JTable tablespecTable;

	/**
	 * Builds the File menu (returned by getPageJMenuBar), the table-action buttons above the table
	 * and the edit and sweep buttons below it.
	 */
	private void initComponents() {
		menuBar = new JMenuBar();
		fileMenu = new JMenu();
		exitMenuItem = new JMenuItem();
		jPanel2 = new JPanel();
		topPane = new JPanel();
		jPanel3 = new JPanel();
		addButton = new JButton();
		editTableButton = new JButton();
		deleteButton = new JButton();
		tablespecScrollPane = new JScrollPane();
		// Custom subclass so tooltips show the full text of the cell under the mouse.
		tablespecTable = new TablespecTableClass();
		bottomPane = new JPanel();
		jPanel1 = new JPanel();
		editButton = new JButton();
		sweepButton = new JButton();
		fileMenu.setMnemonic('F');
		fileMenu.setText("File");

		exitMenuItem.setMnemonic('E');
		exitMenuItem.setText("Exit");
		exitMenuItem.setToolTipText("Exit program.");
		exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exitMenuItemActionPerformed(evt);
			}
		});

		fileMenu.add(exitMenuItem);

		menuBar.add(fileMenu);

		setLayout(new java.awt.BorderLayout());

		jPanel2.setLayout(new java.awt.BorderLayout());

		jPanel3.setLayout(new java.awt.GridLayout(1, 0, 20, 0));

		addButton.setText("Add Table");
		addButton.setToolTipText("Create a new table.");
		addButton.setFocusable(false);
		// Starts disabled here; the constructor enables it right after initComponents returns.
		addButton.setEnabled(false);
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addButtonActionPerformed(evt);
			}
		});

		jPanel3.add(addButton);

		editTableButton.setText("Edit Table");
		editTableButton.setToolTipText("Edit the selected table.");
		editTableButton.setFocusable(false);
		editTableButton.setEnabled(false);
		editTableButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				editTableButtonActionPerformed(evt);
			}
		});

		jPanel3.add(editTableButton);

		deleteButton.setText("Delete Table");
		deleteButton.setToolTipText("Delete the selected table.");
		deleteButton.setFocusable(false);
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteButtonActionPerformed(evt);
			}
		});

		jPanel3.add(deleteButton);

		topPane.add(jPanel3);

		jPanel2.add(topPane, java.awt.BorderLayout.NORTH);

		tablespecScrollPane.setPreferredSize(new java.awt.Dimension(753, 503));

		tablespecTable.setBorder(new javax.swing.border.SoftBevelBorder(
				javax.swing.border.SoftBevelBorder.RAISED));
		// Placeholder with five named columns and no rows until tabSelected swaps in the managed
		// model, so no row can be selected before then.
		tablespecTable
				.setModel(new javax.swing.table.DefaultTableModel(new Object[][] {},
						new String[] { "Table Name", "Type", "Project",
								"Required", "Updateable" }) {
					// Every column is read-only; edits go through the dialogs instead.
					boolean[] canEdit = new boolean[] { false, false, false, false, false };

					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return canEdit[columnIndex];
					}
				});
		tablespecTable.setFocusable(false);
		tablespecTable.setIntercellSpacing(new java.awt.Dimension(2, 1));
		// Set a listener to use a double click to edit values of the selected table
		tablespecTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				tablespecTableMouseClicked(evt);
			}
		});
		tablespecScrollPane.setViewportView(tablespecTable);

		jPanel2.add(tablespecScrollPane, java.awt.BorderLayout.CENTER);

		jPanel1.setLayout(new java.awt.GridLayout(1, 0, 20, 0));

		editButton.setMnemonic('E');
		editButton.setText("Edit Values");
		editButton.setToolTipText("Add or edit values for the selected table.");
		editButton.setFocusable(false);
		editButton.setEnabled(false);
		editButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				editButtonActionPerformed(evt);
			}
		});

		jPanel1.add(editButton);

		sweepButton.setMnemonic('S');
		sweepButton.setText("Sweep Database");
		sweepButton
				.setToolTipText("Show database values of the type defined in the selected table.");
		sweepButton.setFocusable(false);
		sweepButton.setEnabled(false);
		sweepButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				sweepButtonActionPerformed(evt);
			}
		});

		jPanel1.add(sweepButton);

		bottomPane.add(jPanel1);

		jPanel2.add(bottomPane, java.awt.BorderLayout.SOUTH);

		add(jPanel2, java.awt.BorderLayout.CENTER);

	}

	/**
	 * Sends a TablespecData carrying only the selected row id and table name, with type, project,
	 * requirement and updateable blanked, as the delete request.
	 */
	private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
		final ClientTask task;
		int row = tablespecTable.getSelectedRow();
		if (row > -1) {
			TablespecData tablespecData = new TablespecData();
			tablespecData.tablespec_id = ((ManagedTableModel) tablespecTable.getModel()).getRowId(row);
			tablespecData.table_name = (String) ((ManagedTableModel) tablespecTable.getModel()).getValueAt(row,
					0);
			tablespecData.table_type = "";
			tablespecData.project_id = 0;
			tablespecData.requirement = "";
			tablespecData.updateable = "";

			task = new TaskSendTablespec(tablespecData);
			task.setCallback(new Runnable() {
				public void run() {
					// Any result other than "ok" is shown to the user as the delete error text;
					// nothing is shown on success.
					String task_ok = (String) task.getResult();
					if (!task_ok.equals("ok"))
						JOptionPane.showMessageDialog(deleteButton,
								"Delete failed: " + task_ok, "Delete Error",
								JOptionPane.ERROR_MESSAGE);
				}
			});
			// Queued with this page as the argument to enqueue.
			task.enqueue(this);
		}

	}

	/**
	 * Opens the spec editor in "editTable" mode for the selected row id; it does nothing without a
	 * selection.
	 */
	private void editTableButtonActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			int row = tablespecTable.getSelectedRow();
			if (row > -1) {
				AddEditTablespec tablespecDialog = new AddEditTablespec(this,
						"editTable",((ManagedTableModel) tablespecTable
								.getModel()).getRowId(row));
				tablespecDialog.setModal(true);
				tablespecDialog.show();
			}
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			// Passes 0 as the id argument, since no existing row is involved.
			AddEditTablespec tablespecDialog = new AddEditTablespec(this, 0);
			tablespecDialog.setModal(true);
			tablespecDialog.show();
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	private void sweepButtonActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			loadSweepTablevalue();
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	/**
	 * A double click is routed through the Edit Values button, so it behaves as that button does.
	 */
	private void tablespecTableMouseClicked(java.awt.event.MouseEvent evt) {
		try {
			if (evt.getClickCount() > 1)
				editButton.doClick();
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	// Add a getToolTipText method to the table, so that it reports the
	// contents of whatever cell the user may be focused on.
	private class TablespecTableClass extends JTable {
		// Implement listener to support mouse events over table
		public String getToolTipText(MouseEvent event) {
			return tablespecGetToolTipText(event);
		}

		public Point getToolTipLocation(MouseEvent event) {
			return tablespecGetToolTipLocation(event);
		}
	}

	/**
	 * Returns null for null or empty cells so no empty tooltip box appears; otherwise returns the
	 * cell's text.
	 */
	public String tablespecGetToolTipText(MouseEvent event) {
		int row = tablespecTable.rowAtPoint(event.getPoint());
		int col = tablespecTable.columnAtPoint(event.getPoint());
		Object o = tablespecTable.getValueAt(row, col);
		if (o == null)
			return null;
		if (o.toString().equals(""))
			return null;
		return o.toString();
	}

	/**
	 * Uses the same null and empty checks as the tooltip text so both agree on when a tooltip
	 * shows.
	 */
	public Point tablespecGetToolTipLocation(MouseEvent event) {
		int row = tablespecTable.rowAtPoint(event.getPoint());
		int col = tablespecTable.columnAtPoint(event.getPoint());
		Object o = tablespecTable.getValueAt(row, col);
		if (o == null)
			return null;
		if (o.toString().equals(""))
			return null;
		Point pt = tablespecTable.getCellRect(row, col, true).getLocation();
		// Shifts the tooltip one pixel left and two up from the cell's corner so it sits over the
		// cell text.
		pt.translate(-1, -2);
		return pt;
	}

	private void exitMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			exitForm();
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	private void editButtonActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			loadTablespecDialog();
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	/**
	 * Returns early while a previous sweep dialog is still visible, so the button does not stack
	 * duplicate sweep dialogs.
	 */
	private void loadSweepTablevalue() {
		int row = tablespecTable.getSelectedRow();

		if ((sweepDialog != null) && (sweepDialog.isVisible()))
			return;

    //Send row's tablespec_id to SweepTablevalue dialog
		sweepDialog = new SweepTablevalue(this, ((ManagedTableModel) tablespecTable.getModel())
				.getRowId(row));

		sweepDialog.show();
	}

	/**
	 * Opens the value editor for the selected row's id as a modal dialog; unlike editTable, no
	 * mode string is passed.
	 */
	private void loadTablespecDialog() {
		int row = tablespecTable.getSelectedRow();

		// Send row's tablespec_id to AddEditTablespec specDialog
		AddEditTablespec tablespecDialog = new AddEditTablespec(this,
				((ManagedTableModel) tablespecTable.getModel()).getRowId(row));
		tablespecDialog.setModal(true);
		tablespecDialog.show();
	}

	private boolean crossFieldEdits() {
		return true;
	}

	/**
	 * Always true, so leaving this page is never blocked.
	 */
	protected boolean exitPageCheck() {
		return true;
	}

	protected JMenuBar getPageJMenuBar() {
		return menuBar;
	}

	/**
	 * Admins get the full spec list query; other users get the "TL" variant.
	 */
	protected void tabSelected() {
		Log.print("TableAdminPage tabSelected");
		String sqlname = Global.theServerConnection.getPermissionAdmin() ? "TableAdminPage.tablespecTable"
				: "TableAdminPage.tablespecTableTL";
		SQLManagedTableModel sqlManagedTableModel = SQLManagedTableModel
				.makeInstance(sqlname, tablespecTable.getModel());
		// The managed model is wrapped in a sorter on column 0, Table Name, and that sorter is
		// what the row-id casts elsewhere read from.
		tablespecTable.setModel(new ManagedTableSorter(0,
				sqlManagedTableModel));
		ManagedTableModel model = (ManagedTableModel) tablespecTable.getModel();
		model.register();
	}

}
