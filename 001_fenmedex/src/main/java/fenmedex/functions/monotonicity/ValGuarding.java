package fenmedex.functions.monotonicity;

import fenmedex.AR.Simplification;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.NodeFactory;
import fenmedex.functions.RuleApplicator;
import fenmedex.pattern.PatternInstantiation;
import fenmedex.tools.Copier;
import fenmedex.verif.Assert;

import java.util.List;

/**
 * Make simple propagators suspendable by adding guards
 * for ensuring sufficient knowledge for performing the
 * next step.
 *  
 */

public class ValGuarding {
	
	/**
	 * Shared rule set, loaded by the first constructor call. It includes INSTRMonoRule for INSTRS
	 * bodies.
	 */
	private static RuleApplicator ra;
	
	
	public ValGuarding(){
		if(ra==null){
			ra = new RuleApplicator();
			ra.addRules("functions/monotonicity/valguarding.idx");
			ra.addRule(new INSTRMonoRule());
		}
	}
	
	
	public void guardAllPropagators(Node n){
		Assert.form(n,Form.CSTR);
		for(Node p:n.getChildren()){
			// Children of any other form are skipped.
			if(p.getForm()==Form.PROPAG)
				guardPropagator(p);
		}
	}
	
	
	/**
	 * put a guard on the last variable, i.e. only apply changes
	 * when it has been assigned a value. To this end, 
	 * call the rule Monot.
	 */
	public void guardPropagator(Node n){
		Assert.form(n,Form.PROPAG);
		List<Node> res = ra.apply(n.getChild(0),"Monot");
		Simplification.simplify(res.get(1));
		// An ANY range needs no guard, so only the rewritten body is kept.
		if(res.get(1).getSubform()!=SubForm.UNIVERSE){
			// The rewritten body runs only once the range expression is bound.
			PatternInstantiation pi = NodeFactory.getFactory().createPattern("(INSTRS (if (bound (?X)) (?I)))");
			pi.addMatch("?X",res.get(1));
			pi.addMatch("?I",res.get(0));
			n.replaceChild(pi.instantiate(), n.getChild(0));
		}
		else
			n.replaceChild(res.get(0), n.getChild(0));
		Simplification.simplify(n.getChild(0));
	}
	
	
	/**
	 * apply the same guarding for boolean formulas, for supporting
	 * conditions with optional variables.
	 */
	public void guardBooleanFormula(Node n){
		Assert.type(n,Type.BOOL);
		// Uses the rule named Mono, not Monot.
		List<Node> res = ra.apply(n,"Mono");
		Simplification.simplify(res.get(1));
		if(res.get(1).getSubform()!=SubForm.UNIVERSE){
			// Uses the same guard as propagators, written as an andThen so it can stand where a
			// formula is expected.
			PatternInstantiation pi = NodeFactory.getFactory().createPattern("(andThen (bound (?X)) (?I))");
			pi.addMatch("?X",res.get(1));
			pi.addMatch("?I",res.get(0));
			Copier.replace(pi.instantiate(), n);
		}
		else
			Copier.replace(res.get(0),n);
		Simplification.simplifyBinarize(n);
	}
	
	

}
