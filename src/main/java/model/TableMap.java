/*
 * Forwards every call to a wrapped model, so subclasses override only what they change. It listens
 * to the model and re-sends the model's events with itself as the source.
 */
package model;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/** A TableModel decorator: delegates to its model and passes the model's events on as its own. */
public class TableMap extends AbstractTableModel implements TableModelListener {

	protected TableModel model;

	public TableModel getModel() {
		return model;
	}

	public void setModel(TableModel model) {
		if (this.model != null) {
			// Removing the listener stops the old model from sending events here.
			this.model.removeTableModelListener(this);
		}
		this.model = model;
		if (model != null) {
			model.addTableModelListener(this);
		}
		// The columns may differ entirely after a swap, so views rebuild.
		fireTableStructureChanged();
	}

	public int getRowCount() {
		return model == null ? 0 : model.getRowCount();
	}

	public int getColumnCount() {
		return model == null ? 0 : model.getColumnCount();
	}

	public Object getValueAt(int row, int column) {
		return model.getValueAt(row, column);
	}

	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, row, column);
	}

	public String getColumnName(int column) {
		return model.getColumnName(column);
	}

	public Class getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(row, column);
	}

	public void tableChanged(TableModelEvent e) {
		// Row and column numbers pass unchanged, which fits only wrappers that keep the model's
		// row order.
		fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
	}

}
