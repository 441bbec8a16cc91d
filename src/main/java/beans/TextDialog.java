/*
 * Opens a non-modal editor on a copy of a field's text and writes the edited text back to that
 * field only on OK. The text area's document caps the total length: any insert that would take it
 * past maximumColumns beeps and is dropped whole. OK, Cancel and the close box all end in
 * closeDialog, which hides and disposes the window.
 */
package beans;

import common.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A larger editor for the text of a field: OK writes the text back to the field. An insert that
 * would pass the maximum length (0 or less for none) is refused.
 */
public class TextDialog extends JDialog {

	private final JTextField target;
	private final int maximumColumns;
	private LTextArea textArea = new LTextArea(8, 40);
	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("Cancel");

	public TextDialog(Component parent, String title, String text, int maximumColumns, JTextField target) {
		super(JOptionPane.getFrameForComponent(parent), title);
		this.target = target;
		this.maximumColumns = maximumColumns;
		// Installed before setText below, so the initial text is held to the limit too; a text
		// longer than the limit leaves the area empty.
		textArea.setDocument(new PlainDocument() {
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str == null) {
					return;
				}
				// Counts the whole document. With a limit of 10 and 8 characters present, pasting
				// 3 characters is refused as a whole, even though 2 of them would fit.
				if (TextDialog.this.maximumColumns > 0 && getLength() + str.length() > TextDialog.this.maximumColumns) {
					Toolkit.getDefaultToolkit().beep();
				} else {
					super.insertString(offs, str, a);
				}
			}
		});
		textArea.setText(text);
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		ActionListener buttonListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					if (evt.getSource() == okButton) {
						// The field changes only here. The dialog is not modal, so the code that
						// opened it has already moved on.
						TextDialog.this.target.setText(textArea.getText());
					}
					closeDialog(null);
				} catch (Throwable th) {
					Log.quit(th);
				}
			}
		};
		okButton.addActionListener(buttonListener);
		cancelButton.addActionListener(buttonListener);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				// The close box acts as Cancel and leaves the field untouched.
				closeDialog(evt);
			}
		});
		pack();
		setLocationRelativeTo(parent);
	}

	public void closeDialog(java.awt.event.WindowEvent evt) {
		setVisible(false);
		dispose();
	}

}
