/*
 * Restricts a text field to digits through LTextField's checkText hook. Each insert or removal is
 * reported as a "text" property change from the previous text to the new one.
 */
package beans;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** A field for an unsigned integer: it takes digits only, and fires a "text" property change on
 *  every edit.
 */
public class LIntegerField extends LTextField {

	/**
	 * The text at the last change; it becomes the old value of the next event.
	 */
	private String lastText = "";

	public LIntegerField() {
		this(0);
	}

	public LIntegerField(int columns) {
		super(null, columns);
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { textChanged(); }
			public void removeUpdate(DocumentEvent e) { textChanged(); }
			public void changedUpdate(DocumentEvent e) { }
		});
	}

	protected String checkText(String str, int offs) {
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				// A single non-digit refuses the whole insert, so pasting "12a" adds nothing.
				return null;
			}
		}
		return str;
	}

	private void textChanged() {
		String oldText = lastText;
		lastText = getText();
		firePropertyChange("text", oldText, lastText);
	}

	/** Returns 0 when the field is empty. */
	public int getValue() {
		// An empty field gives 0. A digit string too large for an int makes parseInt throw
		// NumberFormatException.
		return getText().length() == 0 ? 0 : Integer.parseInt(getText());
	}

}
