/*
 * Holds a sorted, unchanging copy of a String array for a list.
 */
package model;

import java.util.Arrays;

import javax.swing.AbstractListModel;

/** A fixed list of Strings in ascending order, ignoring case. */
public class SortedListModel extends AbstractListModel {

	private final String[] items;

	public SortedListModel(String[] items) {
		// The copy is sorted, so the caller's array keeps its order.
		this.items = items.clone();
		Arrays.sort(this.items, String.CASE_INSENSITIVE_ORDER);
	}

	public int getSize() {
		return items.length;
	}

	public Object getElementAt(int index) {
		return items[index];
	}

}
