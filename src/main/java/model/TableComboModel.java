package model;

import javax.swing.ComboBoxModel;
import javax.swing.table.TableModel;

/** A useful class for combo boxes. */
public class TableComboModel extends TableListModel implements ComboBoxModel
{
    /**
     * Holds whatever setSelectedItem was given, null until set; it need not be one of the list's
     * entries.
     */
    private Object selectedItem;

    public TableComboModel(TableModel model)
    {
	this(null, model);
    }

    public TableComboModel(String firstValue, TableModel model)
    {
	super(firstValue, model);
    }

    public Object getSelectedItem()
    {
	return selectedItem;
    }

    public void setSelectedItem(Object item)
    {
	boolean changed = !java.util.Objects.equals(item, selectedItem);
	selectedItem = item;
	// Only a change is told: a listener that selects again then ends the round.
	if (changed)
	    fireContentsChanged(this, -1, -1);
    }
}
