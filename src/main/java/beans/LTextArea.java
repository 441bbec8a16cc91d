/*
 * Turns on word wrapping at construction, so long lines break between words.
 */
package beans;

import javax.swing.JTextArea;

/** A text area that wraps its lines at word boundaries. */
public class LTextArea extends JTextArea {

	public LTextArea(int rows, int columns) {
		super(rows, columns);
		setLineWrap(true);
		setWrapStyleWord(true);
	}

}
