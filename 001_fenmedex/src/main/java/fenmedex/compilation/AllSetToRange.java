package fenmedex.compilation;

import fenmedex.AR.Simplification;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.pattern.PatternInstantiation;
import fenmedex.tools.Copier;

/**
 * Replace Matching.getValues(S) for all S in P by P..(minS(P) .. maxS(P))
 */
public class AllSetToRange {
	
	private boolean mod;
	NodeFactory nf;

	
	public boolean apply(Node n) {
		this.mod=false;
		nf=NodeFactory.getFactory();
		visit(n);
		return mod;
	}
	
	/**
	 * Nodes of subform ALL are rewritten without visiting their children; other nodes are searched
	 * recursively.
	 */
	private void visit(Node n) {
		switch (n.getSubform()) {
			case SubForm.ALL:
				Node set=n.getChild(1);
				// already a range
				if (set.getSubform() == SubForm.LBUB)
					break;
				// The same set node fills both ?s slots, so the min and the max come from one
				// subtree.
				PatternInstantiation pi = nf.createPattern("(.. (minS (?s)) (maxS (?s)))");
				pi.addMatch("?s",set);
				Copier.copyInto(pi.instantiate(), set);
				Simplification.simplifyBinarize(set);
				mod=true;
				break;				
		default:
			for (int i=0;i < n.getNChildren();i++)
				visit(n.getChild(i));
			break;
		}
	}
	
}
