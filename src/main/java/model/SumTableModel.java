/*
 * Wraps a model and appends one totals row, which is recomputed from the model on every read of
 * that row.
 */
package model;

import java.awt.Component;
import java.math.BigDecimal;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/** Shows a model with a totals row under it: each column whose values are all numbers is summed. */
public class SumTableModel extends TableMap {

	public SumTableModel(TableModel model) {
		setModel(model);
	}

	public int getRowCount() {
		return super.getRowCount() + 1;
	}

	public Object getValueAt(int row, int column) {
		if (row < super.getRowCount()) {
			return super.getValueAt(row, column);
		}
		if (column == 0) {
			// The first column holds the label instead of a total.
			return "Total";
		}
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < super.getRowCount(); i++) {
			Object value = super.getValueAt(i, column);
			try {
				// BigDecimal keeps decimals exact, so 1.5 and 2 sum to 3.5. A null or non-numeric
				// value throws and the column shows empty; an empty model shows 0.
				sum = sum.add(new BigDecimal(value.toString().trim()));
			} catch (RuntimeException e) {
				return "";
			}
		}
		return sum.toPlainString();
	}

	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/** Sets each column's preferred width to fit its header and its widest value. */
	public static void computeColumnWidths(JTable table) {
		for (int column = 0; column < table.getColumnCount(); column++) {
			TableColumn tableColumn = table.getColumnModel().getColumn(column);
			// The header is measured with the default header renderer at row -1, the row Swing
			// uses for headers.
			Component header = table.getTableHeader().getDefaultRenderer()
				.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1, column);
			int width = header.getPreferredSize().width;
			for (int row = 0; row < table.getRowCount(); row++) {
				Component cell = table.getCellRenderer(row, column)
					.getTableCellRendererComponent(table, table.getValueAt(row, column), false, false, row, column);
				width = Math.max(width, cell.getPreferredSize().width);
			}
			tableColumn.setPreferredWidth(width + table.getIntercellSpacing().width + 4);
		}
	}

}
