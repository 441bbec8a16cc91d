/*
 * A modal form for a user's names, password, team and twelve permission flags, sent as a UsersData
 * with TaskSendUsersData. For an existing user, the constructor queries the user's row and fills
 * the fields. Columns 1 to 3 hold the names, column 4 the team id, and each column from 5 on holds
 * one permission in PERMISSIONS order. The password field always starts empty. On OK, a typed
 * password is sent as its MD5 digest and an empty one as "", and the character array is blanked
 * afterwards. The dialog closes only on an "ok" reply.
 */
package beans;

import client.ClientTask;
import client.TaskExecuteQuery;
import client.TaskSendUsersData;

import common.Log;
import common.UsersData;
import common.msg.MD5;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import model.QueryComboModel;

/** Adds (usersId 0) or edits a user: name, password, team and permissions. */
public class AddEditUsers extends JDialog {

	/** The permission flags of UsersData, in the order of the check boxes. */
	private static final String[] PERMISSIONS = { "unitize", "uqc", "coding", "codingqc", "qa", "team_leader",
		"admin", "admin_users", "admin_project", "admin_edit", "admin_import", "admin_export" };
	/**
	 * Captions parallel to PERMISSIONS, index for index.
	 */
	private static final String[] LABELS = { "Unitize", "Unitize QC", "Coding", "Coding QC", "QA", "Team Leader",
		"Admin", "Admin Users", "Admin Project", "Admin Edit", "Admin Import", "Admin Export" };

	/**
	 * 0 means a new user; this picks the title, the password label and whether a password is
	 * required.
	 */
	private int usersId;
	private QueryComboModel teamModel;

	public AddEditUsers(Component parent, int usersId) {
		super(JOptionPane.getFrameForComponent(parent), true);
		this.usersId = usersId;
		teamModel = new QueryComboModel("ReportPage.teamCombo", false);
		initComponents();
		setLocationRelativeTo(parent);
		if (usersId != 0) {
			final ClientTask task = new TaskExecuteQuery("AddEditUsers.user", Integer.toString(usersId));
			task.setCallback(new Runnable() {
				public void run() {
					try {
						ResultSet rs = (ResultSet) task.getResult();
						if (rs.next()) {
							userNameField.setText(rs.getString(1));
							firstNameField.setText(rs.getString(2));
							lastNameField.setText(rs.getString(3));
							// The team is matched by comparing each id as a string with column 4.
							// If none matches, the combo keeps its current selection.
							for (int i = 0; i < teamModel.getSize(); i++) {
								if (Integer.toString(teamModel.getIdAt(i)).equals(rs.getString(4))) {
									teamModel.setSelectedItem(teamModel.getElementAt(i));
								}
							}
							for (int i = 0; i < PERMISSIONS.length; i++) {
								// Permission i sits in column i + 5, so "unitize" is column 5 and
								// "admin_export" column 16. Only "Yes" ticks a box.
								permissionBoxes[i].setSelected("Yes".equals(rs.getString(i + 5)));
							}
						}
					} catch (Throwable th) {
						Log.quit(th);
					}
				}
			});
			task.enqueue(this);
		}
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		fieldPanel = new JPanel();
		userNameField = new LUpperCaseTextField(20);
		passwordField = new JPasswordField(20);
		firstNameField = new JTextField(20);
		lastNameField = new JTextField(20);
		teamCombo = new JComboBox(teamModel);
		permissionPanel = new JPanel();
		permissionBoxes = new JCheckBox[PERMISSIONS.length];
		statusLabel = new JLabel(" ");
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();

		setTitle(usersId == 0 ? "Add User" : "Edit User");
		fieldPanel.setLayout(new GridLayout(0, 2, 10, 5));
		fieldPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		fieldPanel.add(new JLabel("User Name:"));
		fieldPanel.add(userNameField);
		fieldPanel.add(new JLabel(usersId == 0 ? "Password:" : "New Password:"));
		fieldPanel.add(passwordField);
		fieldPanel.add(new JLabel("First Name:"));
		fieldPanel.add(firstNameField);
		fieldPanel.add(new JLabel("Last Name:"));
		fieldPanel.add(lastNameField);
		fieldPanel.add(new JLabel("Team:"));
		fieldPanel.add(teamCombo);
		getContentPane().add(fieldPanel, BorderLayout.NORTH);

		permissionPanel.setLayout(new GridLayout(0, 3));
		permissionPanel.setBorder(new EmptyBorder(0, 10, 0, 10));
		for (int i = 0; i < PERMISSIONS.length; i++) {
			permissionBoxes[i] = new JCheckBox(LABELS[i]);
			permissionPanel.add(permissionBoxes[i]);
		}
		getContentPane().add(permissionPanel, BorderLayout.CENTER);

		JPanel southPanel = new JPanel(new BorderLayout());
		statusLabel.setBorder(new EmptyBorder(5, 10, 0, 10));
		southPanel.add(statusLabel, BorderLayout.NORTH);
		buttonPanel.setLayout(new GridLayout(1, 0, 20, 0));
		okButton.setText("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(okButton);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		buttonPanel.add(cancelButton);
		JPanel buttonHolder = new JPanel();
		buttonHolder.add(buttonPanel);
		southPanel.add(buttonHolder, BorderLayout.SOUTH);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		// Enter in any field presses OK.
		getRootPane().setDefaultButton(okButton);
		pack();
	}//GEN-END:initComponents

	/** Sends the user; the dialog closes once the server accepts it. */
	private void okButtonActionPerformed(ActionEvent evt) {
		try {
			char[] password = passwordField.getPassword();
			if (userNameField.getText().trim().length() == 0) {
				statusLabel.setText("Please provide a user name");
				return;
			}
			// Only a new user must have a password; an edit may leave it empty.
			if (usersId == 0 && password.length == 0) {
				statusLabel.setText("A new user needs a password");
				return;
			}
			UsersData data = new UsersData();
			data.users_id = usersId;
			data.user_name = userNameField.getText().trim();
			// An empty password is sent as "" rather than as a digest.
			data.password = password.length == 0 ? "" : MD5.computeDigest(password);
			// Overwrites the typed characters once the digest is taken.
			Arrays.fill(password, '\0');
			data.first_name = firstNameField.getText().trim();
			data.last_name = lastNameField.getText().trim();
			// A negative selected team id is sent as 0.
			data.teams_id = Math.max(teamModel.getSelectedId(), 0);
			for (int i = 0; i < PERMISSIONS.length; i++) {
				// Each PERMISSIONS name must be a public String field of UsersData. Ticked boxes
				// write "Yes" and all others "No".
				UsersData.class.getField(PERMISSIONS[i]).set(data, permissionBoxes[i].isSelected() ? "Yes" : "No");
			}
			final ClientTask task = new TaskSendUsersData(data);
			task.setCallback(new Runnable() {
				public void run() {
					// Any other reply leaves the dialog open without a message.
					if ("ok".equals(task.getResult())) {
						dispose();
					}
				}
			});
			task.enqueue(this);
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	private JPanel fieldPanel;
	private JTextField userNameField;
	private JPasswordField passwordField;
	private JTextField firstNameField;
	private JTextField lastNameField;
	private JComboBox teamCombo;
	private JPanel permissionPanel;
	private JCheckBox[] permissionBoxes;
	private JLabel statusLabel;
	private JPanel buttonPanel;
	private JButton okButton;
	private JButton cancelButton;

}
