/*
 * Gives selection dialogs a shared frame: a vertical content panel above OK and Cancel, with OK
 * disabled until the subclass calls okSetEnabled. addImpl routes whatever a subclass adds into the
 * content panel. The buttons and the window's close box record whether the dialog was cancelled
 * before it goes away. Subclasses supply the result through the abstract getters.
 */
package beans;

import common.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/**
 * A dialog with OK and Cancel buttons under its content; what a subclass adds with add() goes
 * into the content, one component under another. OK starts disabled.
 */
public abstract class SelectDialog extends JDialog {

	/** True once the dialog was closed other than by OK. */
	protected boolean cancelButtonWasSelected = false;

	private JPanel contentPanel = new JPanel();
	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("Cancel");

	public SelectDialog(Component parent, boolean modal) {
		super(JOptionPane.getFrameForComponent(parent), modal);
		// The close box disposes the dialog, after the window listener below has marked it as
		// cancelled.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		contentPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 0, 20));
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel(new GridLayout(1, 0, 30, 10));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		JPanel outerButtonPanel = new JPanel(new FlowLayout());
		outerButtonPanel.add(buttonPanel);
		getContentPane().add(outerButtonPanel, BorderLayout.SOUTH);

		okButton.setEnabled(false);
		// Enter presses OK, but only while OK is enabled.
		getRootPane().setDefaultButton(okButton);
		ActionListener buttonListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					// Set before dispose, so a caller waiting on a modal dialog sees the final
					// value: false for OK and true for Cancel.
					cancelButtonWasSelected = evt.getSource() != okButton;
					dispose();
				} catch (Throwable th) {
					Log.quit(th);
				}
			}
		};
		okButton.addActionListener(buttonListener);
		cancelButton.addActionListener(buttonListener);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				// The close box reaches no button listener, so it is marked as a cancel here.
				cancelButtonWasSelected = true;
			}
		});
	}

	protected void addImpl(Component comp, Object constraints, int index) {
		// With root pane checking on, JDialog.add would target the content pane; redirecting to
		// contentPanel stacks a subclass's components in the box. The constructor's
		// getContentPane().add calls go to the content pane directly, so they are not redirected.
		if (isRootPaneCheckingEnabled()) {
			contentPanel.add(comp, constraints, index);
		} else {
			super.addImpl(comp, constraints, index);
		}
	}

	public void okSetEnabled(boolean flag) {
		okButton.setEnabled(flag);
	}

	/** The chosen item, or null when nothing was chosen. */
	public abstract Object[] getSelection();

	public abstract Object[][] getSelections();

	public abstract ListSelectionModel getSelectionModel();

}
