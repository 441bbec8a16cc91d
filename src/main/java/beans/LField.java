/*
 * Declares the change tracking a field offers: a changed flag and a checkbox that can show it.
 */
package beans;

import javax.swing.JCheckBox;

/** A field that tracks whether the user changed it, optionally shown by a linked checkbox. */
public interface LField {

	public void setChanged(boolean flag);
	public boolean isChanged();
	public void setCheckBox(JCheckBox chkBox);
	public JCheckBox getCheckBox();

}
