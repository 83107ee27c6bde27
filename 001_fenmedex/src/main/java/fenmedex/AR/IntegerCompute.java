package fenmedex.AR;

import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.tools.Copier;

public class IntegerCompute {
 
	/**
	 * Folds integer literal children in place for a negation, sum, max or min. The result says
	 * whether literals were combined: a sum, max or min with one literal still removes it and
	 * re-adds it at the end, yet returns false.
	 */
	public static boolean compute(Node n) {
		// negation of an integer literal
		if (n.getSubform()==2 && n.getForm()==22 && n.getChild(0).getSubform()==43) {
			int v = Integer.parseInt(n.getChild(0).getText());
			n.getChild(0).getInstruction().setText(Integer.toString(-v));
			Copier.copyInto(n.getChild(0),n);
			return true;
		} else if (n.getSubform()==68 && n.getForm()==24) {
			// sum of the integer literals
			int val = 0;
			int z = 0;
			// i moves on only when no child was removed, since a removal shifts the next child
			// into slot i.
			for (int i = 0; i<n.getNChildren();) {
				if (n.getChild(i).getSubform()==43) {
					// Int addition wraps around on overflow.
					val = val + Integer.parseInt(n.getChild(i).getText());
					n.removeChild(i);
					z = z + 1;
				} else i = i+1;
			}
			// A zero total is not re-added, and if nothing else is left the node becomes the
			// literal 0. Example: (+ 2 -2 x) becomes (+ x).
			if (val!=0) n.addChild(NodeFactory.getFactory().createInt(val));
			if (n.getNChildren()==0) {
				Copier.copyInto(NodeFactory.getFactory().createInt(0), n);
			}
			if (z>1) return true; else return false;
		} else if (n.getSubform()==25 && n.getForm()==24) {
			// max of the integer literals
			int val = Integer.MIN_VALUE;
			int z = 0;
			for (int i = 0; i<n.getNChildren();) {
				if (n.getChild(i).getSubform()==43) {
					val = Math.max(val, Integer.parseInt(n.getChild(i).getText()));
					n.removeChild(i);
					z = z + 1;
				} else i = i+1;
			}
			if (val!=Integer.MIN_VALUE) n.addChild(NodeFactory.getFactory().createInt(val));
			if (n.getNChildren()==0) {
				// With no children left, a max becomes inf and a min (below) becomes sup.
				Copier.copyInto(NodeFactory.getFactory().create("inf"), n);
			}
			if (z>1) return true; else return false;
		} else if (n.getSubform()==24 && n.getForm()==24) {
			// min of the integer literals
			int val = Integer.MAX_VALUE;
			int z = 0;
			for (int i = 0; i<n.getNChildren();) {
				if (n.getChild(i).getSubform()==43) {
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
	 * Only a relation node with two integer literal operands is folded into true or false;
	 * anything else is left untouched and returns false.
	 */
	public static boolean valueOfEquation(Node n) {
		if (n.getType() != 4) return false;
		int s = n.getSubform();
		if (s==12 || s==39 ||
			s==11 || s==10 || s == 8 || s == 9) {
			Node n1 = n.getChild(0);
			Node n2 = n.getChild(1);
			if (n1.getSubform() == 43 && n2.getSubform() == 43) {
				int v1 = Integer.parseInt(n1.getText());
				int v2 = Integer.parseInt(n2.getText());
				boolean t = false;
				switch (s) {
				case 12:
					t = (v1==v2);
					break;
				case 39:
					t = (v1!=v2);
					break;
				case 11:
					t = (v1<=v2);
					break;
				case 10:
					t = (v1>=v2);
					break;
				case 9:
					t = (v1>v2);
					break;
				case 8:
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
