/*
 * Rule "Monot" for INSTRS nodes: runs "Monot" on each child and merges the per-child result lists
 * into an instruction list, an interE node and an andE node.
 */
package fenmedex.functions.monotonicity;

import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.functions.Rule;
import fenmedex.functions.RuleApplicator;
import fenmedex.pattern.Matching;
import fenmedex.pattern.PatternInstantiation;
import fenmedex.tools.Copier;

import java.util.ArrayList;
import java.util.List;

/**
 * Special rule for extracting the monotonicity base of a conjunction of INSTRS.
 */

public class INSTRMonoRule extends Rule{

	public INSTRMonoRule() {
		super("Monot", NodeFactory.getFactory().create("(INSTRS ?R)"));
	}

	@Override
	public List<Node> apply(Matching m, RuleApplicator ra) {
		List<List<Node>> callres = new ArrayList<List<Node>>();
		for(Node n2:m.getMatch("?R").getChildren()){
			callres.add(ra.apply(n2,"Monot"));
		}
		return create(callres);
	}
	
	
	private List<Node> create(List<List<Node>> callres) {
		PatternInstantiation pi = NodeFactory.getFactory().createPattern("(if (bound (minus (?X) (?C))) (INSTRS (?I)))");
		Node inter = NodeFactory.getFactory().create("interE");
		Node and = NodeFactory.getFactory().create("andE");
		Node instrs = NodeFactory.getFactory().create("INSTRS");
		for(List<Node> ln:callres){
			inter.addChild(Copier.copy(ln.get(1)));
			if(ln.size()>=3)
			and.addChild(Copier.copy(ln.get(2)));
		}
		pi.addMatch("?C",inter);
		for(List<Node> ln:callres){
			pi.addMatch("?X",ln.get(1));
			pi.addMatch("?I",ln.get(0));
			instrs.addChild(pi.instantiate());
		}
		List<Node> res = new ArrayList<Node>(3);
		res.add(instrs);
		res.add(inter);
		res.add(and);
		return res;
	}
	
	




}
