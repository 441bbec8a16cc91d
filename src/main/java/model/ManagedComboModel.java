/*
 * Combo model over a managed table that forwards registration to the table and maps list positions
 * to row ids.
 */
package model;

public class ManagedComboModel extends TableComboModel {

    private ManagedTableModel model;

    public ManagedComboModel(ManagedTableModel model) {
       this(null, model);
    }

    public ManagedComboModel(String firstValue, ManagedTableModel model) {
       super(firstValue, model);
       this.model = model;
    }

    public void register() {
       model.register();
    }

    /**
     * With a first value set, index 0 maps to id 0 and later indexes shift down one, so index 3
     * maps to row 2. Without one, the index passes through unchanged.
     */
    public int getIdAt(int index) {
       if (getFirstValue() != null) if (index == 0) return 0;
         else index--;
       return((ManagedTableModel)getModel()).getRowId(index);
    }

}
