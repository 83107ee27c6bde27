/*
 * Lazily loads the satisfaction and support rule files into one shared applicator; getSatisfaction
 * and getEntailment apply its "Sat" or "Ent" rule and return the first result.
 */
package fenmedex.functions.check2prop;

import fenmedex.Node;
import fenmedex.functions.ExtRuleApplicator;

import java.util.List;

public class Check2Satis {
	
	private static ExtRuleApplicator ra;
	
	private static void init(){
		if(ra==null){
			ra = new ExtRuleApplicator();
			ra.addRules("functions/check2prop/check2satis.idx");	
			ra.addRules("functions/check2prop/support.idx");
		}
	}
	
	
	public static Node getSatisfaction(Node n){
		init();
		List<Node> res = ra.apply(n, "Sat");
		return res.get(0);
	}
	
	public static Node getEntailment(Node n){
		init();
		List<Node> res = ra.apply(n, "Ent");
		return res.get(0);
	}

}
