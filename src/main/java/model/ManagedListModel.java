/*
 * List model over a managed table that forwards registration and maps list positions to row ids
 * through the wrapped model.
 */
package model;

public class ManagedListModel extends TableListModel {

	public ManagedListModel(ManagedTableModel model) {
	   this(null, model);
    }

    public ManagedListModel(String firstValue, ManagedTableModel model) {
       super(firstValue, model);
    }

    public void register() {
       ((ManagedTableModel) getModel()).register();
    }

    /**
     * The else binds to the inner if. An extra first value takes index 0 and returns id 0, and
     * other indexes drop by one before the row lookup.
     */
    public int getIdAt(int index) {
       if (getFirstValue() != null) if (index == 0) return 0;
         else index--;
       return ((ManagedTableModel) getModel()).getRowId(index);
    }

}
