/*
 * Decides whether a rule's pattern tree fits a target tree, filling a Matching with bindings as it
 * goes; match(Rule, Node) returns the filled Matching or null. The recursive match compares form,
 * subform and type, then walks both child lists in step. Pattern variables bind a whole subtree
 * and container variables bind a run of siblings. No backtracking is done: the first fit found for
 * each step is kept.
 */
package fenmedex.pattern;

import fenmedex.ContainerNode;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.tools.Matcher;

import java.util.Iterator;
import java.util.List;

public class PatternMatcher {
	
	// match pattern on target and return the matching, or null if it does not match
	public static Matching match(Rule rule, Node target) {
		Matching m = new Matching(rule, target);
		if (match(rule.getPattern(), target, m)) {
			return m;
		}
		return null;
	}

	// generate a matching
	private static boolean match(Node pattern, Node target, Matching match) {

		// case of a pattern variable
		if (pattern.getForm() == Form.UNKNOWN && pattern.getSubform() == SubForm.UNKNOWN && pattern.getType() == Type.UNKNOWN) {
			// Pattern variable text reads name:class:class...; only the name is stored. If the
			// name is already bound, the target must match the earlier binding through
			// Matcher.match, and the classes are not checked again. Otherwise every class must
			// pass compatible; for example, n:posn binds n only to a positive numeric value.
			if (match.hasMatch(pattern.getText().split(":")[0])) { // a term variable has to match the same
				return Matcher.match(match.getMatch(pattern.getText().split(":")[0]), target);
			} else { // check class:v1:v2::vn
				String[] str = pattern.getText().split(":");
				for (int i = 1; i< str.length; i++) {
					if (!compatible(str[i], target)) return false;
				}
				match.addMatch(str[0], target);
				return true;
			}
		}

		// A field left UNKNOWN in the pattern matches any target value for that field.
		if (pattern.getForm() != Form.UNKNOWN && pattern.getForm() != target.getForm()) return false;
		if (pattern.getSubform() != SubForm.UNKNOWN && pattern.getSubform() != target.getSubform()) return false;
		if (pattern.getType() != Type.UNKNOWN && pattern.getType() != target.getType()) return false;		

		List<Node> c1 = pattern.getChildren();		
		List<Node> c2 = target.getChildren();

		if (c1.isEmpty()) {
			// A leaf pattern of form ID never matches. A leaf of subform NUM needs equal text and a
			// leaf target. Other leaves need a leaf target.
			if (pattern.getForm() == Form.ID) {
				return false;
			} else if (pattern.getSubform() == SubForm.NUM) {
				if (c2.isEmpty() && pattern.text().equals(target.text())) {
					return true;
				} else return false;
			}
			return c2.isEmpty();
		}

		Iterator<Node> i1 = c1.iterator();
		Iterator<Node> i2 = c2.iterator();

		while (i1.hasNext()) {
			Node n1 = i1.next();

			// A container variable that is the last pattern child takes all remaining target
			// children. Otherwise target children are gathered into the container until one
			// matches the next pattern child, which is consumed along with it. For example,
			// pattern [C, 3] on [1, 2, 3, 4] binds C to [1, 2] and then fails because 4 is left
			// over.
			if (n1.getForm() == Form.CONTAINER) {
				if (!i1.hasNext()) { // le puits!
					Node c = new ContainerNode("");
					while (i2.hasNext()) {
						c.addChild(i2.next());
					}
					if (!match.hasMatch(n1.getText())) {
						match.addMatch(n1.getText(), c);
						return true;
					} else {
						// A repeated container name throws instead of returning false.
						throw new RuntimeException("A container variable appears twice in the same pattern");
					}
				}

				Node next = i1.next();
				boolean found = false;
				Node c = new ContainerNode("");
				while (i2.hasNext() && !found) {
					Node p = i2.next();
					found = match(next, p, match);
					if (!found) {
						c.addChild(p);
					}
				}

				if (!found) return false;
				else {
					if (!match.hasMatch(n1.getText())) {
						match.addMatch(n1.getText(), c);
					} else {
						throw new RuntimeException("A container variable appears twice in the same pattern");
					}					
				}
			} else { // matching at the same level
				if (!i2.hasNext()) return false;

				if (!match(n1, i2.next(), match)) return false;
			}			
		}

		// Target children left over after the pattern is used up mean no match.
		if (i2.hasNext()) return false;
		else return true;
	}

	/**
	 * Maps a class name to a test on the target, and an unknown name throws. posn and negn parse
	 * the text as an int, so 0 passes neither, and text outside the int range throws.
	 */
	private static boolean compatible(String pat, Node target) {
		if (pat.equals("num")) {
			if (target.getForm() == Form.VAL && target.getSubform() == SubForm.NUM) 
				return true;
			else
				return false;
		} else if (pat.equals("posn")) {
			if (target.getForm() == Form.VAL && target.getSubform() == SubForm.NUM  && Integer.parseInt(target.getText()) > 0) 
				return true;
			else
				return false;
		} else if (pat.equals("negn")) {
			if (target.getForm() == Form.VAL && target.getSubform() == SubForm.NUM  && Integer.parseInt(target.getText()) < 0) 
				return true;
			else
				return false;
		} else if (pat.equals("val")) {
			if (target.getForm() == Form.VAL) 
				return true;
			else
				return false;
		} else if (pat.equals("id")) {
			if (target.getForm() == Form.ID) 
				return true;
			else
				return false;

		} else if (pat.equals("var")) {
			if (target.getType() == Type.INTVAR) return true;
			else return false;
		} else if (pat.equals("int")) {
			if (target.getType() == Type.INT) return true;
			else return false;
		} else if (pat.equals("set")) {
			if (target.getType() == Type.SET) return true;
			else return false;
		} else if (pat.equals("bool")) {
			if (target.getType() == Type.BOOL) return true;
			else return false;
		} else if (pat.equals("vars")) {
			// Plural classes test the type modulo ARRAY, so both INTVAR and INTVARARRAY pass "vars".
			if (target.getType() % Type.ARRAY == Type.INTVAR) return true;
			else return false;
		} else if (pat.equals("ints")) {
			if (target.getType() % Type.ARRAY == Type.INT) return true;
			else return false;
		} else if (pat.equals("sets")) {
			if (target.getType() % Type.ARRAY == Type.SET) return true;
			else return false;
		} else if (pat.equals("bools")) {
			if (target.getType() % Type.ARRAY == Type.BOOL) return true;
			else return false;
		}	else {
			throw new RuntimeException("Pattern not recognized: "+ pat);
		}
	}

}
