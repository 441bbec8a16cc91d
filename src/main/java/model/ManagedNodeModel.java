/*
 * Managed table decorator whose subclasses must build a child node from a key.
 */
package model;

public abstract class ManagedNodeModel extends ManagedTableMap {

	public ManagedNodeModel(ManagedTableModel model) {
		super(model);
	}

	public abstract ManagedNode makeChildNode(Object key);

}
