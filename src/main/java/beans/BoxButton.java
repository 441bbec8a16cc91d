/*
 * Wraps BasicArrowButton so callers pass UP or DOWN: UP gives a north arrow and every other value
 * a south arrow.
 */
package beans;

import javax.swing.plaf.basic.BasicArrowButton;

/** An arrow button for moving an item up or down a list. */
public class BoxButton extends BasicArrowButton {

	public static final int UP = 103;
	public static final int DOWN = 104;

	/** direction is UP or DOWN. */
	public BoxButton(int direction) {
		super(direction == UP ? NORTH : SOUTH);
	}

}
