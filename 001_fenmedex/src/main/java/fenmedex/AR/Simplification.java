/*
 * Rewrites a term tree in place into a simpler normal form. Normalization, run bottom-up, flattens
 * nested instruction lists and same-subform n-ary operators and orders the operands of equalities
 * and disequalities. Simplification then applies rewrite rules chosen by each node's type until
 * none fires, renormalizing after each change. The Root variants work on the given node alone,
 * while simplify covers the whole tree.
 */
package fenmedex.AR;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.functions.boolrewrite.NotRewriting;
import fenmedex.pattern.Matchers;
import fenmedex.tools.Copier;

import java.util.ArrayList;
import java.util.List;

public class Simplification {
	private static Matchers m = new Matchers("AR/patterns.idx");
	private static NotRewriting nr = new NotRewriting();
	
	public static void simplifyRoot(Node n) {
		normalizeRoot(n, true, false);
		
		// Then we simplify
		simplifyAtRoot(n, false);	
	}
	
	public static void simplifyRootMax(Node n) {
		normalizeRoot(n, true, true);
		
		// Then we simplify
		simplifyAtRoot(n, true);	
	}
	
	public static void simplifyBinarize(Node n) {
		simplify(n);
		// Binarizing must come last: the normalization inside simplify would flatten the nested
		// binary operators back into n-ary ones.
		binarizeExtOps(n);
	}
	
	public static void simplifyMax(Node n) {
		simplify(n, true);
	}
	
	public static void simplify(Node n) {
		simplify(n, false);
	}
	
	public static void simplify(Node n, boolean max) {
		// We first normalize the term
		normalize(n, true, max);
		// Then we simplify
		simplifyRecur(n, max);
	}
	
	/**
	 * Post-order fixpoint: children are simplified before the root, and when a root rewrite
	 * changes the node the whole pass runs again, since the new children may simplify further.
	 */
	private static void simplifyRecur(Node n, boolean max) {
		boolean modif = true;

		while (modif) {
			modif = false;

			for (Node n2 : n.getChildren())
				simplifyRecur(n2, max);

			normalizeRoot(n, true, max);

			modif |= simplifyAtRoot(n, max);
		}
	}
	
	/**
	 * Returns true if any rule changed n. Each pass tries every rule for the node's type, and the
	 * loop stops after the first pass in which none fires.
	 */
	private static boolean simplifyAtRoot(Node n, boolean max) {
		boolean modif = false;
		boolean nafp = true;
		// While simplifications are possible, do the simplifications
		while (nafp) {
			nafp = false;
			
			nafp |= RepeatedExpr.apply(n);

			// We have to be more specific depending on the type of the node
			switch(n.getType()) {
			case Type.VOID:
				nafp |= m.getMatcher("VOID").applyRoot(n);
				nafp |= RepeatedExpr.applyOnINSTRS(n);
				break;
			case Type.INT:
				nafp |= m.getMatcher("INT").applyRoot(n);
				nafp |= nr.minus(n);
				nafp |= IntegerCompute.compute(n);
				nafp |= SumToZero.apply(n, nr);
				break;
			case Type.BOOL:
				nafp |= nafp |= m.getMatcher("BOOL").applyRoot(n);
				nafp |= nr.negate(n);
				if (max)
					nafp |= NormalizationOfEquations.apply(n);
				if (max)
					nafp |= NormalizationOfEquations.apply2(n);
				nafp |= IntegerCompute.valueOfEquation(n);
				break;
			case Type.SET:
				nafp |= m.getMatcher("SET").applyRoot(n);
				nafp |= IntersectionOfExtensions.applyOnInter(n);
				nafp |= IntersectionOfExtensions.applyOnMinus(n);
				nafp |= nr.minus(n);
				break;
			default:
				break;
			}
			
			nafp |= NaryopIndepBody.apply(n);
			
			// A rewrite can create nested operators or unordered equalities, so the subtree is
			// normalized before the next pass.
			if (nafp)
				normalize(n, true, max);
			
			modif |= nafp;
		}
		
		return modif;	
	}
	
	public static void normalize(Node n, boolean remCont, boolean max) {
		normalizeRecur(n, remCont, max);
	}
	
	private static void normalizeRecur(Node n, boolean remCont, boolean max) {
		// Children first, so each child is already flattened when its parent merges it, and a
		// chain of nested lists collapses in one walk.
		for (Node n2 : n.getChildren()){
			normalizeRecur(n2, remCont, max);
		}
		normalizeRoot(n, remCont, max);
	}
	
	private static void normalizeRoot(Node n, boolean remCont, boolean max) {
		if (remCont)
			normalizeContainers(n);
		
		normalizeExtOps(n, max);
		
		normalizeCommutativeBinOps(n);
	}
	

	// Order an operand of a binary commutative operator by the comparison of nodes
	private static void normalizeCommutativeBinOps(Node n) {
		int s = n.getSubform();
		
		if ((s == SubForm.INTEQ ||
			 s == SubForm.SETEQ ||
			 s == SubForm.BOOLEQ ||
			 s == SubForm.NEQ) &&
			 (NodeComparator.get().compare(n.getChild(0), n.getChild(1)) > 0)) {
			// Removing the first child and appending it swaps the two, e.g. with compare(a, b) > 0
			// the equality a = b becomes b = a.
			Node n0 = n.getChild(0);
			n.removeChild(0);
			n.addChild(n0);
		}
	}
	
	// Flatten nested containers into their parent container
	private static void normalizeContainers(Node n) {
		// Start by normalizing the children
		n.normalizeChildren();
		
		switch (n.getForm()) {
		case Form.INSTRS:
		{
			List<Node> tmp = new ArrayList<Node>();
			for (Node n2 : n.getChildren()) {
				if (n2.getForm() == Form.INSTRS) {
					for (Node n3 : n2.getChildren())
						tmp.add(n3);
				}
				else
					tmp.add(n2);
			}
			n.removeAllChildren();
			n.addChildren(tmp);
			
		} return;
		}
	}
	
	// Flatten nested n-ary operators that have the same subform
	private static void normalizeExtOps(Node n, boolean max) {
		int f = n.getForm();
		
		switch(f) {
		
		case Form.EXTOP:
		{	
			int s = n.getSubform(); 
			// Only one level is merged here, because the children were flattened earlier in the
			// walk, e.g. a sum of a, (b + c) and a product gets operands a, b, c and the product.
			List<Node> tmp = new ArrayList<Node>();
			for (Node n2 : n.getChildren())
				if (n2.getForm() == Form.EXTOP && n2.getSubform() == s) {
					for (Node n3 : n2.getChildren())
						tmp.add(n3);
				}
				else
					tmp.add(n2);
			n.removeAllChildren();
			n.addChildren(tmp);
			
		} return;
		}
	}
	
	/**
	 * Turns n-ary form EXTOP nodes into right-nested binary ones, e.g. +(a,b,c,d) becomes
	 * +(a,+(b,+(c,d))); the recursion below binarizes the new node.
	 */
	public static void binarizeExtOps(Node n) {
		if (n.getForm() == Form.EXTOP && n.getChildren().size()>2) {
			Node n1 = Copier.copyRoot(n);
			
			while (n.getChildren().size()>1)
				n1.addChild(n.getChild(1));
			
			n.addChild(n1);
		}
		
		for (Node n2 : n.getChildren())
			binarizeExtOps(n2);
	}
}
