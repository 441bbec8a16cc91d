/*
 * Shows the post-login choice of work activity and hands off to the matching selection dialog.
 * Each activity button is enabled from a permission flag on Global.theServerConnection, so that
 * connection must be set up before construction. A click hides this frame and opens a QA volume
 * dialog or a project dialog that carries the activity's status string. Opening the window
 * disposes the login frame, and Exit or closing the window shuts down both global connections and
 * ends the JVM. The setVisible override keeps Global.mainWindow pointing at this frame while it is
 * shown.
 */
package ui;

import client.Global;

import common.Log;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import model.MailreceivedManagedModel;

public final class ActivitySelectionFrame extends JFrame {
  /**
   * Login window to dispose once this frame opens; null when there is none, as in main.
   */
  private JFrame loginFrame;

  public ActivitySelectionFrame(JFrame loginFrame) {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    // The icon is loaded by a file path relative to the working directory, unlike the mail icon,
    // which comes from the classpath.
    Image iconImage = toolkit.getImage("images/ibase8-32.gif");
    this.setIconImage(iconImage);
    this.loginFrame = loginFrame;

    initComponents();
  }

  private void initComponents() {
    activitySelectionPanel = new JPanel();
    activitySelectionTitle = new JLabel();
    activitySelectionGrid = new JPanel();
    codingButton = new JButton();
    unitizeButton = new JButton();
    codingqcButton = new JButton();
    uqcButton = new JButton();
    qaButton = new JButton();
    buttonPanel = new JPanel();
    exitButton = new JButton();
    jSeparator1 = new JSeparator();
    mailButton = new JButton();

    // windowOpened runs once, on first display, so the login frame is disposed only after this
    // frame is on screen.
    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent evt) {
        formWindowOpened(evt);
      }
      public void windowClosing(WindowEvent evt) {
        exitForm(evt);
      }
    });

    activitySelectionPanel.setLayout(new GridBagLayout());

    // Outer 40-pixel margin, then a lowered bevel, then another 40-pixel gap inside it around the
    // content.
    activitySelectionPanel.setBorder(new CompoundBorder(new EmptyBorder(new Insets(40, 40, 40, 40)), new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), new EmptyBorder(new Insets(40, 40, 40, 40)))));
    activitySelectionPanel.setMinimumSize(new Dimension(800, 500));
    activitySelectionPanel.setPreferredSize(new Dimension(800, 500));
    activitySelectionTitle.setFont(new Font("Dialog", 1, 24));
    activitySelectionTitle.setHorizontalAlignment(SwingConstants.CENTER);
    activitySelectionTitle.setText("Select Desired Activity");
    activitySelectionTitle.setAlignmentX(0.5F);
    activitySelectionTitle.setMaximumSize(new Dimension(299, 60));
    activitySelectionTitle.setMinimumSize(new Dimension(400, 60));
    activitySelectionTitle.setPreferredSize(new Dimension(400, 60));
    // Every component sets gridx 1. Later ones leave gridy at RELATIVE, so each sits below the one
    // added before it: title, activity grid, exit panel, separator, mail button.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    // Negative internal padding shrinks the title below its preferred size: 400 - 119 = 281 pixels
    // wide and 60 - 17 = 43 high.
    gridBagConstraints.ipadx = -119;
    gridBagConstraints.ipady = -17;
    gridBagConstraints.insets = new Insets(0, 0, 10, 0);
    activitySelectionPanel.add(activitySelectionTitle, gridBagConstraints);

    // Zero rows means rows are added as needed for two columns, so the five activity buttons fill
    // three rows and the last row holds one button. Gaps are 80 pixels across and 20 down.
    activitySelectionGrid.setLayout(new GridLayout(0, 2, 80, 20));

    codingButton.setText("Coding");
    // Enabled state is read once, here. A permission change on the server later does not update
    // the button.
    codingButton.setEnabled(Global.theServerConnection.getPermissionCoding());
    codingButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        codingButtonActionPerformed(evt);
      }
    });

    activitySelectionGrid.add(codingButton);

    unitizeButton.setText("Unitization");
    unitizeButton.setEnabled(Global.theServerConnection.getPermissionUnitize());
    unitizeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        unitizeButtonActionPerformed(evt);
      }
    });

    activitySelectionGrid.add(unitizeButton);

    codingqcButton.setText("Quality Control");
    codingqcButton.setEnabled(Global.theServerConnection.getPermissionCodingqc());
    codingqcButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        codingqcButtonActionPerformed(evt);
      }
    });

    activitySelectionGrid.add(codingqcButton);

    uqcButton.setText("Unitization QC");
    uqcButton.setEnabled(Global.theServerConnection.getPermissionUqc());
    uqcButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        uqcButtonActionPerformed(evt);
      }
    });

    activitySelectionGrid.add(uqcButton);

    qaButton.setText("Quality Assurance");
    qaButton.setEnabled(Global.theServerConnection.getPermissionQa());
    qaButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        qaButtonActionPerformed(evt);
      }
    });

    activitySelectionGrid.add(qaButton);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    activitySelectionPanel.add(activitySelectionGrid, gridBagConstraints);

    buttonPanel.setLayout(new GridLayout(1, 0, 60, 0));

    exitButton.setText("Exit");
    exitButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        exitButtonActionPerformed(evt);
      }
    });

    buttonPanel.add(exitButton);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.insets = new Insets(20, 0, 0, 0);
    activitySelectionPanel.add(buttonPanel, gridBagConstraints);

    // Zero preferred width with vertical fill makes this an empty 56-pixel spacer between the exit
    // panel and the mail button.
    jSeparator1.setOrientation(SwingConstants.VERTICAL);
    jSeparator1.setPreferredSize(new Dimension(0, 56));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.fill = GridBagConstraints.VERTICAL;
    activitySelectionPanel.add(jSeparator1, gridBagConstraints);

    mailButton.setIcon(new ImageIcon(getClass().getResource("/images/checkmail.gif")));
    mailButton.setToolTipText("Mail");
    mailButton.setFocusable(false);
    mailButton.setHorizontalTextPosition(SwingConstants.CENTER);
    mailButton.setPreferredSize(new Dimension(28, 28));
    mailButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    mailButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        mailButtonActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    activitySelectionPanel.add(mailButton, gridBagConstraints);

    getContentPane().add(activitySelectionPanel, BorderLayout.NORTH);

    pack();
  }

  private void mailButtonActionPerformed(ActionEvent evt) {
    try {
      // Errors from the mail model go to Log.quit instead of escaping into the event thread.
      MailreceivedManagedModel.getInstance().showMailDialog();
    } catch(Throwable th) {
      Log.quit(th);
    }
  }

  /**
   * These five handlers pass the status string that createDialog dispatches on. Only "QA" chooses
   * a different dialog class.
   */
  private void codingButtonActionPerformed(ActionEvent evt) {
    createDialog("Coding");
  }

  private void qaButtonActionPerformed(ActionEvent evt) {
    createDialog("QA");
  }

  private void uqcButtonActionPerformed(ActionEvent evt) {
    createDialog("UQC");
  }

  private void codingqcButtonActionPerformed(ActionEvent evt) {
    createDialog("CodingQC");
  }

  private void unitizeButtonActionPerformed(ActionEvent evt) {
    createDialog("Unitize");
  }

  private void formWindowOpened(WindowEvent evt) {
    // Nulling the reference keeps the login frame from being disposed again and drops the frame
    // reference.
    if(loginFrame != null) {
      loginFrame.dispose();
      loginFrame = null;
    }
  }

  private void exitButtonActionPerformed(ActionEvent evt) {
    exitForm(null);
  }

  /**
   * The event argument is unused, so the Exit button passes null.
   */
  private void exitForm(WindowEvent evt) {
    try {
  		// Each shutdown has its own empty catch, so a failing server connection still lets the
  		// image connection close and System.exit run.
  		try { Global.theServerConnection.shutdown(); } catch(Exception exc) { }
  		try { Global.theImageConnection.shutdown(); } catch(Exception exc) { }

      System.exit(0);
    } catch (Throwable th) {
      Log.quit(th);
    }
  }

  /**
   * For example, "Unitize" logs "createDialog: Unitize" and builds a ProjectSelectionDialog with
   * that status. "QA" builds a QAVolumeSelectionDialog, which takes no status.
   */
  private void createDialog(String whichStatus) {
    try {
      JDialog dlg;

      if ("QA".equals(whichStatus)) {
        Log.print("createDialog for QA");
        dlg = new QAVolumeSelectionDialog(this);
      } else {
        Log.print("createDialog: " + whichStatus);
        dlg = new ProjectSelectionDialog(this, whichStatus);
      }

      // Hiding first also clears Global.mainWindow through the override below, before the dialog
      // appears.
      this.setVisible(false);
      dlg.setVisible(true);
    } catch (Throwable th) {
      Log.quit(th);
    }
  }

  /**
   * The global is cleared only if it still refers to this frame, so hiding here does not erase a
   * window that has since claimed it.
   */
  public void setVisible(boolean flag) {
    if (flag) {
      Global.mainWindow = this;
    } else {
      if (Global.mainWindow == this) {
        Global.mainWindow = null;
      }
    }

    super.setVisible(flag);
  }

  public static void main(String[] args) {
    // With no login frame, formWindowOpened has nothing to dispose.
    new ActivitySelectionFrame(null).setVisible(true);
  }

  private JLabel activitySelectionTitle;
  private JPanel activitySelectionGrid;
  private JButton codingButton;
  private JButton unitizeButton;
  private JButton qaButton;
  private JButton codingqcButton;
  private JButton uqcButton;
  private JButton exitButton;
  private JPanel buttonPanel;
  private JPanel activitySelectionPanel;
  private JSeparator jSeparator1;
  private JButton mailButton;
}
