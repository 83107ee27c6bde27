/*
 * Orders expression trees lexicographically by form, subform, type and child count, then children
 * pairwise by the same rule, and last by text; get lazily creates one shared instance.
 */
package fenmedex.AR;

import fenmedex.Node;

import java.util.Comparator;
import java.util.Iterator;

public class NodeComparator implements Comparator<Node> {
	
	private static NodeComparator comp = null;
	
	public static NodeComparator get() {
		if (comp==null) comp = new NodeComparator();
		return comp;
	}

	public int compare(Node arg0, Node arg1) {
		if (arg0==arg1) return 0;
		int f0 = arg0.getForm();
		int f1 = arg1.getForm();
		if (f0!=f1) return f0-f1;
		int s0 = arg0.getSubform();
		int s1 = arg1.getSubform();
		if (s0!=s1) return s0-s1;
		int t0 = arg0.getType();
		int t1 = arg1.getType();
		if (t0!=t1) return t0-t1;
		int n0 = arg0.getChildren().size();
		int n1 = arg1.getChildren().size();
		if (n0!=n1) return n0-n1;
		if (n0>0) {
			Iterator<Node> i0 = arg0.getChildren().iterator();
			Iterator<Node> i1 = arg1.getChildren().iterator();
			while (i0.hasNext()) {
				int c = compare(i0.next(),i1.next());
				if (c!=0) return c;
			}
		}
		// Reached only when all children compare equal, so two leaves with equal codes differ only
		// by text.
		return arg0.getText().compareTo(arg1.getText());
	}

}
