package model;

import javax.swing.table.TableModel;

/** Table model that can register its component.
 */

public interface ManagedTableModel extends TableModel {

	/**
	 * ManagedTableMap forwards each of these methods to its wrapped model.
	 */
	void register();
	public int getColumnMaxCount();
	public int getRowId(int row);
	public TableRow getRowAt(int index);

}
