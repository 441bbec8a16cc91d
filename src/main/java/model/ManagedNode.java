package model;

import javax.swing.tree.DefaultMutableTreeNode;

/** A node of a tree whose children ManagedNodeModel.makeChildNode makes. */
public class ManagedNode extends DefaultMutableTreeNode {

}
