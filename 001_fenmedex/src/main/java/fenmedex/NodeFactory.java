/*
 * Turns textual operator spellings into AST nodes through a lazily built singleton that holds
 * template nodes keyed by spelling. A lookup returns a Copier.copy of the matching template, turns
 * an unknown integer literal into a number node and throws on anything else. Text starting with
 * "(" skips the table and goes to PatternParser. Each create overload that takes a form or an
 * Instruction gives a ContainerNode for form CONTAINER, and helper methods assemble INTERNALFUNC
 * calls.
 */
package fenmedex;

import fenmedex.parser.IdxAST;
import fenmedex.pattern.PatternInstantiation;
import fenmedex.pattern.PatternParser;
import fenmedex.tools.Copier;

import java.util.HashMap;
import java.util.Map;

import org.antlr.v4.runtime.Token;

public class NodeFactory {

	// the factory itself
	private static NodeFactory factory = null;
	/**
	 * Built on the first getMap call and reused after that, just as the factory is built on the
	 * first getFactory call.
	 */
	private Map<String, Node> map;

	/**
	 * Overrides only get, so put and containsKey behave as in HashMap. A hit goes through
	 * Copier.copy. A miss that Integer.parseInt accepts, such as "42" or "-5", becomes a new
	 * VAL/NUM/INT node with that text. Anything else, such as "foo", throws "Symbol not
	 * recognized: foo".
	 */
	private static class DefaultMap extends HashMap<String, Node> {
		@Override
		public Node get(Object key) {
			if (super.containsKey(key)) {
				return Copier.copy(super.get(key));
			}
			try {
				Integer.parseInt(key.toString());
				return new Node(key.toString(), Form.VAL, SubForm.NUM, Type.INT);
			} catch (NumberFormatException e) {
				throw new RuntimeException("Symbol not recognized: " + key);
			}
		}
	}

	/**
	 * Creates the single instance on first use. Because the constructor is private, this is the
	 * only way to get one.
	 */
	public static NodeFactory getFactory() {
		if (factory == null) factory = new NodeFactory();
		return factory;
	}

	private NodeFactory() {}

	// /////////////////////////////////
	// node creation
	// /////////////////////////////////

	public Node create(String text, int form, int subform, int type) {
		// Form CONTAINER yields an empty-text container. Text, subform and type are ignored in these two
		// overloads, while the Instruction overloads keep the text.
		if (form == Form.CONTAINER) return getContainer();
		else return new Node(text, form, subform, type);
	}

	public Node create(String text, int form, int type) {
		if (form == Form.CONTAINER) return getContainer();
		else return new Node(text, form, type);
	}

	/**
	 * The Instruction object itself goes into the new node, so setInstruction detaches it from any
	 * node that held it. A container uses only its text.
	 */
	public Node create(Instruction ni) {
		if (ni.getForm() == Form.CONTAINER) {
			return getContainer(ni.getText());
		} else return new Node(ni);
	}
	/**
	 * Records where the node came from in a NodeWithSource. A container result drops the source.
	 */
	public Node create(Instruction ni, IdxAST source) {
	        if (ni.getForm() == Form.CONTAINER) {
	                return getContainer(ni.getText());
	        } else return new NodeWithSource(ni,source);
	}

	public Node create(Instruction ni, Token source) {
		if (ni.getForm() == Form.CONTAINER) {
			return getContainer(ni.getText());
		} else return new NodeWithSource(ni,source);
	}
	/**
	 * Form INTERNALFUNC node with n1 as its single child.
	 */
	public Node createFD(String fname, Node n1) {
		Node n = create(fname, Form.INTERNALFUNC, SubForm.NOSUB, Type.UNKNOWN);
		n.addChild(n1);
		return n;
	}

	/**
	 * Builds fname(varname, idname) as an INTERNALFUNC node with two form-UNKNOWN children. An
	 * idname that parses as an integer is kept, and any other becomes "0". For example,
	 * createFC("f", "x", "3") gives f(x, 3) and createFC("f", "x", "k") gives f(x, 0).
	 */
	public Node createFC(String fname, String varname, String idname) {
		Node res = create(fname, Form.INTERNALFUNC, SubForm.NOSUB, Type.UNKNOWN);
		res.addChild(create(varname, Form.UNKNOWN, SubForm.UNKNOWN, Type.UNKNOWN));
		try {
			Integer.parseInt(idname);
			res.addChild(create(idname, Form.UNKNOWN, SubForm.UNKNOWN, Type.UNKNOWN));
		} catch (NumberFormatException e) {
			res.addChild(create("0", Form.UNKNOWN, SubForm.UNKNOWN, Type.UNKNOWN));
		}
		return res;
	}

	/**
	 * Works like the string variant, but n is attached as given, so addChild moves it out of any
	 * former parent.
	 */
	public Node createFC(String fname, Node n, String idname) {
		Node res = create(fname, Form.INTERNALFUNC, SubForm.NOSUB, Type.UNKNOWN);
		res.addChild(n);
		try {
			Integer.parseInt(idname);
			res.addChild(create(idname, Form.UNKNOWN, SubForm.UNKNOWN, Type.UNKNOWN));
		} catch (NumberFormatException e) {
			res.addChild(create("0", Form.UNKNOWN, SubForm.UNKNOWN, Type.UNKNOWN));
		}
		return res;
	}

	public Node copy(Node n) {
		return Copier.copy(n);
	}
	public Node copyRoot(Node n) {
		return Copier.copyRoot(n);
	}

	/**
	 * These containers carry empty text. Node.normalizeChildren splices a container's children
	 * into its parent.
	 */
	public Node getContainer() {
		return new ContainerNode("");
	}

	public Node getContainer(String text) {
		return new ContainerNode(text);
	}

	/**
	 * Text starting with "(" is parsed as one pattern node. Everything else goes through the
	 * table, so "{}" yields the "{" set-extension node and "7" yields a number node.
	 */
	public Node create(String text) {
		if (text.startsWith("(")) {
			return PatternParser.readOnePatternNode(text);
		}
		return getMap().get(text);
	}

	/**
	 * The pattern check comes first. "$x" gives a form UNKNOWN variable and "#x" a form INTERNALFUNC fresh name.
	 * A lone "$" or "#" falls through to the lookup and throws.
	 */
	public Node createExt(String text) {
		if (text.startsWith("(")) {
			return PatternParser.readOnePatternNode(text);
		}
		// if a variable
		if (text.startsWith("$") && text.length() > 1) return new Node(text, Form.UNKNOWN, SubForm.UNKNOWN, Type.UNKNOWN);
		// if a fresh variable
		if (text.startsWith("#") && text.length() > 1) return new Node(text, Form.INTERNALFUNC, SubForm.UNKNOWN, Type.UNKNOWN);
		return getMap().get(text);
	}

	/**
	 * Builds the number node directly, without the table. For example, createInt(-3) gives text
	 * "-3".
	 */
	public Node createInt(int i) {
		return new Node(Integer.toString(i), Form.VAL, SubForm.NUM, Type.INT);
	}

	public PatternInstantiation createPattern(String text) {
		return new PatternInstantiation(PatternParser.readOnePatternNode(text));
	}

	/**
	 * Keys are input spellings, and several keys share one node text. Suffixes pick variants: for
	 * min/max, plain is form UNKNOWN, S is UNOP, E is EXTOP and N is NARYOP; for inter/union/and/or, E is EXTOP and
	 * N is NARYOP.
	 */
	private Map<String, Node> getMap() {
		// Entries are created once. Lookups go through DefaultMap.get, so a spelling missing here
		// still works if it is an integer literal.
		if (map == null) {
			map = new DefaultMap();

			map.put("subseteq", new Node("subseteq", Form.BINOP, SubForm.SUBSETEQ, Type.BOOL));
			map.put("seteq", new Node("seteq", Form.BINOP, SubForm.SETEQ, Type.BOOL));
			map.put("inset", new Node("inset", Form.BINOP, SubForm.INSET, Type.BOOL));
			// memberof keeps its own text but shares subform INSET with inset.
			map.put("memberof", new Node("memberof", Form.BINOP, SubForm.INSET, Type.BOOL));

			map.put("==", new Node("==", Form.BINOP, SubForm.INTEQ, Type.BOOL));

			map.put("minus", new Node("minus", Form.BINOP, SubForm.SETMINUS, Type.SET));

			map.put("inter", new Node("inter", Form.UNKNOWN, SubForm.INTER, Type.SET));
			map.put("union", new Node("union", Form.UNKNOWN, SubForm.UNION, Type.SET));

			map.put("interE", new Node("inter", Form.EXTOP, SubForm.INTER, Type.SET));
			map.put("unionE", new Node("union", Form.EXTOP, SubForm.UNION, Type.SET));

			map.put("interN", new Node("inter", Form.NARYOP, SubForm.INTER, Type.SET));
			map.put("unionN", new Node("union", Form.NARYOP, SubForm.UNION, Type.SET));
			map.put("U", new Node("U", Form.VAL, SubForm.UNIVERSE, Type.SET));
			map.put("emptyset", new Node("emptyset", Form.VAL, SubForm.EMPTYSET, Type.SET));
			// "e" is a short spelling whose node text is "emptyset".
			map.put("e", new Node("emptyset", Form.VAL, SubForm.EMPTYSET, Type.SET));
			map.put("dom", new Node("dom", Form.UNOP, SubForm.DOM, Type.SET));
			map.put("val", new Node("val", Form.UNOP, SubForm.VAL, Type.INT));

			// -----

			map.put("min", new Node("min", Form.UNKNOWN, SubForm.MIN, Type.INT));
			map.put("max", new Node("max", Form.UNKNOWN, SubForm.MAX, Type.INT));

			map.put("minS", new Node("min", Form.UNOP, SubForm.MIN, Type.INT));
			map.put("maxS", new Node("max", Form.UNOP, SubForm.MAX, Type.INT));

			map.put("minE", new Node("min", Form.EXTOP, SubForm.MIN, Type.INT));
			map.put("maxE", new Node("max", Form.EXTOP, SubForm.MAX, Type.INT));

			map.put("minN", new Node("min", Form.NARYOP, SubForm.MIN, Type.INT));
			map.put("maxN", new Node("max", Form.NARYOP, SubForm.MAX, Type.INT));

			map.put("..", new Node("..", Form.BINOP, SubForm.LBUB, Type.SET));

			map.put("IDXpos", new Node("IDXpos", Form.IDX, SubForm.IDXpos, Type.VOID));
			map.put("IDXneg", new Node("IDXneg", Form.IDX, SubForm.IDXneg, Type.VOID));
			map.put("IDXassign", new Node("IDXassign", Form.IDX, SubForm.IDXassign, Type.VOID));
			map.put("IDXremove", new Node("IDXremove", Form.IDX, SubForm.IDXremove, Type.VOID));
			map.put("IDXlb", new Node("IDXlb", Form.IDX, SubForm.IDXlb, Type.VOID));
			map.put("IDXub", new Node("IDXub", Form.IDX, SubForm.IDXub, Type.VOID));
			// Plain IDX leaves the subform UNKNOWN, unlike the suffixed IDX keys above, which each
			// carry their own subform.
			map.put("IDX", new Node("IDX", Form.IDX, SubForm.UNKNOWN, Type.VOID));

			map.put("inf", new Node("inf", Form.VAL, SubForm.INF, Type.INT));
			map.put("sup", new Node("sup", Form.VAL, SubForm.SUP, Type.INT));

			map.put("true", new Node("true", Form.VAL, SubForm.TRUE, Type.BOOL));
			map.put("false", new Node("false", Form.VAL, SubForm.FALSE, Type.BOOL));
			// "t" and "f" are short spellings that give the true and false nodes.
			map.put("t", new Node("true", Form.VAL, SubForm.TRUE, Type.BOOL));
			map.put("f", new Node("false", Form.VAL, SubForm.FALSE, Type.BOOL));

			// The key is "{}" but the node text is "{". NaryopBehavior.getNeuter builds its set
			// wrapper from this entry.
			map.put("{}", new Node("{", Form.EXTOP, SubForm.SETEXTENSION, Type.SET));

			map.put("forall", new Node("forall", Form.FORALL, Type.VOID));

			// These take (text, form, type), so type is VOID and subform NOSUB.
			map.put("if", new Node("if", Form.COND, Type.VOID));
			map.put("when", new Node("when", Form.COND, Type.VOID));
			map.put("once", new Node("once", Form.COND, Type.VOID));
			map.put("->", new Node("->", Form.COND, Type.VOID));
			map.put("INSTRS", new Node("INSTRS", Form.INSTRS, Type.VOID));

			// Without a suffix, first and last are NARYOP. The A suffix below gives UNOP.
			map.put("first", new Node("first", Form.NARYOP, SubForm.FIRST, Type.INT));
			map.put("last", new Node("last", Form.NARYOP, SubForm.LAST, Type.INT));

			map.put("firstA", new Node("first", Form.UNOP, SubForm.FIRST, Type.INT));
			map.put("lastA", new Node("last", Form.UNOP, SubForm.LAST, Type.INT));

			// ":" and "filter" give the same n-ary FILTER node, apart from the text.
			map.put(":", new Node(":", Form.NARYOP, SubForm.FILTER, Type.SET));
			map.put("filter", new Node("filter", Form.NARYOP, SubForm.FILTER, Type.SET));

			// Plain and and or leave the form UNKNOWN, like plain inter, union, min and max.
			map.put("and", new Node("and", Form.UNKNOWN, SubForm.AND, Type.BOOL));
			map.put("or", new Node("or", Form.UNKNOWN, SubForm.OR, Type.BOOL));
			map.put("not", new Node("not", Form.UNOP, SubForm.NOT, Type.BOOL));

			map.put("andE", new Node("and", Form.EXTOP, SubForm.AND, Type.BOOL));
			map.put("orE", new Node("or", Form.EXTOP, SubForm.OR, Type.BOOL));
			map.put("andN", new Node("and", Form.NARYOP, SubForm.AND, Type.BOOL));
			map.put("orN", new Node("or", Form.NARYOP, SubForm.OR, Type.BOOL));
			map.put("fail", new Node("fail", Form.IDX, SubForm.IDXfailed, Type.VOID));
			map.put("entail", new Node("entail", Form.IDX, SubForm.IDXentailed, Type.VOID));
			// Here CHECKER and PROPAG are forms, not subforms, and the subform is NOSUB.
			map.put("checker", new Node("checker", Form.CHECKER, Type.VOID));
			// The propag key yields text "prop", the same node as the prop entry.
			map.put("propag", new Node("prop", Form.PROPAG, Type.VOID));
			map.put("prop", new Node("prop", Form.PROPAG, Type.VOID));
			map.put("post", new Node("post", Form.IDX, SubForm.IDXpost, Type.VOID));
			map.put("check", new Node("check", Form.UNOP, SubForm.CHECKcheck, Type.BOOL));
			map.put("entailed", new Node("entailed", Form.UNOP, SubForm.CHECKentail, Type.BOOL));
			map.put("satisfiable", new Node("satisfiable", Form.UNOP, SubForm.CHECKsatis, Type.BOOL));
			// "=" and "=:" share the text "=" and differ only in subform, ASSIGNdecl versus
			// ASSIGNupdate.
			map.put("=", new Node("=", Form.ASSIGN, SubForm.ASSIGNdecl, Type.VOID));
			map.put("=:", new Node("=", Form.ASSIGN, SubForm.ASSIGNupdate, Type.VOID));
			map.put("rng", new Node("rng", Form.UNOP, SubForm.RANGE, Type.SET));
			map.put("<", new Node("<", Form.BINOP, SubForm.LT, Type.BOOL));
			map.put("<=", new Node("<=", Form.BINOP, SubForm.LEQ, Type.BOOL));
			map.put(">", new Node(">", Form.BINOP, SubForm.GT, Type.BOOL));
			map.put(">=", new Node(">=", Form.BINOP, SubForm.GEQ, Type.BOOL));
			map.put("!=", new Node("!=", Form.BINOP, SubForm.NEQ, Type.BOOL));
			// "><" and "<>" are other spellings of the "!=" node.
			map.put("><", new Node("!=", Form.BINOP, SubForm.NEQ, Type.BOOL));
			map.put("<>", new Node("!=", Form.BINOP, SubForm.NEQ, Type.BOOL));
			map.put("<->", new Node("<->", Form.BINOP, SubForm.BOOLEQ, Type.BOOL));
			// int minus
			map.put("-", new Node("-", Form.BINOP, SubForm.INTMINUS, Type.INT));
			// Same text "-" as the entry above, but form UNOP instead of BINOP.
			map.put("--", new Node("-", Form.UNOP, SubForm.INTMINUS, Type.INT));
			// set minus
			map.put("-S", new Node("-", Form.BINOP, SubForm.INTMINUS, Type.SET));
			// "-S" and "-1S" keep subform INTMINUS and change only the type to SET, unlike
			// "minus", which uses SETMINUS.
			map.put("-1S", new Node("-", Form.UNOP, SubForm.INTMINUS, Type.SET));
			// "+" and "*" are EXTOP nodes, while sum is NARYOP. On these arithmetic keys, an S
			// suffix switches the type to SET.
			map.put("+", new Node("+", Form.EXTOP, SubForm.SUM, Type.INT));
			map.put("+S", new Node("+", Form.EXTOP, SubForm.SUM, Type.SET));
			map.put("*", new Node("*", Form.EXTOP, SubForm.TIMES, Type.INT));
			map.put("*S", new Node("*", Form.EXTOP, SubForm.TIMES, Type.SET));
			map.put("/", new Node("/", Form.BINOP, SubForm.DIVTRUNC, Type.INT));
			// "/f", "/^" and "/_" each carry their own division subform. Of these, only "/f" also
			// has an S variant.
			map.put("/f", new Node("/f", Form.BINOP, SubForm.DIVFILTER, Type.INT));
			
			map.put("/^", new Node("/^", Form.BINOP, SubForm.DIVUR, Type.INT));
			map.put("/_", new Node("/_", Form.BINOP, SubForm.DIVLR, Type.INT));

			map.put("/S", new Node("/", Form.BINOP, SubForm.DIVTRUNC, Type.SET));
			map.put("/fS", new Node("/f", Form.BINOP, SubForm.DIVFILTER, Type.SET));
			
			map.put("mod", new Node("mod", Form.BINOP, SubForm.MODULO, Type.INT));
			map.put("modS", new Node("mod", Form.BINOP, SubForm.MODULO, Type.SET));
			map.put("sum", new Node("sum", Form.NARYOP, SubForm.SUM, Type.INT));
			map.put("sumS", new Node("sum", Form.NARYOP, SubForm.SUM, Type.SET));
			// The suffix after "[]:" fixes the result type, and plain "[]" leaves it UNKNOWN. The
			// ite keys below follow the same scheme.
			map.put("[]", new Node("[]", Form.BINOP, SubForm.ARRAYACCESS, Type.UNKNOWN));
			map.put("[]:var", new Node("[]", Form.BINOP, SubForm.ARRAYACCESS, Type.INTVAR));
			map.put("[]:int", new Node("[]", Form.BINOP, SubForm.ARRAYACCESS, Type.INT));
			map.put("[]:set", new Node("[]", Form.BINOP, SubForm.ARRAYACCESS, Type.SET));
			map.put("[]:bool", new Node("[]", Form.BINOP, SubForm.ARRAYACCESS, Type.BOOL));
			map.put("isempty", new Node("isempty", Form.UNOP, SubForm.ISEMPTY, Type.BOOL));
			map.put("B2I", new Node("b2i", Form.UNOP, SubForm.B2I, Type.INT));
			map.put("b2i", new Node("b2i", Form.UNOP, SubForm.B2I, Type.INT));
			map.put("card", new Node("card", Form.UNOP, SubForm.CARD, Type.INT));
			// The bound key yields text "bound?", the same node as the "bound?" key.
			map.put("bound", new Node("bound?", Form.UNOP, SubForm.BOUND, Type.BOOL));
			map.put("bound?", new Node("bound?", Form.UNOP, SubForm.BOUND, Type.BOOL));
			// Text differs from the key. Form ID is the form resolveID requires.
			map.put("varvalid", new Node("isValid", Form.ID, SubForm.NOSUB, Type.BOOL));
			map.put("freshvint", new Node("freshvint", Form.VAL, SubForm.FRESHVAR, Type.INTVAR));
			map.put("add", new Node("add", Form.INSTR, SubForm.ADD2SET, Type.VOID));
			// len(A) where array?(A)
			map.put("len", new Node("len", Form.UNOP, SubForm.LENGTH, Type.INT));
			// returns
			map.put("returnB", new Node("return", Form.INSTR, SubForm.RETURN, Type.BOOL));
			map.put("returnI", new Node("return", Form.INSTR, SubForm.RETURN, Type.INT));
			map.put("returnS", new Node("return", Form.INSTR, SubForm.RETURN, Type.SET));
			map.put("return", new Node("return", Form.INSTR, SubForm.RETURN, Type.UNKNOWN));
			map.put("&", new Node("&", Form.INSTR, SubForm.APPLY, Type.UNKNOWN));
			// The "&&" key gives an INSTR/APPLY node, not boolean and. The boolean operator comes
			// from and, andE or andN, and "&&" is only its printed form in NaryopBehavior.
			map.put("&&", new Node("&&", Form.INSTR, SubForm.APPLY, Type.VOID));
			map.put("andThen", new Node("andThen", Form.BINOP, SubForm.ANDTHEN, Type.BOOL));
			map.put("orElse", new Node("orElse", Form.BINOP, SubForm.ORELSE, Type.BOOL));
			map.put("ite:bool", new Node("ite", Form.TERNARYOP, SubForm.ITE, Type.BOOL));
			map.put("ite:int", new Node("ite", Form.TERNARYOP, SubForm.ITE, Type.INT));
			map.put("ite:set", new Node("ite", Form.TERNARYOP, SubForm.ITE, Type.SET));
			map.put("ite:void", new Node("ite", Form.TERNARYOP, SubForm.ITE, Type.VOID));
			map.put("ite", new Node("ite", Form.TERNARYOP, SubForm.ITE, Type.UNKNOWN));
		}
		return map;
	}

}
