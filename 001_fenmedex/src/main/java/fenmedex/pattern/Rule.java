package fenmedex.pattern;

import fenmedex.Node;
import fenmedex.tools.Printer;

/**
 * A rewriting rule: a pattern and the result that replaces what it matches. The result may be
 * null for a rule that only matches.
 */
public class Rule {
	private final Node pattern;
	private final Node result;

	public Rule(Node pattern, Node result) {
		this.pattern = pattern;
		this.result = result;
	}

	public Node getPattern() {
		return pattern;
	}

	public Node getResult() {
		return result;
	}

	@Override
	public String toString() {
		return Printer.toString(pattern) + " -> " + Printer.toString(result);
	}
}
