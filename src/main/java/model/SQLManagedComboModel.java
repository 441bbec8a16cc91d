/*
 * Backs a combo box with the shared managed model of the named query, without parameters or
 * template.
 */
package model;

/** A combo box model over the managed rows (id, name) of a named query. */
public class SQLManagedComboModel extends ManagedComboModel {

	public SQLManagedComboModel(String sqlName) {
		super(SQLManagedTableModel.makeInstance(sqlName));
	}

}
