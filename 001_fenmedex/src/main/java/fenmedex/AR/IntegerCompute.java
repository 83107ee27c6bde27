/*
 * Folds integer literals: compute negates a literal under unary minus and merges the literal
 * children of sum, max and min nodes, while valueOfEquation turns a comparison of two literals
 * into a true or false node. Both edit the given node in place, through Copier.copyInto or by
 * removing and adding children, and return a boolean.
 */
package fenmedex.AR;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.tools.Copier;

public class IntegerCompute {
 
	/**
	 * The list branches remove every literal child and append one merged literal at the end,
	 * returning true only when two or more were merged: (+ 2 x 3) becomes (+ x 5) and returns
	 * true, while (+ x 4) only moves the 4 to the end and returns false.
	 */
	public static boolean compute(Node n) {
		// negation of an integer literal
		if (n.getSubform()==SubForm.INTMINUS && n.getForm()==Form.UNOP && n.getChild(0).getSubform()==SubForm.NUM) {
			int v = Integer.parseInt(n.getChild(0).getText());
			// The child's text is negated before the child is copied over n, so -(3) becomes the
			// literal -3.
			n.getChild(0).getInstruction().setText(Integer.toString(-v));
			Copier.copyInto(n.getChild(0),n);
			return true;
		} else if (n.getSubform()==SubForm.SUM && n.getForm()==Form.EXTOP) {
			// sum of the integer literals
			int val = 0;
			int z = 0;
			for (int i = 0; i<n.getNChildren();) {
				if (n.getChild(i).getSubform()==SubForm.NUM) {
					val = val + Integer.parseInt(n.getChild(i).getText());
					n.removeChild(i);
					z = z + 1;
				} else i = i+1;
			}
			// A zero total adds nothing, so (+ 2 -2 x) leaves (+ x); with no children left the
			// node becomes the literal 0.
			if (val!=0) n.addChild(NodeFactory.getFactory().createInt(val));
			if (n.getNChildren()==0) {
				Copier.copyInto(NodeFactory.getFactory().createInt(0), n);
			}
			if (z>1) return true; else return false;
		} else if (n.getSubform()==SubForm.MAX && n.getForm()==Form.EXTOP) {
			// max of the integer literals
			int val = Integer.MIN_VALUE;
			int z = 0;
			for (int i = 0; i<n.getNChildren();) {
				if (n.getChild(i).getSubform()==SubForm.NUM) {
					val = Math.max(val, Integer.parseInt(n.getChild(i).getText()));
					n.removeChild(i);
					z = z + 1;
				} else i = i+1;
			}
			// Integer.MIN_VALUE means no literal was seen; a max node with no children ends up as
			// inf, just as an empty min node ends up as sup.
			if (val!=Integer.MIN_VALUE) n.addChild(NodeFactory.getFactory().createInt(val));
			if (n.getNChildren()==0) {
				Copier.copyInto(NodeFactory.getFactory().create("inf"), n);
			}
			if (z>1) return true; else return false;
		} else if (n.getSubform()==SubForm.MIN && n.getForm()==Form.EXTOP) {
			// min of the integer literals
			int val = Integer.MAX_VALUE;
			int z = 0;
			for (int i = 0; i<n.getNChildren();) {
				if (n.getChild(i).getSubform()==SubForm.NUM) {
					val = Math.min(val, Integer.parseInt(n.getChild(i).getText()));
					n.removeChild(i);
					z = z + 1;
				} else i = i+1;
			}
			if (val!=Integer.MAX_VALUE) n.addChild(NodeFactory.getFactory().createInt(val));
			if (n.getNChildren()==0) {
				Copier.copyInto(NodeFactory.getFactory().create("sup"), n);
			}
			if (z>1) return true; else return false;
		} else return false;
		
	}
	
	/**
	 * Only type BOOL comparisons whose two children are both NUM literals fold, e.g. (<= 3 5)
	 * becomes true; any other node is untouched and false is returned.
	 */
	public static boolean valueOfEquation(Node n) {
		if (n.getType() != Type.BOOL) return false;
		int s = n.getSubform();
		if (s==SubForm.INTEQ || s==SubForm.NEQ ||
			s==SubForm.LEQ || s==SubForm.GEQ || s == SubForm.LT || s == SubForm.GT) {
			Node n1 = n.getChild(0);
			Node n2 = n.getChild(1);
			if (n1.getSubform() == SubForm.NUM && n2.getSubform() == SubForm.NUM) {
				int v1 = Integer.parseInt(n1.getText());
				int v2 = Integer.parseInt(n2.getText());
				boolean t = false;
				switch (s) {
				case SubForm.INTEQ:
					t = (v1==v2);
					break;
				case SubForm.NEQ:
					t = (v1!=v2);
					break;
				case SubForm.LEQ:
					t = (v1<=v2);
					break;
				case SubForm.GEQ:
					t = (v1>=v2);
					break;
				case SubForm.GT:
					t = (v1>v2);
					break;
				case SubForm.LT:
					t = (v1<v2);
					break;
				}
				if (t) {
					Copier.copyInto(NodeFactory.getFactory().create("true"), n);
				} else Copier.copyInto(NodeFactory.getFactory().create("false"), n);
				return true;
			}
		}
		
		return false;
	}
}
