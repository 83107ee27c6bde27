/*
 * Base of rewrite rules, each holding the function name it defines and the argument pattern;
 * subclasses produce outputs from a matching, calling back into the applicator for nested calls.
 */
package fenmedex.functions;

import fenmedex.Node;
import fenmedex.pattern.Matching;

import java.util.List;

public abstract class Rule {
	private Node pattern;
	private String func;
	public Rule(String func, Node pat) {
		this.setFunc(func);
		this.pattern = pat;		
	}
	public void setFunc(String func) {
		this.func = func;
	}
	public String getFunc() {
		return func;
	}
	public Node getPattern() {
		return pattern;
	}
	public void setPattern(Node pattern) {
		this.pattern = pattern;
	}
	
	public abstract List<Node> apply(Matching m, RuleApplicator ra);
}
