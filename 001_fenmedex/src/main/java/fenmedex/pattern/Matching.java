/*
 * Holds the result of matching one rule on a target: the rule, the target node, and the bindings
 * PatternMatcher stored by variable name. applyRule copies the rule's result and walks the copy
 * with this object as actor. Its after method replaces each bound variable with the node bound to
 * it, and the outcome is then written into the target node.
 */
package fenmedex.pattern;

import fenmedex.Actor;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.Visitor;
import fenmedex.tools.Copier;

import java.util.HashMap;
import java.util.Map;

// the result of the matching can be applied on targets 

public class Matching implements Actor {

	private Rule rule;
	private Node target;
	/**
	 * Values are target subtrees, or container nodes holding a run of sibling targets for
	 * container variables.
	 */
	private Map<String, Node> matchs;

	public Matching(Rule rule, Node target) {
		setRule(rule);
		this.target = target;
		this.matchs = new HashMap<>();
	}

	public void setRule(Rule rule) {
		this.rule = rule;
	}

	public Rule getRule() {
		return rule;
	}

	public Map<String, Node> getMatchs() {
		return matchs;
	}

	public void addMatch(String k, Node v) {
		matchs.put(k, v);
	}

	public boolean hasMatch(String k) {	
		return matchs.containsKey(k);
	}
	
	public Node getMatch(String k) {
		return matchs.get(k);
	}

	public void setTarget(Node target) {
		this.target = target;
	}

	public Node getTarget() {
		return target;
	}

	public void applyRule() {		
		Node res = Copier.copy(rule.getResult());
		Visitor v = new Visitor(this);
		v.visit(res);		
		// Writing into target itself is how the caller's node changes in place.
		Copier.copyIntoSafe(res, target);		
	}

	@Override
	public void after(Node n) {
		n.normalizeChildren();
		// Bound pattern variables (form UNKNOWN) and container variables (form CONTAINER) are replaced by
		// their binding. Unbound ones stay as written.
		if (n.getForm() == Form.UNKNOWN && hasMatch(n.getText())) {
			Copier.copyInto(getMatch(n.getText()), n);
		} else if (n.getForm() == Form.CONTAINER) {
			if (hasMatch(n.getText())) { // can only be of container var form
				Copier.copyInto(getMatch(n.getText()), n);			
			} 
		} else if (n.getForm() == Form.INTERNALFUNC && n.getText().equals("Rep")) {
			Visitor v = new Visitor(this);
			Node a = Copier.copy(n.getChild(0));
			v.visit(a);
			Node b = Copier.copy(n.getChild(2));
			v.visit(b);
			Node c = Copier.copy(n.getChild(3));
			v.visit(c);
			Copier.copyInto(Copier.copyreplace(a, b, c), n);			
		}
	}

	@Override
	public void before(Node n) {

	}

	@Override
	public void between(Node n) {

	}

	@Override
	public String toString() {
		return "Matching [matchs=" + matchs + ", rule=" + rule + ", target=" + target + "]";
	}
	

}
