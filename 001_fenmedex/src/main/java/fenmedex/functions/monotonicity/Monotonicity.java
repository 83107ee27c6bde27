package fenmedex.functions.monotonicity;

import fenmedex.AR.Simplification;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.functions.RuleApplicator;
import fenmedex.verif.Assert;

import java.util.List;

/**
 * check or put constraint propagators in a monotone
 * format s.t. they consider only values which were 
 * possible at the beginning of the propagator in the 
 * previous cycle.
 */

public class Monotonicity {
	
	/**
	 * Shared rule set, loaded by the first constructor call.
	 */
	private static RuleApplicator ra;
	
	
	public Monotonicity(){
		if(ra==null){
			ra = new RuleApplicator();
			ra.addRules("functions/monotonicity/monotonicity.idx");
			ra.addRule(new INSTRMonoRule());
		}
	}
	
	
	/**
	 * analyses the range of the last variable value
	 * @return true if the propagator is monotone
	 */
	public boolean isPropagatorMonotone(Node n){
		Assert.form(n,Form.PROPAG);
		// The Monot result holds the rewritten body at index 0 and the range of the last variable
		// at index 1.
		List<Node> res = ra.apply(n.getChild(0),"Monot");
		Simplification.simplify(res.get(1));
		// The propagator is monotone only when that range simplifies to the universal range.
		if(res.get(1).getSubform()==SubForm.UNIVERSE)
			return true;
		return false;
	}
	
	
	/**
	 * wraps the last variable's value accesses in valpast and
	 * simplifies. Consider a call of isPropagatorMonotone
	 * first, as it may return an USET range on the last
	 * variable.
	 */
	public void makePropagatorMonotone(Node n){
		Assert.form(n,Form.PROPAG);
		List<Node> res = ra.apply(n.getChild(0),"Monot");
		// The body is replaced whether or not isPropagatorMonotone would return true.
		n.replaceChild(res.get(0), n.getChild(0));
		Simplification.simplifyBinarize(n.getChild(0));
	}
	
	
	

}
