package fenmedex;

import fenmedex.parser.IdxAST;
import fenmedex.pattern.PatternInstantiation;
import fenmedex.pattern.PatternParser;
import fenmedex.tools.Copier;

import java.util.HashMap;
import java.util.Map;

import org.antlr.v4.runtime.Token;

/**
 * Lazily built singleton. Symbol prototypes are filled on first lookup.
 */
public class NodeFactory {

	// the factory itself
	private static NodeFactory factory = null;
	private Map<String, Node> map;

	/**
	 * Lookups return copies, so stored prototypes are never changed by callers.
	 */
	private static class DefaultMap extends HashMap<String, Node> {
		@Override
		public Node get(Object key) {
			if (super.containsKey(key)) {
				return Copier.copy(super.get(key));
			}
			// Unknown keys that parse as int become INT literals. For example, "42" and "-5" both
			// work. Any other unknown key throws.
			try {
				Integer.parseInt(key.toString());
				return new Node(key.toString(), 20, SubForm.NUM, Type.INT);
			} catch (NumberFormatException e) {
				throw new RuntimeException("Symbol not recognized: " + key);
			}
		}
	}

	public static NodeFactory getFactory() {
		if (factory == null) factory = new NodeFactory();
		return factory;
	}

	private NodeFactory() {}

	// /////////////////////////////////
	// node creation
	// /////////////////////////////////

	public Node create(String text, int form, int subform, int type) {
		// Form -3 yields an empty-text container. Text, subform and type are ignored in these two
		// overloads, while the Instruction overloads keep the text.
		if (form == -3) return getContainer();
		else return new Node(text, form, subform, type);
	}

	public Node create(String text, int form, int type) {
		if (form == -3) return getContainer();
		else return new Node(text, form, type);
	}

	public Node create(Instruction ni) {
		if (ni.getForm() == -3) {
			return getContainer(ni.getText());
		} else return new Node(ni);
	}
	public Node create(Instruction ni, IdxAST source) {
	        if (ni.getForm() == -3) {
	                return getContainer(ni.getText());
	        } else return new NodeWithSource(ni,source);
	}

	public Node create(Instruction ni, Token source) {
		if (ni.getForm() == -3) {
			return getContainer(ni.getText());
		} else return new NodeWithSource(ni,source);
	}
	/**
	 * Form -4 node with n1 as its single child.
	 */
	public Node createFD(String fname, Node n1) {
		Node n = create(fname, -4, 0, Type.UNKNOWN);
		n.addChild(n1);
		return n;
	}

	/**
	 * Two children: a variable and an index. A non-integer idname becomes "0". For example, "3"
	 * gives "3" and "i" gives "0".
	 */
	public Node createFC(String fname, String varname, String idname) {
		Node res = create(fname, -4, 0, Type.UNKNOWN);
		res.addChild(create(varname, -1, SubForm.UNKNOWN, Type.UNKNOWN));
		try {
			Integer.parseInt(idname);
			res.addChild(create(idname, -1, SubForm.UNKNOWN, Type.UNKNOWN));
		} catch (NumberFormatException e) {
			res.addChild(create("0", -1, SubForm.UNKNOWN, Type.UNKNOWN));
		}
		return res;
	}

	public Node createFC(String fname, Node n, String idname) {
		Node res = create(fname, -4, 0, Type.UNKNOWN);
		res.addChild(n);
		try {
			Integer.parseInt(idname);
			res.addChild(create(idname, -1, SubForm.UNKNOWN, Type.UNKNOWN));
		} catch (NumberFormatException e) {
			res.addChild(create("0", -1, SubForm.UNKNOWN, Type.UNKNOWN));
		}
		return res;
	}

	public Node copy(Node n) {
		return Copier.copy(n);
	}
	public Node copyRoot(Node n) {
		return Copier.copyRoot(n);
	}

	public Node getContainer() {
		return new ContainerNode("");
	}

	public Node getContainer(String text) {
		return new ContainerNode(text);
	}

	/**
	 * Text starting with "(" is parsed as a pattern. Otherwise the lookup returns a copy, an int
	 * literal, or throws.
	 */
	public Node create(String text) {
		if (text.startsWith("(")) {
			return PatternParser.readOnePatternNode(text);
		}
		return getMap().get(text);
	}

	/**
	 * The pattern check comes first. "$x" gives a form -1 variable and "#x" a form -4 fresh name.
	 * A lone "$" or "#" falls through to the lookup and throws.
	 */
	public Node createExt(String text) {
		if (text.startsWith("(")) {
			return PatternParser.readOnePatternNode(text);
		}
		// if a variable
		if (text.startsWith("$") && text.length() > 1) return new Node(text, -1, SubForm.UNKNOWN, Type.UNKNOWN);
		// if a fresh variable
		if (text.startsWith("#") && text.length() > 1) return new Node(text, -4, SubForm.UNKNOWN, Type.UNKNOWN);
		return getMap().get(text);
	}

	public Node createInt(int i) {
		return new Node(Integer.toString(i), 20, SubForm.NUM, Type.INT);
	}

	public PatternInstantiation createPattern(String text) {
		return new PatternInstantiation(PatternParser.readOnePatternNode(text));
	}

	/**
	 * Keys are input spellings, and several keys share one node text. Suffixes pick variants: for
	 * min/max, plain is form -1, S is 22, E is 24 and N is 23; for inter/union/and/or, E is 24 and
	 * N is 23.
	 */
	private Map<String, Node> getMap() {
		if (map == null) {
			map = new DefaultMap();

			map.put("subseteq", new Node("subseteq", 25, SubForm.SUBSETEQ, Type.BOOL));
			map.put("seteq", new Node("seteq", 25, SubForm.SETEQ, Type.BOOL));
			map.put("inset", new Node("inset", 25, SubForm.INSET, Type.BOOL));
			// Alias of "inset".
			map.put("memberof", new Node("memberof", 25, SubForm.INSET, Type.BOOL));

			map.put("==", new Node("==", 25, SubForm.INTEQ, Type.BOOL));

			map.put("minus", new Node("minus", 25, SubForm.SETMINUS, Type.SET));

			map.put("inter", new Node("inter", -1, SubForm.INTER, Type.SET));
			map.put("union", new Node("union", -1, SubForm.UNION, Type.SET));

			map.put("interE", new Node("inter", 24, SubForm.INTER, Type.SET));
			map.put("unionE", new Node("union", 24, SubForm.UNION, Type.SET));

			map.put("interN", new Node("inter", 23, SubForm.INTER, Type.SET));
			map.put("unionN", new Node("union", 23, SubForm.UNION, Type.SET));
			map.put("U", new Node("U", 20, SubForm.UNIVERSE, Type.SET));
			map.put("emptyset", new Node("emptyset", 20, SubForm.EMPTYSET, Type.SET));
			// "e" is an alias of "emptyset".
			map.put("e", new Node("emptyset", 20, SubForm.EMPTYSET, Type.SET));
			map.put("dom", new Node("dom", 22, SubForm.DOM, Type.SET));
			map.put("val", new Node("val", 22, SubForm.VAL, Type.INT));

			// -----

			map.put("min", new Node("min", -1, SubForm.MIN, Type.INT));
			map.put("max", new Node("max", -1, SubForm.MAX, Type.INT));

			map.put("minS", new Node("min", 22, SubForm.MIN, Type.INT));
			map.put("maxS", new Node("max", 22, SubForm.MAX, Type.INT));

			map.put("minE", new Node("min", 24, SubForm.MIN, Type.INT));
			map.put("maxE", new Node("max", 24, SubForm.MAX, Type.INT));

			map.put("minN", new Node("min", 23, SubForm.MIN, Type.INT));
			map.put("maxN", new Node("max", 23, SubForm.MAX, Type.INT));

			map.put("..", new Node("..", 25, SubForm.LBUB, Type.SET));

			map.put("IDXpos", new Node("IDXpos", 6, SubForm.IDXpos, Type.VOID));
			map.put("IDXneg", new Node("IDXneg", 6, SubForm.IDXneg, Type.VOID));
			map.put("IDXassign", new Node("IDXassign", 6, SubForm.IDXassign, Type.VOID));
			map.put("IDXremove", new Node("IDXremove", 6, SubForm.IDXremove, Type.VOID));
			map.put("IDXlb", new Node("IDXlb", 6, SubForm.IDXlb, Type.VOID));
			map.put("IDXub", new Node("IDXub", 6, SubForm.IDXub, Type.VOID));
			map.put("IDX", new Node("IDX", 6, SubForm.UNKNOWN, Type.VOID));

			map.put("inf", new Node("inf", 20, SubForm.INF, Type.INT));
			map.put("sup", new Node("sup", 20, SubForm.SUP, Type.INT));

			map.put("true", new Node("true", 20, SubForm.TRUE, Type.BOOL));
			map.put("false", new Node("false", 20, SubForm.FALSE, Type.BOOL));
			map.put("t", new Node("true", 20, SubForm.TRUE, Type.BOOL));
			map.put("f", new Node("false", 20, SubForm.FALSE, Type.BOOL));

			// Text is "{"; getNeuter creates this key to wrap an INT neutral element.
			map.put("{}", new Node("{", 24, SubForm.SETEXTENSION, Type.SET));

			map.put("forall", new Node("forall", 5, 0));

			// These take (text, form, type), so type is 0 (VOID) and subform 0.
			map.put("if", new Node("if", 4, 0));
			map.put("when", new Node("when", 4, 0));
			map.put("once", new Node("once", 4, 0));
			map.put("->", new Node("->", 4, 0));
			map.put("INSTRS", new Node("INSTRS", 2, 0));

			map.put("first", new Node("first", 23, SubForm.FIRST, Type.INT));
			map.put("last", new Node("last", 23, SubForm.LAST, Type.INT));

			map.put("firstA", new Node("first", 22, SubForm.FIRST, Type.INT));
			map.put("lastA", new Node("last", 22, SubForm.LAST, Type.INT));

			map.put(":", new Node(":", 23, SubForm.FILTER, Type.SET));
			map.put("filter", new Node("filter", 23, SubForm.FILTER, Type.SET));

			map.put("and", new Node("and", -1, SubForm.AND, Type.BOOL));
			map.put("or", new Node("or", -1, SubForm.OR, Type.BOOL));
			map.put("not", new Node("not", 22, SubForm.NOT, Type.BOOL));

			map.put("andE", new Node("and", 24, SubForm.AND, Type.BOOL));
			map.put("orE", new Node("or", 24, SubForm.OR, Type.BOOL));
			map.put("andN", new Node("and", 23, SubForm.AND, Type.BOOL));
			map.put("orN", new Node("or", 23, SubForm.OR, Type.BOOL));
			map.put("fail", new Node("fail", 6, SubForm.IDXfailed, Type.VOID));
			map.put("entail", new Node("entail", 6, SubForm.IDXentailed, Type.VOID));
			// Here 53 and 54 are forms, not subforms, and the subform is 0.
			map.put("checker", new Node("checker", 53, Type.VOID));
			// "propag" and "prop" both give text "prop".
			map.put("propag", new Node("prop", 54, Type.VOID));
			map.put("prop", new Node("prop", 54, Type.VOID));
			map.put("post", new Node("post", 6, SubForm.IDXpost, Type.VOID));
			map.put("check", new Node("check", 22, SubForm.CHECKcheck, Type.BOOL));
			map.put("entailed", new Node("entailed", 22, SubForm.CHECKentail, Type.BOOL));
			map.put("satisfiable", new Node("satisfiable", 22, SubForm.CHECKsatis, Type.BOOL));
			map.put("=", new Node("=", 3, SubForm.ASSIGNdecl, Type.VOID));
			map.put("=:", new Node("=", 3, SubForm.ASSIGNupdate, Type.VOID));
			map.put("rng", new Node("rng", 22, SubForm.RANGE, Type.SET));
			map.put("<", new Node("<", 25, SubForm.LT, Type.BOOL));
			map.put("<=", new Node("<=", 25, SubForm.LEQ, Type.BOOL));
			map.put(">", new Node(">", 25, SubForm.GT, Type.BOOL));
			map.put(">=", new Node(">=", 25, SubForm.GEQ, Type.BOOL));
			map.put("!=", new Node("!=", 25, SubForm.NEQ, Type.BOOL));
			map.put("><", new Node("!=", 25, SubForm.NEQ, Type.BOOL));
			map.put("<>", new Node("!=", 25, SubForm.NEQ, Type.BOOL));
			map.put("<->", new Node("<->", 25, SubForm.BOOLEQ, Type.BOOL));
			// int minus
			map.put("-", new Node("-", 25, SubForm.INTMINUS, Type.INT));
			// Same text "-" as the entry above, but form 22 instead of 25.
			map.put("--", new Node("-", 22, SubForm.INTMINUS, Type.INT));
			// set minus
			map.put("-S", new Node("-", 25, SubForm.INTMINUS, Type.SET));
			// The set variants reuse the integer subforms. Only the type SET tells them apart, as
			// with "+S", "*S", "/S" and "modS".
			map.put("-1S", new Node("-", 22, SubForm.INTMINUS, Type.SET));
			map.put("+", new Node("+", 24, SubForm.SUM, Type.INT));
			map.put("+S", new Node("+", 24, SubForm.SUM, Type.SET));
			map.put("*", new Node("*", 24, SubForm.TIMES, Type.INT));
			map.put("*S", new Node("*", 24, SubForm.TIMES, Type.SET));
			map.put("/", new Node("/", 25, SubForm.DIVTRUNC, Type.INT));
			map.put("/f", new Node("/f", 25, SubForm.DIVFILTER, Type.INT));
			
			map.put("/^", new Node("/^", 25, SubForm.DIVUR, Type.INT));
			map.put("/_", new Node("/_", 25, SubForm.DIVLR, Type.INT));

			map.put("/S", new Node("/", 25, SubForm.DIVTRUNC, Type.SET));
			map.put("/fS", new Node("/f", 25, SubForm.DIVFILTER, Type.SET));
			
			map.put("mod", new Node("mod", 25, SubForm.MODULO, Type.INT));
			map.put("modS", new Node("mod", 25, SubForm.MODULO, Type.SET));
			map.put("sum", new Node("sum", 23, SubForm.SUM, Type.INT));
			map.put("sumS", new Node("sum", 23, SubForm.SUM, Type.SET));
			// The suffix after ":" fixes the result type. Plain "[]" is UNKNOWN.
			map.put("[]", new Node("[]", 25, SubForm.ARRAYACCESS, Type.UNKNOWN));
			map.put("[]:var", new Node("[]", 25, SubForm.ARRAYACCESS, Type.INTVAR));
			map.put("[]:int", new Node("[]", 25, SubForm.ARRAYACCESS, Type.INT));
			map.put("[]:set", new Node("[]", 25, SubForm.ARRAYACCESS, Type.SET));
			map.put("[]:bool", new Node("[]", 25, SubForm.ARRAYACCESS, Type.BOOL));
			map.put("isempty", new Node("isempty", 22, SubForm.ISEMPTY, Type.BOOL));
			map.put("B2I", new Node("b2i", 22, SubForm.B2I, Type.INT));
			map.put("b2i", new Node("b2i", 22, SubForm.B2I, Type.INT));
			map.put("card", new Node("card", 22, SubForm.CARD, Type.INT));
			// Both keys give text "bound?".
			map.put("bound", new Node("bound?", 22, SubForm.BOUND, Type.BOOL));
			map.put("bound?", new Node("bound?", 22, SubForm.BOUND, Type.BOOL));
			// Text differs from the key. Form 21 is the form resolveID requires.
			map.put("varvalid", new Node("isValid", 21, SubForm.NOSUB, Type.BOOL));
			map.put("freshvint", new Node("freshvint", 20, SubForm.FRESHVAR, Type.INTVAR));
			map.put("add", new Node("add", 7, SubForm.ADD2SET, Type.VOID));
			// len(A) where array?(A)
			map.put("len", new Node("len", 22, SubForm.LENGTH, Type.INT));
			// returns
			map.put("returnB", new Node("return", 7, SubForm.RETURN, Type.BOOL));
			map.put("returnI", new Node("return", 7, SubForm.RETURN, Type.INT));
			map.put("returnS", new Node("return", 7, SubForm.RETURN, Type.SET));
			map.put("return", new Node("return", 7, SubForm.RETURN, Type.UNKNOWN));
			map.put("&", new Node("&", 7, SubForm.APPLY, Type.UNKNOWN));
			// An APPLY node, not boolean and. The "and" key gives SubForm.AND, whose printed
			// operator is "&&".
			map.put("&&", new Node("&&", 7, SubForm.APPLY, Type.VOID));
			map.put("andThen", new Node("andThen", 25, SubForm.ANDTHEN, Type.BOOL));
			map.put("orElse", new Node("orElse", 25, SubForm.ORELSE, Type.BOOL));
			map.put("ite:bool", new Node("ite", 26, SubForm.ITE, Type.BOOL));
			map.put("ite:int", new Node("ite", 26, SubForm.ITE, Type.INT));
			map.put("ite:set", new Node("ite", 26, SubForm.ITE, Type.SET));
			map.put("ite:void", new Node("ite", 26, SubForm.ITE, Type.VOID));
			map.put("ite", new Node("ite", 26, SubForm.ITE, Type.UNKNOWN));
		}
		return map;
	}

}
