/*
 * Presents a wrapped model in sorted order without copying its rows: indexes maps each shown row
 * to a model row, and every per-row call is translated through it. Every event it receives
 * rebuilds the whole mapping and reports all data changed.
 */
package model;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;

/** Shows a managed model sorted by the given columns: numerically for an Integer column class,
 *  else as text ignoring case. Rows, values and ids are mapped through the sort.
 */
public class ManagedTableSorter extends ManagedTableMap {

	private int[] columns;

	/** The model's row of each shown row. */
	private Integer[] indexes = new Integer[0];

	public ManagedTableSorter(int column, ManagedTableModel model) {
		this(new int[] { column }, model);
	}

	public ManagedTableSorter(int[] columns, ManagedTableModel model) {
		super();
		this.columns = columns;
		setModel(model);
	}

	protected void initialize() {
		if (model == null || columns == null) {
			indexes = new Integer[0];
			return;
		}
		indexes = new Integer[model.getRowCount()];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = i;
		}
		Arrays.sort(indexes, new Comparator<Integer>() {
			public int compare(Integer left, Integer right) {
				for (int column : columns) {
					int result = compareValues(model.getValueAt(left, column), model.getValueAt(right, column),
						model.getColumnClass(column) == Integer.class);
					if (result != 0) {
						return result;
					}
				}
				// Rows equal in every sort column keep their model order.
				return left - right;
			}
		});
	}

	private static int compareValues(Object left, Object right, boolean numeric) {
		if (left == null || right == null) {
			// Nulls sort before any value.
			return left == null ? (right == null ? 0 : -1) : 1;
		}
		if (numeric) {
			// Numeric columns are compared as long values, so 9 sorts before 10, which a text
			// comparison would reverse.
			return Long.compare(Long.parseLong(left.toString().trim()), Long.parseLong(right.toString().trim()));
		}
		return left.toString().compareToIgnoreCase(right.toString());
	}

	public void tableChanged(TableModelEvent e) {
		// Events are not forwarded as they come, because their row numbers refer to the model's
		// order, not the shown one.
		initialize();
		fireTableDataChanged();
	}

	public int getRowCount() {
		return indexes.length;
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(indexes[row], column);
	}

	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, indexes[row], column);
	}

	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(indexes[row], column);
	}

	public int getRowId(int row) {
		return model.getRowId(indexes[row]);
	}

	public TableRow getRowAt(int row) {
		return model.getRowAt(indexes[row]);
	}

}
