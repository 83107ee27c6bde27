package fenmedex.AR;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.tools.Copier;
import fenmedex.tools.Matcher;

import java.util.ArrayList;
import java.util.List;

public class IntersectionOfExtensions {

	/**
	 * Rewrites a difference of two explicit sets as the first-set elements not possibly in the
	 * second, guarded on the first set being empty or its first element having type INTVAR.
	 */
	public static boolean applyOnMinus(Node n) {
		if (n.getSubform()==SubForm.SETMINUS && n.getChild(0).getSubform()==SubForm.SETEXTENSION && n.getChild(1).getSubform()==SubForm.SETEXTENSION && (n.getChild(0).getNChildren()==0 || n.getChild(0).getChild(0).getType()==Type.INTVAR)) {
			List<Node> se = new ArrayList<Node>();
			for (Node n2:n.getChild(0).getChildren()) {
				if (!inSet(n2,n.getChild(1))) {
					se.add(n2);
				}
			}
			Node nn = NodeFactory.getFactory().create("{}");
			nn.addChildren(se);
			Copier.replace(nn, n);
			return true;
		}
		return false;
	}
	
	/**
	 * Needs at least two explicit sets among the children (empty ones count) and replaces them
	 * with one set of their common elements, appended last.
	 */
	public static boolean applyOnInter(Node n) {
		if (!(n.getSubform()==SubForm.INTER && n.getForm()==Form.EXTOP)) return false;
		
		List<Node> se = new ArrayList<Node>();
		for (Node n2:n.getChildren()) {
			if (n2.getSubform()==SubForm.SETEXTENSION && (n2.getNChildren()==0 || n2.getChild(0).getType()==Type.INTVAR)) se.add(n2);
		}
		
		if (se.size()>1) {
			n.removeChildren(se);
			List<Node> nse = new ArrayList<Node>();
			// every common element is in the first set, so one pass over it is enough
			for (Node n2:se.get(0).getChildren()) {
				if (inAllSets(n2,se)) nse.add(n2);
			}
			Node nn = NodeFactory.getFactory().create("{}");
			nn.addChildren(nse);
			n.addChild(nn);	
			return true;
		}
		return false;
	}
	
	private static boolean inAllSets(Node n2,List<Node> se) {
		for (Node s:se) {
			if (!inSet(n2,s)) return false;
		}
		return true;
	}
	
	private static boolean inSet(Node n2,Node s) {
		for (Node e:s.getChildren()) {
			if (maybeEqual(n2,e)) return true;
		}
		return false;
	}
	
	/**
	 * Different types never match, type INTVAR compares structurally, and any other same-type pair
	 * counts as possibly equal.
	 */
	private static boolean maybeEqual(Node n1, Node n2) {
		int t1 = n1.getType();
		int t2 = n2.getType();
		if (t1!=t2) return false;
		if (t1==Type.INTVAR) return Matcher.match(n1, n2);
		return true;
	}
}
