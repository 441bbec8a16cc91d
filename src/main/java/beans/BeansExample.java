/*
 * A demonstration frame for several beans components. main fills a DiaLogin.Data with server and
 * image hosts and ports, shows the login dialog and calls DiaClient.login. It then disposes the
 * login and opens the frame on the event thread. The frame loads an AlphaBrowseTable from a named
 * query and holds an LTextButton whose text seeds AddTextDialog. It also has a button that opens
 * ListSelectDialog with four level names, an IbasePopup over a SortedListModel, and a label
 * reporting each dialog's outcome.
 */
package beans;

import client.DiaClient;
import client.DiaLogin;

import common.Log;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import model.SortedListModel;

/**
 * The example of the beans library: after a login to a running server it shows AlphaBrowseTable,
 * LTextButton, AddTextDialog, IbasePopup and ListSelectDialog at work.
 */
public class BeansExample extends JFrame {

	public BeansExample() {
		initComponents();
		// The load must follow initComponents, because browseTable is created there.
		browseTable.load("BeansExample.users", "%");
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		browseTable = new AlphaBrowseTable(new String[] { "User Name", "First Name", "Last Name" });
		textButton = new LTextButton("Example Text", 22);
		addTextButton = new JButton("Add Text...");
		listSelectButton = new JButton("Select From List...");
		resultLabel = new JLabel(" ");
		popup = new IbasePopup(true, false);

		setTitle("Beans Example");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout());
		// The browse table sits WEST, the controls NORTH and the popup CENTER, so the popup takes
		// the remaining space.
		getContentPane().add(browseTable, BorderLayout.WEST);

		JPanel controlPanel = new JPanel(new GridLayout(0, 1, 5, 5));
		controlPanel.add(textButton);
		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(addTextButton);
		buttonPanel.add(listSelectButton);
		controlPanel.add(buttonPanel);
		controlPanel.add(resultLabel);
		getContentPane().add(controlPanel, BorderLayout.NORTH);

		popup.setModel(new SortedListModel(new String[] { "Invoice", "letter", "Memo", "agreement", "Contract" }));
		getContentPane().add(popup, BorderLayout.CENTER);

		addTextButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addTextButtonActionPerformed(evt);
			}
		});
		listSelectButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				listSelectButtonActionPerformed(evt);
			}
		});
		pack();
	}//GEN-END:initComponents

	private void addTextButtonActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			// The dialog starts with the current text of textButton.
			AddTextDialog dialog = new AddTextDialog(this, "Add Text", textButton.getText(), 40);
			dialog.setVisible(true);
			// The selection is read as soon as setVisible returns.
			Object[] selection = dialog.getSelection();
			// A null selection means no change; otherwise the first element is shown. textButton
			// itself keeps its old text.
			resultLabel.setText(selection == null ? "AddTextDialog: no change" : "AddTextDialog: " + selection[0]);
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	private void listSelectButtonActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			ListSelectDialog dialog = new ListSelectDialog(this);
			// A one-column model whose four rows are the choices offered.
			dialog.getTable().setModel(new DefaultTableModel(
				new Object[][] { { "Box" }, { "Folder" }, { "Document" }, { "Child" } }, new String[] { "Level" }));
			dialog.pack();
			// Being modal makes setVisible block until the dialog closes, so getSelection below
			// sees the user's choice.
			dialog.setModal(true);
			dialog.setVisible(true);
			// A negative row means nothing was selected.
			int row = dialog.getSelection();
			resultLabel.setText(row < 0 ? "ListSelectDialog: nothing selected"
				: "ListSelectDialog: " + dialog.getTable().getValueAt(row, 0));
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	/** Logs in through the login form, then shows the example. */
	public static void main(String[] args) {
		DiaLogin.Data initial = new DiaLogin.Data();
		initial.serverIP = "localhost";
		initial.serverPort = 8111;
		initial.imageIP = "localhost";
		initial.imagePort = 8222;
		final DiaLogin login = new DiaLogin(initial, false);
		login.setVisible(true);
		// Called once setVisible on the login dialog returns, with the dialog holding the user's
		// entries.
		DiaClient.login(login);
		// The frame is built and shown on the event dispatch thread, after the login dialog is
		// disposed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				login.dispose();
				new BeansExample().setVisible(true);
			}
		});
	}

	private AlphaBrowseTable browseTable;
	private LTextButton textButton;
	private JButton addTextButton;
	private JButton listSelectButton;
	private JLabel resultLabel;
	private IbasePopup popup;

}
