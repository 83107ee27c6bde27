/*
 * Keeps static tables, keyed by SubForm code, of each n-ary operator's printed symbol, whether it
 * prints infix, and its neutral element node. The static initializer fills the tables once, and
 * the three getters read them. getNeuter also fits the neutral node to a requested Type.
 */
package fenmedex;

import fenmedex.tools.Copier;
import fenmedex.tools.Helper;

import java.util.HashMap;
import java.util.Map;

// Operators that can be written as n-ary operations, with their textual form
// and their neutral element.
public class NaryopBehavior {

	public static Map<Integer, String> binop;
	public static Map<Integer, Boolean> infix;
	public static Map<Integer, Node> neuter;

	static {
		binop = new HashMap<Integer, String>();
		infix = new HashMap<Integer, Boolean>();
		neuter = new HashMap<Integer, Node>();

		binop.put(SubForm.SUM, "+");
		infix.put(SubForm.SUM, true);
		neuter.put(SubForm.SUM, new Node("0", Form.VAL, SubForm.NUM, Type.INT));
		neuter.get(SubForm.SUM).getInstruction().addAnnotation("sum");
		binop.put(SubForm.TIMES, "*");
		infix.put(SubForm.TIMES, true);
		neuter.put(SubForm.TIMES, new Node("1", Form.VAL, SubForm.NUM, Type.INT));
		binop.put(SubForm.MAX, "max");
		infix.put(SubForm.MAX, false);
		neuter.put(SubForm.MAX, new Node("inf", Form.VAL, SubForm.INF, Type.INT));
		binop.put(SubForm.MIN, "min");
		infix.put(SubForm.MIN, false);
		neuter.put(SubForm.MIN, new Node("sup", Form.VAL, SubForm.SUP, Type.INT));

		binop.put(SubForm.AND, "&&");
		infix.put(SubForm.AND, true);
		neuter.put(SubForm.AND, new Node("true", Form.VAL, SubForm.TRUE, Type.BOOL));

		binop.put(SubForm.OR, "||");
		infix.put(SubForm.OR, true);
		neuter.put(SubForm.OR, new Node("false", Form.VAL, SubForm.FALSE, Type.BOOL));

		binop.put(SubForm.UNION, "union");
		infix.put(SubForm.UNION, true);
		neuter.put(SubForm.UNION, new Node("emptyset", Form.VAL, SubForm.EMPTYSET, Type.SET));
		neuter.get(SubForm.UNION).getInstruction().addAnnotation("union");

		binop.put(SubForm.INTER, "inter");
		infix.put(SubForm.INTER, true);
		neuter.put(SubForm.INTER, new Node("U", Form.VAL, SubForm.UNIVERSE, Type.SET));
		neuter.get(SubForm.INTER).getInstruction().addAnnotation("inter");

		// first/last
		neuter.put(SubForm.FIRST, new Node("sup", Form.VAL, SubForm.SUP, Type.INT));
		// FIRST and LAST get a neutral node but no binop or infix entry, so getBinop and isInfix
		// return null for them, as for any code missing from those maps. Only the SUM, UNION and
		// INTER neutral nodes carry an annotation naming their operator.
		neuter.put(SubForm.LAST, new Node("inf", Form.VAL, SubForm.INF, Type.INT));
	}

	public static String getBinop(Integer i) {
		return binop.get(i);
	}

	public static Boolean isInfix(Integer i) {
		return infix.get(i);
	}

	/**
	 * Hands the stored node to Copier.copy, then matches its type against the wanted one. For
	 * example, getNeuter(SUM, Type.SET) finds the INT node 0, so it returns a "{" set extension
	 * with child 0 that also carries the "sum" annotation. getNeuter(AND, Type.INT) finds BOOL and
	 * throws.
	 */
	public static Node getNeuter(Integer i, int type) {
		Node n = Copier.copy(neuter.get(i));
		if(n.getType() == type) return n;
		else if(type == Type.SET && n.getType() == Type.INT) {
			// wrap the integer into a set extension
			Node set_ext = NodeFactory.getFactory().create("{}");
			set_ext.addChild(n);
			set_ext.getInstruction().addAnnotations(n.getInstruction().getAnnotations());
			return set_ext;
		}
		else throw new RuntimeException("Uncompatible types : "+Helper.getTypeName(n.getType())+"(given) != "+type+"(expected)");
	}
}
