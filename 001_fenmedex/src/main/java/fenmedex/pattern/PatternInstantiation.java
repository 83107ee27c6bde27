/*
 * Builds a copy of a stored pattern with its variables replaced by nodes from the bindings map.
 * instantiate copies the pattern first, so the stored pattern is left as it is. Unlike Matching,
 * it has no Rep handling and returns the result rather than writing it into a target.
 */
package fenmedex.pattern;

import fenmedex.Actor;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.Visitor;
import fenmedex.tools.Copier;

import java.util.HashMap;
import java.util.Map;

// instantiates a pattern by substituting its variables with their matches

public class PatternInstantiation implements Actor {

	private Node pattern;
	private Map<String, Node> matchs;

	public PatternInstantiation(Node pattern) {
		this.pattern = pattern;
		this.matchs = new HashMap<>();
	}

	public Map<String, Node> getMatchs() {
		return matchs;
	}

	public void addMatch(String k, Node v) {
		matchs.put(k, v);
	}

	public boolean hasMatch(String k) {	
		// A key mapped to null counts as unbound, so that variable stays as written.
		if (matchs.containsKey(k) && matchs.get(k) != null) {
			return true;
		}
		return false;
	}
	
	public Node getMatch(String k) {
		return matchs.get(k);
	}

	public void setPattern(Node pattern) {
		this.pattern = pattern;
	}

	public Node getPattern() {
		return pattern;
	}

	public Node instantiate() {		
		Node res = Copier.copy(pattern);
		Visitor v = new Visitor(this);
		v.visit(res);
		return res;
	}

	@Override
	public void after(Node n) {
		n.normalizeChildren();
		if (n.getForm() == Form.UNKNOWN && hasMatch(n.getText())) {
			Copier.copyInto(getMatch(n.getText()), n);
		} else if (n.getForm() == Form.CONTAINER) {
			if (hasMatch(n.getText())) { // can only be of container var form
				Copier.copyInto(getMatch(n.getText()), n);			
			} 
		}
	}

	@Override
	public void before(Node n) {

	}

	@Override
	public void between(Node n) {

	}


}
