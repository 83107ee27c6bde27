/*
 * Rewrites node trees with an ordered list of rules. apply walks a tree with a Visitor and runs
 * the rule loop at each node twice: once on the way down, and again on the way up after that
 * node's children are normalized. applyRoot runs the loop on the given node only. The loop tries
 * every rule through PatternMatcher and applies each match in place, repeating passes until one
 * pass finds no match.
 */
package fenmedex.pattern;

import fenmedex.Actor;
import fenmedex.Node;
import fenmedex.Visitor;
import fenmedex.tools.Printer;

import java.util.Collection;
import java.util.List;

public class MatchAndReplace implements Actor {

	private List<Rule> rules;
	public boolean print;
	private boolean mod;

	public MatchAndReplace(List<Rule> rules) {
		this.rules = rules;
		this.print = false;
	}
	
	public boolean apply(Collection<Node> ns) {
		// Every node is processed, since |= does not short-circuit, and the result is true if any
		// tree changed.
		boolean mod = false;
		for (Node n: ns) {
			mod |= apply(n);
		}
		return mod;
	}

	public boolean apply(Node n) {
		Visitor v = new Visitor(this);
		mod = false;
		v.visit(n);
		return mod;
	}

	public boolean applyRoot(Node n) {		
		return matchAndReplace(n);
	}
	
	/**
	 * The old flag is restored afterwards, so the setting holds for this call only.
	 */
	public boolean applyRoot(Node n, boolean print) {		
		boolean p = this.print;
		this.print = print;
		boolean res = matchAndReplace(n);
		this.print = p;
		return res;
	}

	// applies the rules repeatedly until none of them matches anymore
	private boolean matchAndReplace(Node n) {
		boolean found = true;
		boolean modified = false;
		while (found) {
			found = false;
			for (Rule r: rules) {
				Matching m = PatternMatcher.match(r, n);
				if (m != null) {
					if (print) {
						System.out.println("----");
						System.out.println(m.getRule());
						Printer.println(m.getTarget());
					}
					found = true;
					modified = true;
					m.applyRule();
					if (print) {
						Printer.println(m.getTarget());
						System.out.println("^^^^");
					}
				}
			}
		}
		return modified;
	}

	private void normalizeChildren(Node n) {
		n.normalizeChildren();
	}

	@Override
	public void before(Node n) {
		mod |= matchAndReplace(n);
	}

	@Override
	public void after(Node n) {
		normalizeChildren(n);
		mod |= matchAndReplace(n);
	}

	@Override
	public void between(Node n) {
		
	}
	
	@Override
	public String toString() {
		String str = "MatchAndReplace\n";
		for (Rule r: rules) {
			str += r.toString()+"\n";
		}
		return str;
	}


}
