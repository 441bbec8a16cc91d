/*
 * Pairs a row's id with its values and compares rows by both.
 */
package model;

import java.util.Arrays;

/** One row of a managed model: its id and its values. */
public class TableRow {

	public int id;
	public Object[] values;

	public TableRow(int id, Object[] values) {
		this.id = id;
		this.values = values;
	}

	public boolean equals(Object other) {
		// Values are compared by content, so a reload with the same data is equal.
		return other instanceof TableRow && ((TableRow) other).id == id
			&& Arrays.equals(((TableRow) other).values, values);
	}

	public int hashCode() {
		return id + 31 * Arrays.hashCode(values);
	}

}
