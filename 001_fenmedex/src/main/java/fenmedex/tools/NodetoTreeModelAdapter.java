/*
 * Shows a node tree in a Swing tree view. Every call to getRoot or getChild wraps a node in a
 * fresh NodePrint, labelled with the node's root-only serialization with names. The tree is
 * read-only, so listeners and edits are ignored.
 */
package fenmedex.tools;

import fenmedex.Node;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/* Adapts a Node into a TreeModel for viewing individual parts of it.
 */
public class NodetoTreeModelAdapter implements TreeModel {

	Node n;

	class NodePrint {
        Node n;
        public NodePrint(Node n) {this.n = n;}
        @Override public String toString() {return Serializer.toNamedStringRoot(n);}
	}

	public NodetoTreeModelAdapter(Node n) {this.n = n;}

    @Override public void addTreeModelListener(TreeModelListener l) {}

    @Override public Object getChild(Object parent, int index) {
        return new NodePrint(((NodePrint)parent).n.getChildren().get(index));
    }

    @Override public int getChildCount(Object parent) { return ((NodePrint)parent).n.getChildren().size(); }

    /**
     * Wrappers are new on each call, so a child is found by comparing the wrapped nodes with
     * equals rather than the wrappers; -1 means not found or a null argument.
     */
    @Override public int getIndexOfChild(Object parent, Object child) {
        if ((parent==null)||(child==null)) return -1;
        Node cp = ((NodePrint)parent).n;
    	Node cc = ((NodePrint)child).n;
    	for (int i = 0;i<cp.getChildren().size();i++) {
    		if (cp.getChildren().get(i).equals(cc)) return i;
		}
		return -1;
    }

    @Override public Object getRoot() { return new NodePrint(n); }

    @Override public boolean isLeaf(Object node) { return ((NodePrint)node).n.getChildren().isEmpty(); }

    @Override public void removeTreeModelListener(TreeModelListener l) {}

    @Override public void valueForPathChanged(TreePath path, Object newValue) {}
}
