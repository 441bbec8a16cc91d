/*
 * Keeps a changed flag and an optional checkbox whose tick mirrors it, whichever of the two is set
 * first.
 */
package beans;

import java.awt.Component;

import javax.swing.JCheckBox;

/** The change tracking of an LField: the linked checkbox, if any, is ticked while changed. */
public class LFieldImpl {

	private boolean changed = false;
	private JCheckBox checkBox = null;

	/** field is the LField tracked; the tracking itself needs nothing of it. */
	public LFieldImpl(Component field) {
	}

	public void setChanged(boolean flag) {
		changed = flag;
		if (checkBox != null) {
			checkBox.setSelected(flag);
		}
	}

	public boolean isChanged() {
		return changed;
	}

	/**
	 * A newly linked checkbox takes the current flag at once. Passing null unlinks it, after which
	 * setChanged only updates the flag.
	 */
	public void setCheckBox(JCheckBox chkBox) {
		checkBox = chkBox;
		if (chkBox != null) {
			chkBox.setSelected(changed);
		}
	}

	public JCheckBox getCheckBox() {
		return checkBox;
	}

}
