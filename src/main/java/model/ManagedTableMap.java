/*
 * Decorates a managed table by keeping a typed reference to it and forwarding registration, column
 * maximum, row id and row lookups to it.
 */
package model;

import javax.swing.table.TableModel;

/** Enables this model table to be decorated.
 */

public class ManagedTableMap extends TableMap implements ManagedTableModel {

	protected ManagedTableModel model;

	protected ManagedTableMap(final ManagedTableModel model) {
		super();
		setModel(model);
	}
	
	protected ManagedTableMap() {
		this(null);
	}

    /**
     * The model must implement ManagedTableModel or the cast throws. It is stored before
     * initialize runs, so subclass setup sees the new model before the superclass receives it.
     */
    public void setModel(final TableModel model) {
       this.model = (ManagedTableModel)model;
       initialize();
       super.setModel(model);
    }
    
    protected void initialize() {
    	
    }
    
    public void register() {
       model.register();
    }

    public int getColumnMaxCount() {
       return model.getColumnMaxCount();
    }

    public int getRowId(int row) {
       return model.getRowId(row);
    }
    
	public TableRow getRowAt(int index) {
		return model.getRowAt(index);
	}
    
}
