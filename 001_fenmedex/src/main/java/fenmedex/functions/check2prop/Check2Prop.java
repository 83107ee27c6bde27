/*
 * Turns a node into a propagator. getPropagator lazily builds one shared rule applicator from
 * three rule index files plus two rules written in code. It then applies the "c2p" rule, keeps the
 * first result, sets that result's instruction text to pname ("gen" by default) and simplifies it.
 */
package fenmedex.functions.check2prop;

import fenmedex.AR.Simplification;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.functions.ExtRuleApplicator;
import fenmedex.functions.Rule;
import fenmedex.functions.RuleApplicator;
import fenmedex.pattern.Matching;
import fenmedex.tools.Copier;

import java.util.List;

public class Check2Prop {
	
	private static ExtRuleApplicator ra;
	
	private static void init(){
		if(ra==null){
			long start = System.currentTimeMillis();
			ra = new ExtRuleApplicator();
			ra.addRules("functions/check2prop/check2prop.idx");
			ra.addRules("functions/check2prop/check2satis.idx");
			ra.addRules("functions/check2prop/support.idx");
			NodeFactory nf = NodeFactory.getFactory();
			// Simplifies and binarizes ?X in place, then applies the rule named by the text of ?F
			// without its first character.
			ra.addRule(new Rule("Simp", nf.create("(& (?F) (?X))")) {
				@Override
				public List<Node> apply(Matching m, RuleApplicator ra) {
					Node n = m.getMatch("?X");
					Simplification.simplifyBinarize(n);
					String fname = m.getMatch("?F").getText().substring(1);
					return ra.apply(n, fname);
				}
			});
			// Same dispatch as Simp, but the named rule runs on Copier.copyreplace(?X, ?i, ?j)
			// instead of on ?X itself.
			ra.addRule(new Rule("Rep", nf.create("(& (?F) (?X) (?i) (?j))")) {
				@Override
				public List<Node> apply(Matching m, RuleApplicator ra) {
					Node n = m.getMatch("?X");
					Node i = m.getMatch("?i");
					Node j = m.getMatch("?j");
					Node n2 = Copier.copyreplace(n,i,j);
					String fname = m.getMatch("?F").getText().substring(1);
					return ra.apply(n2, fname);
				}
			});
			// Prints how many milliseconds building the applicator took.
			System.out.println("Check2Prop "+(System.currentTimeMillis()-start));
		}
	}
	
	
	public static Node getPropagator(Node n){
		return getPropagator(n, "gen");
	}
	
	
	public static Node getPropagator(Node n, String pname){
		init();
		List<Node> res = ra.apply(n, "c2p");
		Node p = res.get(0);
		p.getInstruction().setText(pname);
		Simplification.simplify(p);
		return p;
	}
	
	
	
	

}
