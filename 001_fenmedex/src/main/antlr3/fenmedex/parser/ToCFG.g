// Walks the AST of Fenmedex.g into the Node tree: form/subform/type/text of each
// construct. Expressions are grouped by Support.formTree with the operator table of the v4 reader
// (examples/operators.idx), so the v3 and v4 readers give the same trees.
tree grammar ToCFG;

options {
	tokenVocab = Fenmedex;
	ASTLabelType = IdxAST;
}

@header {
package fenmedex.parser;

import fenmedex.Form;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.parserv4.Support;

import java.util.ArrayList;
import java.util.List;
}

@members {
	/** The int is not used. */
	public ToCFG(TreeNodeStream input, int unused) {
		this(input);
	}

	/** Operator table: the same priorities as the operators file of the v4 reader. */
	private final Support support = operatorTable();

	private static Support operatorTable() {
		Support s = new Support();
		s.setInfixOperator("<->", 10, false);
		s.setInfixOperator("booleq", 10, false);
		s.setInfixOperator("orElse", 20, false);
		s.setInfixOperator("andThen", 25, false);
		s.setInfixOperator("or", 30, true);
		s.setInfixOperator("and", 40, true);
		for (String op : new String[] { "==", "!=", "<", "<=", ">", ">=", "in", "memberof", "subseteq", "seteq" })
			s.setInfixOperator(op, 60, false);
		s.setInfixOperator("union", 70, true);
		s.setInfixOperator("minus", 75, false);
		s.setInfixOperator("inter", 80, true);
		s.setInfixOperator("..", 90, false);
		s.setInfixOperator("+", 100, true);
		s.setInfixOperator("-", 101, false);
		s.setInfixOperator("*", 110, true);
		for (String op : new String[] { "/", "/f", "/^", "/_", "mod" })
			s.setInfixOperator(op, 111, false);
		s.setPrefixOperator("not", 200);
		s.setPrefixOperator("-", 200);
		return s;
	}

	/** Built-in functions of one argument: dom(X), val(X), ... (not and - are prefix operators). */
	private static final List<String> FUNCTIONS = java.util.Arrays.asList(
		"dom", "val", "min", "max", "card", "b2i", "rng", "check", "entailed", "satisfiable");

	private static Node node(IdxAST src, String text, int form, int subform, int type) {
		return NodeFactory.getFactory().create(new Instruction(text, form, subform, type), src);
	}

	private static Node node(IdxAST src, String text, int form, int subform, int type, Node... children) {
		Node n = node(src, text, form, subform, type);
		for (Node c : children)
			n.addChild(c);
		return n;
	}

	private static Node id(IdxAST src) {
		return node(src, src.getText(), Form.ID, SubForm.NOSUB, Type.UNKNOWN);
	}

	private static String unquote(String s) {
		return s.substring(1, s.length() - 1);
	}

	/** The operator token handed to Support.formTree, which takes ANTLR 4 tokens. */
	private static org.antlr.v4.runtime.Token opToken(IdxAST op) {
		org.antlr.v4.runtime.CommonToken t = new org.antlr.v4.runtime.CommonToken(op.getType(), op.getText());
		t.setLine(op.getLine());
		t.setCharPositionInLine(op.getCharPositionInLine());
		return t;
	}

	/**
	 * NAME(args): a built-in of one argument (UNOP), min/max of two or more (EXTOP), else a
	 * constraint or template call (CSTRCALL).
	 */
	private Node call(IdxAST name, List<Node> args) {
		String f = name.getText();
		Node n;
		if (args.size() == 1 && FUNCTIONS.contains(f)) {
			n = node(name, f, Form.UNOP, support.getSubForm(f), Type.UNKNOWN);
		} else if (args.size() >= 2 && (f.equals("min") || f.equals("max"))) {
			n = node(name, f, Form.EXTOP, support.getSubForm(f), Type.UNKNOWN);
		} else {
			Node ps = node(name, "PARAMS", Form.PARAMS, SubForm.NOSUB, Type.VOID);
			for (Node a : args)
				ps.addChild(a);
			return node(name, f, Form.CSTRCALL, SubForm.NOSUB, Type.UNKNOWN, id(name), ps);
		}
		for (Node a : args)
			n.addChild(a);
		return n;
	}
}

// ---------------------------------------------------------------- top level

cstrs returns [Node n]
@init { $n = node((IdxAST) input.LT(1), "CSTRS", Form.CSTRS, SubForm.NOSUB, Type.VOID); }
	: ^(CSTRS ( i=item { $n.addChild($i.n); } )* )
	;

item returns [Node n]
	: ^(INCLUDE s=STRING) { $n = node($s, unquote($s.text), Form.INCLUDE, SubForm.NOSUB, Type.VOID); }
	| ^(COMMAND name=ID { $n = node($name, $name.text, Form.STATEMENT, SubForm.NOSUB, Type.VOID); }
	    ( a=cmdArg { $n.addChild(id($a.start)); } )* )     // arguments keep their quotes
	| c=constraint { $n = $c.n; }
	;

cmdArg
	: STRING | ID | NUMBER
	;

// ---------------------------------------------------------------- constraints

constraint returns [Node n]
@init { Node ps = null; }
	: ^(CONSTRAINT name=ID { $n = node($name, $name.text, Form.CSTR, SubForm.NOSUB, Type.UNKNOWN); }
	    ( p=params { ps = $p.n; } )?
	    { $n.addChild(ps != null ? ps : node($name, "PARAMS", Form.PARAMS, SubForm.NOSUB, Type.VOID)); }
	    ( a=annot { $n.getInstruction().addAnnotation($a.s); } )*
	    ( m=member { $n.addChild($m.n); } )* )
	;

params returns [Node n]
	: ^(PARAMS { $n = node($PARAMS, "PARAMS", Form.PARAMS, SubForm.NOSUB, Type.VOID); } ( p=param { $n.addChild($p.n); } )+ )
	;

// a declared identifier carries its type
param returns [Node n]
	: ^(PARAM name=ID t=vartype { $n = node($name, $name.text, Form.ID, SubForm.NOSUB, $t.code); }
	    ( a=annot { $n.getInstruction().addAnnotation($a.s); } )* )
	;

vartype returns [int code]
	: ^(TYPE t=typeName { $code = support.getType($t.start.getText()); } ( LBRACK { $code += Type.ARRAY; } )* )
	;

typeName
	: TVINT | TINT | TSET | TBOOL | TCSTR | TCSTRTMPL
	;

annot returns [String s]
	: ^(AT name=ID) { $s = $name.text; }
	;

member returns [Node n]
@init { List<String> annots = new ArrayList<String>(); }
	: ^(DESC s=STRING) { $n = node($s, $s.text, Form.COMMENT, SubForm.NOSUB, Type.VOID); }      // the text keeps its quotes
	| ^(CHECKER (name=ID)? ( a=annot { annots.add($a.s); } )* e=expr)
		{
			$n = node($CHECKER, $name != null ? $name.text : "checker", Form.CHECKER, SubForm.NOSUB, Type.VOID, $e.n);
			$n.getInstruction().addAnnotations(annots);
		}
	| ^(PROPAGATOR (name=ID)? ( a=annot { annots.add($a.s); } )* b=block)
		{
			$n = node($PROPAGATOR, $name != null ? $name.text : "prop", Form.PROPAG, SubForm.NOSUB, Type.VOID, $b.n);
			$n.getInstruction().addAnnotations(annots);
		}
	;

// ---------------------------------------------------------------- instructions

block returns [Node n]
	: ^(INSTRS { $n = node($INSTRS, "INSTRS", Form.INSTRS, SubForm.NOSUB, Type.VOID); } ( i=instr { $n.addChild($i.n); } )* )
	;

instr returns [Node n]
	: ^(IN x=lval e=expr)    { $n = node($IN, "IDXpos", Form.IDX, SubForm.IDXpos, Type.VOID, $x.n, $e.n); }
	| ^(NOTIN x=lval e=expr) { $n = node($NOTIN, "IDXneg", Form.IDX, SubForm.IDXneg, Type.VOID, $x.n, $e.n); }
	| ^(LE x=lval e=expr)    { $n = node($LE, "IDXub", Form.IDX, SubForm.IDXub, Type.VOID, $x.n, $e.n); }
	| ^(GE x=lval e=expr)    { $n = node($GE, "IDXlb", Form.IDX, SubForm.IDXlb, Type.VOID, $x.n, $e.n); }
	| ^(EQ x=lval e=expr)    { $n = node($EQ, "IDXassign", Form.IDX, SubForm.IDXassign, Type.VOID, $x.n, $e.n); }
	| ^(NE x=lval e=expr)    { $n = node($NE, "IDXremove", Form.IDX, SubForm.IDXremove, Type.VOID, $x.n, $e.n); }
	| FAIL                   { $n = node($FAIL, "fail", Form.IDX, SubForm.IDXfailed, Type.VOID); }
	| ENTAIL                 { $n = node($ENTAIL, "entail", Form.IDX, SubForm.IDXentailed, Type.VOID); }
	| ^(POST e=expr { $n = node($POST, "post", Form.IDX, SubForm.IDXpost, Type.VOID, $e.n); }
	    ( name=ID { $n.addChild(id($name)); } )? )                   // name of the propagator to use
	| ^(IF c=expr t=block ( f=block )?)
		{
			if ($f.n == null) $n = node($IF, "if", Form.COND, SubForm.NOSUB, Type.VOID, $c.n, $t.n);
			else $n = node($IF, "ite", Form.TERNARYOP, SubForm.ITE, Type.UNKNOWN, $c.n, $t.n, $f.n);   // if-else
		}
	| ^(FORALL i=ID s=expr b=block)
		{ $n = node($FORALL, "forall", Form.FORALL, SubForm.NOSUB, Type.VOID, node($i, $i.text, Form.ID, SubForm.NOSUB, Type.INT), $s.n, $b.n); }
	| l=local { $n = $l.n; }
	;

// the declared name carries its type; a cstr* template also carries its PARAMS
local returns [Node n]
@init { Node ps = null; }
	: ^(LOCAL t=vartype name=ID ( p=params { ps = $p.n; } )? e=expr)
		{
			Node v = node($name, $name.text, Form.ID, SubForm.NOSUB, $t.code);
			if ($t.code == 6)
				v.addChild(ps != null ? ps : node($name, "PARAMS", Form.PARAMS, SubForm.NOSUB, Type.VOID));
			$n = node($LOCAL, "=", Form.ASSIGN, SubForm.ASSIGNdecl, Type.VOID, v, $e.n);
		}
	;

// X, or X[i][j] as nested "[]" nodes
lval returns [Node n]
	: name=ID { $n = id($name); }
	| ^(ACCESS name=ID { $n = id($name); }
	    ( e=expr { $n = node($ACCESS, "[]", Form.BINOP, SubForm.ARRAYACCESS, Type.UNKNOWN, $n, $e.n); } )+ )
	;

// ---------------------------------------------------------------- expressions

// Operands and operators in source order, grouped by Support.formTree: a node of form UNKNOWN holds
// the place of a prefix operator.
expr returns [Node n]
@init {
	List<Node> nodes = new ArrayList<Node>();
	List<org.antlr.v4.runtime.Token> ops = new ArrayList<org.antlr.v4.runtime.Token>();
}
	: ^(EXPR ( ^(PREFIXOP o=operator) { nodes.add(new Node("", Form.UNKNOWN)); ops.add(opToken($o.start)); }
	         | o=operator { ops.add(opToken($o.start)); }
	         | a=atom { nodes.add($a.n); }
	         )+ )
		{ $n = support.formTree(nodes, ops); }
	;

operator
	: EQUIV | BOOLEQ | ORELSE | ANDTHEN | OR | AND | NOT
	| EQ | NE | LT | LE | GT | GE | IN | MEMBEROF | SUBSETEQ | SETEQ
	| UNION | MINUS | INTER | DOTDOT
	| PLUS | SUB | TIMES | DIV | DIVF | DIVUP | DIVDOWN | MOD
	;

atom returns [Node n]
@init { List<Node> args = new ArrayList<Node>(); }
	: v=NUMBER    { $n = node($v, $v.text, Form.VAL, SubForm.NUM, Type.INT); }
	| v=TRUE      { $n = node($v, "true", Form.VAL, SubForm.TRUE, Type.BOOL); }
	| v=FALSE     { $n = node($v, "false", Form.VAL, SubForm.FALSE, Type.BOOL); }
	| v=INF       { $n = node($v, "inf", Form.VAL, SubForm.INF, Type.INT); }
	| v=SUP       { $n = node($v, "sup", Form.VAL, SubForm.SUP, Type.INT); }
	| v=UNIV      { $n = node($v, "U", Form.VAL, SubForm.UNIVERSE, Type.SET); }
	| v=EMPTYSET  { $n = node($v, "emptyset", Form.VAL, SubForm.EMPTYSET, Type.SET); }      // also {}
	| v=FRESHVINT { $n = node($v, "freshvint", Form.VAL, SubForm.FRESHVAR, Type.INTVAR); }
	| ^(SETEXT ( e=expr { args.add($e.n); } )+)
		{ $n = node($SETEXT, "{", Form.EXTOP, SubForm.SETEXTENSION, Type.UNKNOWN, args.toArray(new Node[0])); }
	| ^(ITE c=expr x=expr y=expr) { $n = node($ITE, "ite", Form.TERNARYOP, SubForm.ITE, Type.UNKNOWN, $c.n, $x.n, $y.n); }
	| ^(BINDER op=binderName i=ID s=expr b=expr)
		{
			String f = $op.start.getText();
			$n = node($op.start, f, Form.NARYOP, f.equals("filter") ? SubForm.FILTER : support.getSubForm(f), Type.UNKNOWN,
				node($i, $i.text, Form.ID, SubForm.NOSUB, Type.INT), $s.n, $b.n);
		}
	| ^(CALL name=ID ( e=expr { args.add($e.n); } )*) { $n = call($name, args); }
	| l=lval { $n = $l.n; }
	| e=expr { $n = $e.n; }                                         // (expr)
	;

binderName
	: AND | OR | UNION | INTER | ID
	;
