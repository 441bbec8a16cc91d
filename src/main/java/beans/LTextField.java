/*
 * Gives a text field a document that routes every insert through checkText. Subclasses override
 * checkText to refuse text or to replace it, and a refusal beeps.
 */
package beans;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/** A JTextField whose every insert passes through checkText. */
public class LTextField extends JTextField {

	public LTextField() {
		this(null, 0);
	}

	public LTextField(String text, int columns) {
		super(text, columns);
	}

	protected Document createDefaultModel() {
		// The JTextField constructor calls this, so any initial text passes through checkText
		// before a subclass's fields are set.
		return new CheckedDocument();
	}

	/** To be overridden: returns the text to insert instead of str, or null to refuse it. */
	protected String checkText(String str, int offs) {
		return str;
	}

	protected class CheckedDocument extends PlainDocument {
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			// A null insert is dropped quietly, without a beep.
			if (str == null) {
				return;
			}
			String checkedString = checkText(str, offs);
			if (checkedString != null) {
				super.insertString(offs, checkedString, a);
			} else {
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}

}
