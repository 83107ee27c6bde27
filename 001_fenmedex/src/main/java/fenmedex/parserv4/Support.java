/*
 * Holds the state the ANTLR 4 parser consults. Operator tables are filled as declarations are
 * parsed: prefix and infix priorities, plus which infix operators are associative. Fixed tables
 * map keyword names to SubForm and Type codes. The directory stack and read-file set are used by
 * IdxParser. formTree turns a flat sequence of operands and operators into a Node tree, with
 * lower-priority operators nearer the root.
 */
package fenmedex.parserv4;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.NodeWithSource;
import fenmedex.SubForm;
import fenmedex.Type;

import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.antlr.v4.runtime.Token;

public class Support {
	/**
	 * A repeated declaration of the same operator name replaces its earlier priority.
	 */
	private Map<String,Integer> prefix = new HashMap<>();
	private Map<String,Integer> infix = new HashMap<>();
	private Set<String> assocops = new HashSet<>();
	private Map<String,Integer> mapSubForm;
	private Map<String,Integer> mapType;
	/**
	 * The top of the stack is the directory against which the next file name is resolved.
	 */
	public Deque<String> wd;
	public Set<URL> readFiles;
	
	public Support() {
		mapType = getMapType();
		mapSubForm = getMapSubform();
		wd = new ArrayDeque<String>();
		readFiles = new HashSet<URL>();
	}
	
	public void setPrefixOperator(String s, int prio) {
		prefix.put(s, prio);
	}
	
	public Boolean isPrefixOperator(String s) {
		return prefix.containsKey(s);
	}
	
	/**
	 * An undeclared operator unboxes a null Integer and throws NullPointerException. The same
	 * holds for getInfixPriority and getType.
	 */
	public int getPrefixPriority(String s) { return prefix.get(s); }

	public int getInfixPriority(String s) { return infix.get(s); }
	
	public void setInfixOperator(String s, int i, boolean assoc) {
		infix.put(s, i);
		if (assoc) assocops.add(s);
	}

	public Boolean isInfixOperator(String s) {
		return infix.containsKey(s);
	}

	public boolean hasSubForm(String s) {
		return mapSubForm.containsKey(s);
	}
	
	/**
	 * For an unknown name this prints the name and then still throws on unboxing.
	 */
	public int getSubForm(String s) {
		if (!mapSubForm.containsKey(s)) {
			System.out.println("missing:"+s);
		}
		return mapSubForm.get(s);
	}
	
	public boolean hasType(String s) {
		return mapType.containsKey(s);
	}
	
	public int getType(String s) {
		return mapType.get(s);
	}

	/**
	 * Some names share a code: "booleq" and "<->" are BOOLEQ, "in" and "memberof" INSET, "+" and "sum"
	 * SUM.
	 */
	private static Map<String,Integer> getMapSubform() {
		Map<String,Integer> mapsubform = new HashMap<>();
		
		mapsubform.put("<",SubForm.LT);
		mapsubform.put(">",SubForm.GT);
		mapsubform.put("<=",SubForm.LEQ);
		mapsubform.put(">=",SubForm.GEQ);
		mapsubform.put("!=",SubForm.NEQ);
		mapsubform.put("and",SubForm.AND);
		mapsubform.put("or",SubForm.OR);
		mapsubform.put("not",SubForm.NOT);
		mapsubform.put("booleq",SubForm.BOOLEQ);
		mapsubform.put("<->",SubForm.BOOLEQ);
		mapsubform.put("andThen",SubForm.ANDTHEN);
		mapsubform.put("orElse",SubForm.ORELSE);
		
		mapsubform.put("==",SubForm.INTEQ);
		mapsubform.put("true",SubForm.TRUE);
		mapsubform.put("false",SubForm.FALSE);
		mapsubform.put("+",SubForm.SUM);
		mapsubform.put("-",SubForm.INTMINUS);
		
		mapsubform.put("*",SubForm.TIMES);
		mapsubform.put("/",SubForm.DIVTRUNC);
		mapsubform.put("/f",SubForm.DIVFILTER);
		mapsubform.put("/^",SubForm.DIVUR);
		mapsubform.put("/_",SubForm.DIVLR);
		mapsubform.put("..",SubForm.LBUB);
		mapsubform.put("mod",SubForm.MODULO);
		
		mapsubform.put("union",SubForm.UNION);
		mapsubform.put("inter",SubForm.INTER);
		mapsubform.put("inf",SubForm.INF);
		mapsubform.put("sup",SubForm.SUP);
		mapsubform.put("sum",SubForm.SUM);

		mapsubform.put("U",SubForm.UNIVERSE);
		mapsubform.put("emptyset",SubForm.EMPTYSET);// "{}"
		mapsubform.put("dom",SubForm.DOM);
		mapsubform.put("min",SubForm.MIN);
		mapsubform.put("max",SubForm.MAX);
		mapsubform.put("val",SubForm.VAL);

		mapsubform.put("in",SubForm.INSET);
		
		mapsubform.put("minus",SubForm.SETMINUS);
		mapsubform.put("check",SubForm.CHECKcheck);
		mapsubform.put("entailed",SubForm.CHECKentail);
		mapsubform.put("satisfiable",SubForm.CHECKsatis);
		mapsubform.put("b2i",SubForm.B2I);
		mapsubform.put("rng",SubForm.RANGE);
		mapsubform.put("card",SubForm.CARD);
		
		mapsubform.put("memberof",SubForm.INSET);
		
		mapsubform.put("all",SubForm.ALL);

		mapsubform.put("subseteq",SubForm.SUBSETEQ);
		mapsubform.put("seteq",SubForm.SETEQ);

		return mapsubform;
	}
	
	private static Map<String,Integer> getMapType() {
		Map<String,Integer> map = new HashMap<>();
		map.put("vint",Type.INTVAR);
		map.put("set",Type.SET);
		map.put("int",Type.INT);
		map.put("bool",Type.BOOL);
		map.put("cstr",Type.CSTR);
		map.put("cstr*",Type.CSTRTMPL);
		return map;
	}

	/**
	 * nodes needs ops.size()+1 entries: nodes i and i+1 flank ops i, and a form UNKNOWN node holds a
	 * prefix operator's place.
	 */
	public Node formTree(List<Node> nodes, List<Token> ops) {
		// Example: nodes [a, b, c] with ops [+, *] covers the range 0 to 2.
		return formTree(nodes, ops, 0, ops.size());
	}
	
	// Splits at the operator with the lowest priority; a node of form UNKNOWN marks a prefix operator position
	private Node formTree(List<Node> nodes, List<Token> ops, int start, int stop) {
		// Operator i sits between nodes i and i+1. A range with no operators is a single operand,
		// so stop == start returns that node.
		if (start == stop) return nodes.get(start);
		int minprio = Integer.MAX_VALUE;
		int pos = -1;
		for (int i=start;i<stop;i++) {
			int prio = 0;
			String op = ops.get(i).getText();
			// An UNKNOWN node in front of operator i marks that operator as prefix, so its prefix
			// priority is used.
			if (nodes.get(i).getForm() == Form.UNKNOWN) {
				prio = getPrefixPriority(op);
			} else {
				prio = getInfixPriority(op);
			}
			// The strict < keeps the leftmost operator among equal priorities. For a - b - c the
			// root is the first '-', with left a and right b - c.
			if (prio < minprio) {
				minprio = prio;
				pos = i;
			}
		}
		Node n = null;
			// A prefix operator's operand is the whole rest of the range, pos+1 to stop. Its
			// UNKNOWN placeholder node is dropped. Example: [UNKNOWN, x, y] with [not, and] gives
			// not(x and y) when not has the lower priority, and (not x) and y otherwise.
			if (nodes.get(pos).getForm()==Form.UNKNOWN) {
			n = new NodeWithSource(ops.get(pos).getText(), Form.UNOP, getSubForm(ops.get(pos).getText()), Type.UNKNOWN, ops.get(pos));
			n.addChild(formTree(nodes, ops, pos+1, stop));
		} else {
			// An operator declared associative becomes EXTOP, otherwise BINOP. The type is left
			// UNKNOWN and the operator token is kept as the source.
			n = new NodeWithSource(ops.get(pos).getText(), assocops.contains(ops.get(pos).getText())?Form.EXTOP:Form.BINOP, getSubForm(ops.get(pos).getText()), Type.UNKNOWN, ops.get(pos));
			n.addChild(formTree(nodes, ops, start, pos));
			n.addChild(formTree(nodes, ops, pos+1, stop));
		}
		return n;
	}
}
