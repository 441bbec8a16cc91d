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
	selectedItem = item;
	fireContentsChanged(this, -1, -1);
    }
}
