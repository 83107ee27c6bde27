package fenmedex.AR;

import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.pattern.PatternInstantiation;
import fenmedex.tools.Copier;

public class Relations {

	public static boolean provablyImplies(Node n1,Node n2) {
		// Identical formulas imply each other; otherwise (not n1) or n2 is simplified and proved
		// only if the result has subform TRUE.
		if (NodeComparator.get().compare(n1,n2)==0) return true;
		PatternInstantiation pi = NodeFactory.getFactory().createPattern("(orE (not (?X)) (?Y))");
		pi.addMatch("?X",n1);
		pi.addMatch("?Y",n2);
		Node n = pi.instantiate();
		Simplification.simplify(n,true);
		if (n.getSubform()==SubForm.TRUE) return true; else return false;
	}
	
	public static boolean provablyValidWithYices(Node n) {
		YicesIO y = new YicesIO();
		Node not = NodeFactory.getFactory().create("not");
		// Valid when a sat call on the negation returns -1; n itself is copied, not moved.
		not.addChild(Copier.copy(n));
		if (y.sat(not)==-1) return true; else return false;
	}
}
