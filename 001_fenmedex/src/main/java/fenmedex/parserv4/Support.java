package fenmedex.parserv4;

import fenmedex.Node;
import fenmedex.NodeWithSource;

import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.antlr.v4.runtime.Token;

/**
 * Parser state: operator priorities filled in from declarations, fixed name-to-code tables, and
 * the include directory stack and read-file set.
 */
public class Support {
	private Map<String,Integer> prefix = new HashMap<>();
	private Map<String,Integer> infix = new HashMap<>();
	private Set<String> assocops = new HashSet<>();
	private Map<String,Integer> mapSubForm;
	private Map<String,Integer> mapType;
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
	 * An unknown operator unboxes null and throws NullPointerException, here and in
	 * getInfixPriority.
	 */
	public int getPrefixPriority(String s) { return prefix.get(s); }

	public int getInfixPriority(String s) { return infix.get(s); }
	
	/**
	 * Redeclaring replaces the priority, but an associative flag once set is never cleared.
	 */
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
	 * A missing name is printed, then unboxing null throws NullPointerException.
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
	 * Some names share a code: "booleq" and "<->" are 13, "in" and "memberof" 40, "+" and "sum"
	 * 68.
	 */
	private static Map<String,Integer> getMapSubform() {
		Map<String,Integer> mapsubform = new HashMap<>();
		
		mapsubform.put("<",8);
		mapsubform.put(">",9);
		mapsubform.put("<=",11);
		mapsubform.put(">=",10);
		mapsubform.put("!=",39);
		mapsubform.put("and",15);
		mapsubform.put("or",14);
		mapsubform.put("not",41);
		mapsubform.put("booleq",13);
		mapsubform.put("<->",13);
		mapsubform.put("andThen",65);
		mapsubform.put("orElse",66);
		
		mapsubform.put("==",12);
		mapsubform.put("true",18);
		mapsubform.put("false",19);
		mapsubform.put("+",68);
		mapsubform.put("-",2);
		
		mapsubform.put("*",44);
		mapsubform.put("/",45);
		mapsubform.put("/f",48);
		mapsubform.put("/^",46);
		mapsubform.put("/_",47);
		mapsubform.put("..",23);
		mapsubform.put("mod",61);
		
		mapsubform.put("union",3);
		mapsubform.put("inter",4);
		mapsubform.put("inf",30);
		mapsubform.put("sup",31);
		mapsubform.put("sum",68);

		mapsubform.put("U",21);
		mapsubform.put("emptyset",20);// "{}"
		mapsubform.put("dom",27);
		mapsubform.put("min",24);
		mapsubform.put("max",25);
		mapsubform.put("val",28);

		mapsubform.put("in",40);
		
		mapsubform.put("minus",5);
		mapsubform.put("check",63);
		mapsubform.put("entailed",58);
		mapsubform.put("satisfiable",59);
		mapsubform.put("b2i",29);
		mapsubform.put("rng",22);
		mapsubform.put("card",26);
		
		mapsubform.put("memberof",40);
		
		mapsubform.put("all",16);

		mapsubform.put("subseteq",7);
		mapsubform.put("seteq",6);

		return mapsubform;
	}
	
	private static Map<String,Integer> getMapType() {
		Map<String,Integer> map = new HashMap<>();
		map.put("vint",2);
		map.put("set",3);
		map.put("int",1);
		map.put("bool",4);
		map.put("cstr",5);
		map.put("cstr*",6);
		return map;
	}

	/**
	 * nodes needs ops.size()+1 entries: nodes i and i+1 flank ops i, and a form -1 node holds a
	 * prefix operator's place.
	 */
	public Node formTree(List<Node> nodes, List<Token> ops) {
		Node res = formTree(nodes, ops, 0, ops.size());
		return res;
	}
	
	// Splits at the operator with the lowest priority; a node of form -1 marks a prefix operator position
	private Node formTree(List<Node> nodes, List<Token> ops, int start, int stop) {
		if (start == stop) return nodes.get(start);
		int minprio = Integer.MAX_VALUE;
		// If every priority is Integer.MAX_VALUE, pos stays -1 and nodes.get(-1) throws.
		int pos = -1;
		for (int i=start;i<stop;i++) {
			int prio = 0;
			String op = ops.get(i).getText();
			if (nodes.get(i).getForm() == -1) {
				prio = getPrefixPriority(op);
			} else {
				prio = getInfixPriority(op);
			}
			// Strict less-than keeps the leftmost lowest priority, so lower numbers bind looser
			// and equal ones group right: a-b-c becomes a-(b-c).
			if (prio < minprio) {
				minprio = prio;
				pos = i;
			}
		}
		Node n = null;
			// A prefix operator's operand is only what lies to its right.
			if (nodes.get(pos).getForm()==-1) {
			n = new NodeWithSource(ops.get(pos).getText(), 22, getSubForm(ops.get(pos).getText()), -1, ops.get(pos));
			n.addChild(formTree(nodes, ops, pos+1, stop));
		} else {
			n = new NodeWithSource(ops.get(pos).getText(), assocops.contains(ops.get(pos).getText())?24:25, getSubForm(ops.get(pos).getText()), -1, ops.get(pos));
			n.addChild(formTree(nodes, ops, start, pos));
			n.addChild(formTree(nodes, ops, pos+1, stop));
		}
		return n;
	}
}
