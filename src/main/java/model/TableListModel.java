/*
 * Adapts the first column of a table model into a Swing list model, optionally placing a fixed
 * string at index 0 so that table rows shift down by one. A listener on the table turns each row
 * insert, update or delete into the matching list interval event with shifted indices.
 */
package model;

import javax.swing.AbstractListModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/** A useful class for list boxes. The model MUST have only ONE column. In fact this model exposes just the first column. */
public class TableListModel extends AbstractListModel
{
    private final TableModel model;
    private final String firstValue;
    private final int firstOffset;

    public TableListModel(TableModel model)
    {
	this(null, model);
    }

    public TableListModel(String firstValue, TableModel model)
    {
	this.model = model;
	this.firstValue = firstValue;
	// With a first value, table row r appears at list index r + 1.
	firstOffset = (this.firstValue == null) ? 0: 1;
	final Object listModel = this;
	model.addTableModelListener(new TableModelListener()
	    {
		public void tableChanged(TableModelEvent evt)
		{
		    int firstIndex = evt.getFirstRow();
		    // A negative row is left unshifted; example: inserting rows 2..3 with a first value
		    // fires list interval 3..4.
		    if (firstOffset > 0 && firstIndex >= 0)
			firstIndex += firstOffset;
		    int lastIndex = evt.getLastRow();
		    // Integer.MAX_VALUE means "to the end" and is kept so adding cannot overflow.
		    if (firstOffset > 0 && lastIndex < Integer.MAX_VALUE)
			lastIndex += firstOffset;
		    switch(evt.getType())
		    {
		    case TableModelEvent.DELETE:
			fireIntervalRemoved(listModel, firstIndex, lastIndex);
			break;
		    case TableModelEvent.UPDATE:
			fireContentsChanged(listModel, firstIndex, lastIndex);
			break;
		    case TableModelEvent.INSERT:
			fireIntervalAdded(listModel, firstIndex, lastIndex);
			break;
		    default:
			throw new AssertionError("ManagedListModel: invalid TableModelEvent");
		    }
		}
	    });
    }

    public TableModel getModel()
    {
	return model;
    }

    public String getFirstValue()
    {
	return firstValue;
    }

    public int getSize()
    {
	return model.getRowCount() + firstOffset;
    }

    public Object getElementAt(int index)
    {
	// Index 0 yields the first value; otherwise index minus the offset selects the table row,
	// column 0.
	return (firstValue != null && index == 0)?firstValue:model.getValueAt(index - firstOffset, 0);
    }
}
