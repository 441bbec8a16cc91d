/*
 * Shows a login window that collects a user name, the current password, an optional new password
 * with its confirmation, and the address and port of two servers, then hands these values to
 * another thread. A caller thread blocks in getLoginData on this object's monitor. When OK passes
 * checkData on the event thread, loginOKPerformed stores a Data object and calls notify. After a
 * failed connection, enableAfterFailure clears the stored Data and re-enables OK, so the caller's
 * next getLoginData waits for fresh input. Every field shares one document listener that reruns
 * checkOkEnable, and hiding the window wipes the password fields.
 */
package client;

import beans.LUpperCaseTextField;

import common.Log;
import common.msg.MD5;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Closing the window or pressing Cancel ends the whole process through exitForm; only OK hands
 * data back to a waiting thread.
 */
public final class DiaLogin extends JFrame {

	/**
	 * Fields left unset keep null or 0, and the constructor shows null strings and zero ports as
	 * blank fields.
	 */
	public static class Data { // The information returned from the Login dialog box
		
		/**
		 * newPassword is empty when no change is asked for; otherwise it holds the result of
		 * MD5.computeDigest on the new password.
		 */
		public String userName, newPassword;
		/**
		 * Receives the array read from the password field. On success the dialog does not erase
		 * it, so whoever receives the Data owns the wiping.
		 */
		public char [] password;
		public String serverIP, imageIP;
		public int serverPort, imagePort;
		
	}

	/**
	 * Read by initComponents for the title text and by the constructor for the icon path.
	 */
	boolean admin;
	
	public DiaLogin(Data initialData, boolean admin) { // Constructor - put up a login dialog initialised with the values in initialData
		
		// Must be assigned before initComponents runs, because that method reads it when it sets
		// the title.
		this.admin = admin;
		initComponents();
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image i = toolkit.getImage(admin ? "images/ibase_admin.gif" : "images/ibase8-32.gif");
		setIconImage(i);

		userNameField.setText(initialData.userName == null ? "" : initialData.userName);					// Initialise the form with values from initialData
		serverIPField.setText(initialData.serverIP == null ? "" : initialData.serverIP);
		// A port of 0 shows as a blank field, so OK stays disabled until a port is typed.
		serverPortField.setText(initialData.serverPort == 0 ? "" : Integer.toString(initialData.serverPort));
		imageIPField.setText(initialData.imageIP == null ? "" : initialData.imageIP);
		imagePortField.setText(initialData.imagePort == 0 ? "" : Integer.toString(initialData.imagePort));
		
		getRootPane().setDefaultButton(okButton);														// Hitting return is the same as clicking OK
		
		// The setText calls above run before the listeners are attached, so they do not trigger
		// checkOkEnable; the first OK state is computed when the window is activated.
		userNameField.getDocument().addDocumentListener(myDocumentListener);							// Make sure that the OK button is enabled only when all fields are completed
		passwordField.getDocument().addDocumentListener(myDocumentListener);
		newPasswordField.getDocument().addDocumentListener(myDocumentListener);
		confirmField.getDocument().addDocumentListener(myDocumentListener);
		serverIPField.getDocument().addDocumentListener(myDocumentListener);
		serverPortField.getDocument().addDocumentListener(myDocumentListener);
		imageIPField.getDocument().addDocumentListener(myDocumentListener);
		imagePortField.getDocument().addDocumentListener(myDocumentListener);
		
		toolkit = Toolkit.getDefaultToolkit();															// Centre the dialog on the screen
		// getSize is meaningful here because initComponents ended with pack.
		Dimension frameSize = getSize();
		Dimension screenSize = toolkit.getScreenSize();
		// The cast applies to the difference before the division. A 1920-wide screen and a
		// 900-wide frame give 1020/2 = 510. A frame wider than the screen gives a negative value,
		// which the next line clamps to 0.
		int hpos = (int) (screenSize.getWidth() - frameSize.getWidth()) / 2;
		int vpos = (int) (screenSize.getHeight() - frameSize.getHeight()) / 2;
		setLocation(new Point((hpos < 0) ? 0 : hpos, (vpos < 0) ? 0 : vpos));
		
	}
	
	private void initComponents() { //GEN-BEGIN:initComponents
        loginPanel = new javax.swing.JPanel();
        ibaseLogo1 = new javax.swing.JLabel();
        loginTitle = new javax.swing.JLabel();
        feedbackArea = new javax.swing.JTextArea();
        userNameLabel = new javax.swing.JLabel();
        userNameField = new LUpperCaseTextField();
        passwordLabel = new javax.swing.JLabel();
        passwordField = new javax.swing.JPasswordField();
        newPasswordLabel = new javax.swing.JLabel();
        newPasswordField = new javax.swing.JPasswordField();
        confirmLabel = new javax.swing.JLabel();
        confirmField = new javax.swing.JPasswordField();
        serverIPLabel = new javax.swing.JLabel();
        serverIPField = new javax.swing.JTextField();
        serverPortLabel = new javax.swing.JLabel();
        serverPortField = new javax.swing.JTextField();
        imageIPLabel = new javax.swing.JLabel();
        imageIPField = new javax.swing.JTextField();
        imagePortLabel = new javax.swing.JLabel();
        imagePortField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Besides disposing, closing fires windowClosing below, which calls exitForm and ends the
        // process.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
            // Every activation recomputes the OK state and moves the focus.
            public void windowActivated(java.awt.event.WindowEvent evt) {
                loginWindowActivated(evt);
            }
        });

        loginPanel.setLayout(new java.awt.GridBagLayout());

        loginPanel.setBorder(new javax.swing.border.CompoundBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(30, 30, 30, 30)), new javax.swing.border.CompoundBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED), new javax.swing.border.EmptyBorder(new java.awt.Insets(30, 40, 20, 60)))));
        ibaseLogo1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/iBase_logo.gif")));
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        // The logo sits in column 0 and spans every row, so all labels, fields and buttons start
        // at column 1.
        gridBagConstraints1.gridheight = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 65);
        loginPanel.add(ibaseLogo1, gridBagConstraints1);

        loginTitle.setBackground(new java.awt.Color(204, 204, 204));
        loginTitle.setFont(new java.awt.Font("Dialog", 1, 36));
        loginTitle.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        loginTitle.setText(admin ? "DIA Admin Login" : "i-Base DIA Login");
        loginTitle.setMaximumSize(new java.awt.Dimension(299, 60));
        loginTitle.setMinimumSize(new java.awt.Dimension(299, 60));
        loginTitle.setPreferredSize(new java.awt.Dimension(299, 60));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.ipadx = -119;
        gridBagConstraints1.ipady = -17;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 10, 0);
        loginPanel.add(loginTitle, gridBagConstraints1);

        // A null background lets the text area take its parent's background. Making it
        // non-focusable keeps Tab from stopping on it.
        feedbackArea.setBackground(null);
        feedbackArea.setEditable(false);
        feedbackArea.setFont(new java.awt.Font("Dialog", 1, 18));
        feedbackArea.setForeground(java.awt.Color.red.darker());
        feedbackArea.setLineWrap(true);
        feedbackArea.setRows(3);
        feedbackArea.setWrapStyleWord(true);
        feedbackArea.setFocusable(false);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        // Gaps between gridy numbers add no space, because empty rows get no height. Only the
        // order matters: feedback above the fields, and buttons last at row 20.
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        loginPanel.add(feedbackArea, gridBagConstraints1);

        userNameLabel.setText("User Name: ");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 11;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        loginPanel.add(userNameLabel, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 11;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 0);
        loginPanel.add(userNameField, gridBagConstraints1);

        passwordLabel.setText("Password:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 12;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        loginPanel.add(passwordLabel, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 12;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 0);
        loginPanel.add(passwordField, gridBagConstraints1);

        newPasswordLabel.setText("New Password:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 15;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(25, 0, 10, 0);
        loginPanel.add(newPasswordLabel, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 15;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(25, 10, 10, 0);
        loginPanel.add(newPasswordField, gridBagConstraints1);

        confirmLabel.setText("Confirm:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 16;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        loginPanel.add(confirmLabel, gridBagConstraints1);

        // Starts read-only; checkOkEnable makes it editable once a new password is typed.
        confirmField.setEditable(false);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 16;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.ipadx = 196;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 0);
        loginPanel.add(confirmField, gridBagConstraints1);

        serverIPLabel.setText("Server IP:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 17;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        loginPanel.add(serverIPLabel, gridBagConstraints1);

        serverIPField.setColumns(15);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 17;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        // Only the server IP cell has horizontal weight, so any extra width goes to column 2.
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 15);
        loginPanel.add(serverIPField, gridBagConstraints1);

        serverPortLabel.setText("Port:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 17;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        loginPanel.add(serverPortLabel, gridBagConstraints1);

        serverPortField.setColumns(5);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 17;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 0);
        loginPanel.add(serverPortField, gridBagConstraints1);

        imageIPLabel.setText("Image IP:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 18;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        loginPanel.add(imageIPLabel, gridBagConstraints1);

        imageIPField.setColumns(15);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 18;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 15);
        loginPanel.add(imageIPField, gridBagConstraints1);

        imagePortLabel.setText("Port:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 3;
        gridBagConstraints1.gridy = 18;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        loginPanel.add(imagePortLabel, gridBagConstraints1);

        imagePortField.setColumns(5);
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 4;
        gridBagConstraints1.gridy = 18;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.insets = new java.awt.Insets(10, 10, 10, 0);
        loginPanel.add(imagePortField, gridBagConstraints1);

        // Puts the buttons in one row with any number of columns and 60 pixels between them.
        buttonPanel.setLayout(new java.awt.GridLayout(1, 0, 60, 0));
        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loginOKPerformed(evt);
            }
        });
        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loginCancelPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 20;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        gridBagConstraints1.insets = new java.awt.Insets(20, 0, 0, 0);
        loginPanel.add(buttonPanel, gridBagConstraints1);

        getContentPane().add(loginPanel, "Center");

        // pack fixes the frame size, which the constructor then uses to centre the window.
        pack();
    }//GEN-END:initComponents

	/**
	 * One shared instance is attached to all eight field documents, so any insert, removal or
	 * attribute change re-evaluates the OK button.
	 */
	DocumentListener myDocumentListener = new DocumentListener() {					// Call checkOkEnable whenever any field is changed
		public void insertUpdate(DocumentEvent evt) {
			checkOkEnable();
	    }
	    public void removeUpdate(DocumentEvent evt) {
	    	checkOkEnable();
	    }
	    public void changedUpdate(DocumentEvent evt) {
	    	checkOkEnable();
	    }
	};
	
    private javax.swing.JPanel buttonPanel;								// Variables definitions - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    private javax.swing.JPasswordField confirmField;
    private javax.swing.JLabel confirmLabel;
    private javax.swing.JTextArea feedbackArea;
    private javax.swing.JLabel ibaseLogo1;
    private javax.swing.JTextField imageIPField;
    private javax.swing.JLabel imageIPLabel;
    private javax.swing.JTextField imagePortField;
    private javax.swing.JLabel imagePortLabel;
    private javax.swing.JPanel loginPanel;
    private javax.swing.JLabel loginTitle;
    private javax.swing.JPasswordField newPasswordField;
    private javax.swing.JLabel newPasswordLabel;
    private javax.swing.JButton okButton;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JLabel passwordLabel;
    private javax.swing.JTextField serverIPField;
    private javax.swing.JLabel serverIPLabel;
    private javax.swing.JTextField serverPortField;
    private javax.swing.JLabel serverPortLabel;
    private javax.swing.JTextField userNameField;
    private javax.swing.JLabel userNameLabel;
    // End of variables declaration//GEN-END:variables     

	private void checkOkEnable() { // Decide whether to enable OK button when all fields contain data
		
		char [] newPassword = newPasswordField.getPassword();						// Allow confirmation of the new password only if one has been typed
		if (newPassword.length == 0) {
			confirmField.setEditable(false);
		} else {																	// If a new password is entered, preserve the invariant that all characters in the password are removed from memory as soon as possible by erasing the input
			confirmField.setEditable(true);
			// getPassword returns a fresh array, so zeroing it leaves the field's text intact;
			// only the length was needed.
			Arrays.fill(newPassword, '\0');
			char [] confirm = confirmField.getPassword();							// Enable the OK button only when a non-empty confirmation has been provided
			// An empty confirmation disables OK and returns at once, skipping the remaining
			// checks.
			if (confirm.length == 0) {
				okButton.setEnabled(false);
				return;
			} else {
				Arrays.fill(confirm, '\0');
			}
		}
		
		char [] password = passwordField.getPassword();								// Preserve the invariant that all characters in the current password are removed from memory as soon as possible by erasing the input
		// The length survives the wipe, so the password.length test below still works.
		Arrays.fill(password, '\0');														
		// Example: with every field filled except the image port, OK is disabled.
		if (userNameField.getText().length() == 0
				|| password.length == 0
				|| serverIPField.getText().length() == 0
				|| serverPortField.getText().length() == 0
				|| imageIPField.getText().length() == 0
				|| imagePortField.getText().length() == 0) {						
			okButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
		}
	}
	
	private void loginWindowActivated(java.awt.event.WindowEvent evt) {

		try {
			checkOkEnable();
			// A blank or all-space user name takes the focus; otherwise the focus goes to the
			// password field.
			if (userNameField.getText().trim().length() == 0) {
				userNameField.requestFocus();
			} else {
				passwordField.requestFocus();
			}
		} catch (Throwable th) {
			// Any Throwable from the handler goes to Log.quit instead of escaping into the event
			// thread.
			Log.quit(th);
		}

	}

	private void loginCancelPerformed(java.awt.event.ActionEvent evt) {

		try {
			exitForm(null);
		} catch (Throwable th) {
			Log.quit(th);
		}

	}

	private void loginOKPerformed(java.awt.event.ActionEvent evt) {
	
		try {
			// A new Data object is made per attempt, so a rejected attempt never changes an object
			// already handed to a waiting caller.
			Data loginData = new Data();												// Check the data entered by the user
			checkData(loginData);
			if (feedbackArea.getText().length() == 0) {									// If all data is OK, the contents of feedbackArea will be empty
				// notify is legal only while holding the monitor, and this is the same lock that
				// getLoginData and enableAfterFailure use.
				synchronized (this) {
					// enableAfterFailure re-enables the button. Any field edit also reruns
					// checkOkEnable, which may enable it again.
					okButton.setEnabled(false);
					this.loginData = loginData;											// Return the results to the calling thread
					// Wakes one thread waiting in getLoginData, which reads loginData after it
					// reacquires the monitor.
					notify();
				}
			} else {
				if (loginData.password != null) {										// The password is not read if the user name check failed
					Arrays.fill(loginData.password, '\0');									// Preserve the invariant that passwords or new passwords are erased from memory as soon as possible
				}
				loginData.password = null;
				loginData.newPassword = "";
			}
		} catch (Throwable th) {
			Log.quit(th);
		}
	
	}

	/**
	 * Validates in a fixed order. The first failure writes one message to feedbackArea and
	 * returns, leaving later Data fields null or 0, so only the first problem is reported. An
	 * empty feedbackArea is the only sign of success, and loginOKPerformed tests for it.
	 */
	private void checkData(Data loginData) { // Check the values typed in by the user, making sure they are complete
	
		// Clearing first makes an empty feedbackArea mean that this run found nothing wrong.
		feedbackArea.setText("");
		// For example, " jdoe " becomes "JDOE".
		loginData.userName = userNameField.getText().trim().toUpperCase();
		if (loginData.userName.length() == 0) {
			feedbackArea.setText("Please provide a user name");
		 	return;
		}
		loginData.password = passwordField.getPassword();
		if (loginData.password.length == 0) {
			feedbackArea.setText("Please provide a password");
		 	return;
		} else {
			loginData.newPassword = "";
			char[] newPassword = newPasswordField.getPassword();
			if (newPassword.length > 0) {
				// A 7-character new password is rejected here; 8 characters go on to the
				// confirmation check.
				if (newPassword.length < 8) {
					Arrays.fill(newPassword, '\0');
					feedbackArea.setText("New password must be at least 8 characters");
			 		return;
				}
				char[] confirm = confirmField.getPassword();
				// Arrays.equals compares length and every character, so "abcdefgh" against
				// "abcdefg" fails.
				if (!Arrays.equals(newPassword, confirm)) {
					Arrays.fill(newPassword, '\0');
					Arrays.fill(confirm, '\0');
					feedbackArea.setText("New password and confirmation must be the same");
				 	return;
				}
				Arrays.fill(confirm, '\0');											// Preserve the invariant that all characters in the new password are removed from memory as soon as possible
				loginData.newPassword = MD5.computeDigest(newPassword);
				Arrays.fill(newPassword, '\0');
			}
		}
		loginData.serverIP = serverIPField.getText().trim();
		if (loginData.serverIP.length() == 0) {
			feedbackArea.setText("Please provide a server IP");
		 	return;
		}
		// The blank test comes before parsing, so an empty field and a non-numeric value get
		// different messages.
		if (serverPortField.getText().trim().length() == 0) {
			feedbackArea.setText("Please provide a server port number");
		 	return;
		}
		try {
			// "8111" yields 8111; "81a1" throws NumberFormatException and shows the message below.
			loginData.serverPort = Integer.parseInt(serverPortField.getText().trim());
		} catch (NumberFormatException e) {
			feedbackArea.setText("The server port number must be numeric");
		 	return;
		}
		loginData.imageIP = imageIPField.getText().trim();
		if (loginData.imageIP.length() == 0) {
			feedbackArea.setText("Please provide an image server IP");
		 	return;
		}
		if (imagePortField.getText().trim().length() == 0) {
			feedbackArea.setText("Please provide an image server port number");
		 	return;
		}
		try {
			loginData.imagePort = Integer.parseInt(imagePortField.getText().trim());
		} catch (NumberFormatException e) {
			feedbackArea.setText("The image server port number must be numeric");
		 	return;
		}
		
	}
	
	/**
	 * Null means nothing has been submitted since startup or since the last enableAfterFailure. It
	 * is guarded by this object's monitor.
	 */
	private Data loginData = null;
	
	public synchronized Data getLoginData() { // Wait till the login data has been entered into the dialog then return it
		// The loop rechecks after every wake-up, so a spurious wake-up or an interrupt just waits
		// again. Calling this on the event thread would block the OK handler that fills loginData,
		// so it must be called from another thread.
		while (loginData == null) {
			try {
				wait();
			} catch (InterruptedException e) { // Do nothing - as soon as loginData is written, the other thread will do notify()
			}
		}
		return loginData;
	}
	
	public void enableAfterFailure(final String message) { // Re-enable the dialog following an unsuccessful connection attempt
	
		// Swing components are changed on the event thread, inside the same monitor, so the reset
		// is ordered with getLoginData and loginOKPerformed.
		SwingUtilities.invokeLater( new Runnable () {
			public void run() {
				synchronized (DiaLogin.this) {
					// Resetting to null makes the caller's next getLoginData block until OK
					// succeeds again.
					loginData = null;
					okButton.setEnabled(true);
					feedbackArea.setText(message);
				}
			}
		}
		);
		
	}
	
	/**
	 * Disables OK and shows a message, but leaves loginData untouched.
	 */
	public void disable(final String message) {

		SwingUtilities.invokeLater( new Runnable () {
			public void run() {
				synchronized (DiaLogin.this) {
					// A later field edit reruns checkOkEnable, which can enable OK again.
					okButton.setEnabled(false);
					feedbackArea.setText(message);
				}
			}
		}
		);
		
	}
	
	/**
	 * Shared by Cancel and window closing. setVisible(false) runs first, so the password fields
	 * are wiped before the process exits.
	 */
	private void exitForm(java.awt.event.WindowEvent evt) {
		
		setVisible(false);
		System.exit(0);
		
	}

	/**
	 * Standalone launch with sample values. Nothing here calls getLoginData, so pressing OK only
	 * stores the data.
	 */
	public static void main(String [] args) {
	
		try {
			// Any failure here is passed to Log.quit before the window is built.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			Log.quit(e);
		}
		Data dummyData = new Data();
		dummyData.userName = "Doe, Jane";
		dummyData.serverIP = "localhost";
		dummyData.serverPort = 8111;
		dummyData.imageIP = "localhost";
		dummyData.imagePort = 8222;
		new DiaLogin(dummyData, false).setVisible(true);
		
	}

	@Override
	public void setVisible(boolean flag) {

		// The superclass call comes first, so Global.mainWindow changes only after the window is
		// actually shown or hidden.
		super.setVisible(flag);
		if (flag) {
			Global.mainWindow = this;
		} else {
			// Cleared only while it still points to this window, so another window stored there in
			// the meantime is kept.
			if (Global.mainWindow == this) {
				Global.mainWindow = null;
			}
			char [] pchars = passwordField.getPassword();							// Preserve the invariant that passwords and other secrets should be erased from memory as soon as possible
			// getPassword returns a copy. The zeroed copy is written back and the field is then
			// emptied, and this is done only when the field held text.
			if (pchars.length > 0) {
				Arrays.fill(pchars, '\0');
				passwordField.setText(new String(pchars));
				passwordField.setText("");
			}
			pchars = newPasswordField.getPassword();
			if (pchars.length > 0) {
				Arrays.fill(pchars, '\0');
				newPasswordField.setText(new String(pchars));
				newPasswordField.setText("");
			}
			pchars = confirmField.getPassword();
			if (pchars.length > 0) {
				Arrays.fill(pchars, '\0');
				confirmField.setText(new String(pchars));
				confirmField.setText("");				
			}
		}
		
	}

	@Override
	public void dispose() {
		
		// Going through setVisible(false) wipes the password fields and releases Global.mainWindow
		// before the window's resources are freed.
		setVisible(false);
		super.dispose();
		
	}
	
}
