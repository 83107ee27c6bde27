// The .idx language, v4 parser.
//   include "file";                          the file's items are spliced in place
//   infix "OP" PRIO [assoc];  prefix "OP" PRIO;   operator declarations (no node)
//   NAME arg* ;                              a command, e.g.  test "c(...)";  dom2bnd "c";
//   @A constraint NAME(type NAME, ...) {
//       desc "...";
//       checker NAME? { expr }
//       @A propagator NAME? { instr* }
//   }
// Expressions are read as a flat sequence of operands and operators; Support.formTree
// builds the tree from the priorities declared by "infix"/"prefix" (examples/operators.idx
// is read first). Word operators (and, or, not, union, ...) and built-in names (dom, val,
// sum, ...) are plain identifiers, recognised by name.
grammar Indexicalsv4;

@header {
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.NodeWithSource;
import fenmedex.SubForm;
import fenmedex.Type;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
}

@parser::members {
	private Support support;

	/** Syntax errors are printed with the file name (includes), and counted as usual. */
	public Indexicalsv4Parser(TokenStream input, Support support) {
		this(input);
		this.support = support;
		removeErrorListeners();
		addErrorListener(new BaseErrorListener() {
			@Override
			public void syntaxError(Recognizer<?, ?> r, Object o, int line, int col, String msg, RecognitionException e) {
				System.err.println(r.getInputStream().getSourceName() + ":" + line + ":" + col + ": " + msg);
			}
		});
	}

	/** Built-ins of one argument: NAME(e). */
	private static final Set<String> FUN = Set.of("not", "dom", "val", "min", "max", "card", "b2i",
		"rng", "check", "entailed", "satisfiable");
	/** Built-ins with a binder: NAME(i in S : e). */
	private static final Set<String> NARY = Set.of("sum", "min", "max", "and", "or", "union", "inter",
		"all", "filter");
	/** Built-ins of two or more arguments: NAME(a, b, ...). */
	private static final Set<String> MINMAX = Set.of("min", "max");

	private boolean infixAhead() { return support.isInfixOperator(_input.LT(1).getText()); }
	private boolean prefixAhead() { return support.isPrefixOperator(_input.LT(1).getText()); }
	private boolean nameAhead(Set<String> names) { return names.contains(_input.LT(1).getText()); }

	private static String unquote(String s) { return s.substring(1, s.length() - 1); }

	private static Node node(Token t, String text, int form, int subform, int type) {
		return new NodeWithSource(text, form, subform, type, t);
	}

	private static Node instrs() { return new Node("INSTRS", Form.INSTRS, SubForm.NOSUB, Type.VOID); }

	private static Node params() { return new Node("PARAMS", Form.PARAMS, SubForm.NOSUB, Type.VOID); }

	/** A declared operator must have a subform, or formTree would fail on its first use. */
	private boolean knownOperator(Token s) {
		if (support.hasSubForm(unquote(s.getText()))) return true;
		notifyErrorListeners(s, "unknown operator " + s.getText(), null);
		return false;
	}
}

@lexer::members {
	private static boolean idChar(int c) {
		return c == '_' || (c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}
}

// ---------------------------------------------------------------- top level

constraints returns [Node n]
@init { $n = new Node("CSTRS", Form.CSTRS, SubForm.NOSUB, Type.VOID); }
	: item[$n]* EOF
	;
	catch [RecognitionException re] {
		_localctx.exception = re;
		_errHandler.reportError(this, re);
		_errHandler.recover(this, re);
	}
	// After a syntax error the actions may meet missing parts; the error is already counted,
	// and the caller aborts on it.
	catch [RuntimeException e] {
		if (getNumberOfSyntaxErrors() == 0) throw e;
	}

item[Node root]
	: 'include' s=STRING ';'
	  { Node inc = IdxParser.readFenmedexFromFile(unquote($s.text), support);
	    for (Node c : new ArrayList<Node>(inc.getChildren())) $root.addChild(c); }
	| opdecl
	| constraint { $root.addChild($constraint.n); }
	| command    { $root.addChild($command.n); }
	;

opdecl
	: 'infix' s=STRING p=INT a='assoc'? ';'
	  { if (knownOperator($s)) support.setInfixOperator(unquote($s.text), Integer.parseInt($p.text), $a != null); }
	| 'prefix' s=STRING p=INT ';'
	  { if (knownOperator($s)) support.setPrefixOperator(unquote($s.text), Integer.parseInt($p.text)); }
	;

// Arguments keep their raw text, quotes included.
command returns [Node n]
	: name=ID { $n = node($name, $name.text, Form.STATEMENT, SubForm.NOSUB, Type.VOID); }
	  ( a=(STRING | ID | INT) { $n.addChild(node($a, $a.text, Form.ID, SubForm.NOSUB, Type.UNKNOWN)); } )* ';'
	;

// ---------------------------------------------------------------- constraints

constraint returns [Node n]
	: annots 'constraint' name=ID
	  { $n = node($name, $name.text, Form.CSTR, SubForm.NOSUB, Type.UNKNOWN);
	    $n.getInstruction().addAnnotations($annots.l); }
	  '(' paramList ')' { $n.addChild($paramList.n); }
	  '{' ( member { $n.addChild($member.n); } )* '}'
	;

paramList returns [Node n]
@init { $n = params(); }
	: ( p=param { $n.addChild($p.n); } ( ',' p=param { $n.addChild($p.n); } )* )?
	;

param returns [Node n]
	: annots vartype name=ID
	  { $n = node($name, $name.text, Form.ID, SubForm.NOSUB, $vartype.t);
	    $n.getInstruction().addAnnotations($annots.l); }
	;

// vint int set bool cstr cstr*, plus 100 per "[]"
vartype returns [int t]
	: b=('vint' | 'int' | 'set' | 'bool' | 'cstr' | 'cstr*') { $t = support.getType($b.text); }
	  ( '[' ']' { $t += Type.ARRAY; } )*
	;

annots returns [List<String> l]
@init { $l = new ArrayList<String>(); }
	: ( '@' a=ID { $l.add($a.text); } )*
	;

member returns [Node n]
	: 'desc' s=STRING ';'
	  { $n = node($s, $s.text, Form.COMMENT, SubForm.NOSUB, Type.VOID); }
	| annots k='checker' name=ID? '{' e=expr ';'? '}'
	  { $n = node($k, $name != null ? $name.text : "checker", Form.CHECKER, SubForm.NOSUB, Type.VOID);
	    $n.getInstruction().addAnnotations($annots.l);
	    $n.addChild($e.n); }
	| annots k='propagator' name=ID? b=block
	  { $n = node($k, $name != null ? $name.text : "prop", Form.PROPAG, SubForm.NOSUB, Type.VOID);
	    $n.getInstruction().addAnnotations($annots.l);
	    $n.addChild($b.n); }
	;

// ---------------------------------------------------------------- instructions

block returns [Node n]
@init { $n = instrs(); }
	: '{' ( i=instr { $n.addChild($i.n); } )* '}'
	;

// The body of if, else and forall is always an INSTRS node.
body returns [Node n]
	: b=block { $n = $b.n; }
	| i=instr { $n = instrs(); $n.addChild($i.n); }
	;

instr returns [Node n]
	: v=ref k=('in' | 'notin' | '<=' | '>=' | '==' | '!=') e=expr ';'
	  { switch ($k.text) {
	      case "in":    $n = node($k, "IDXpos", Form.IDX, SubForm.IDXpos, Type.VOID); break;
	      case "notin": $n = node($k, "IDXneg", Form.IDX, SubForm.IDXneg, Type.VOID); break;
	      case "<=":    $n = node($k, "IDXub", Form.IDX, SubForm.IDXub, Type.VOID); break;
	      case ">=":    $n = node($k, "IDXlb", Form.IDX, SubForm.IDXlb, Type.VOID); break;
	      case "==":    $n = node($k, "IDXassign", Form.IDX, SubForm.IDXassign, Type.VOID); break;
	      default:      $n = node($k, "IDXremove", Form.IDX, SubForm.IDXremove, Type.VOID); break;
	    }
	    $n.addChild($v.n);
	    $n.addChild($e.n); }
	| k='fail' ';'   { $n = node($k, "fail", Form.IDX, SubForm.IDXfailed, Type.VOID); }
	| k='entail' ';' { $n = node($k, "entail", Form.IDX, SubForm.IDXentailed, Type.VOID); }
	// post(c(...)) or post(c(...), propagatorName)
	| k='post' '(' e=expr { $n = node($k, "post", Form.IDX, SubForm.IDXpost, Type.VOID); $n.addChild($e.n); }
	  ( ',' name=ID { $n.addChild(node($name, $name.text, Form.ID, SubForm.NOSUB, Type.UNKNOWN)); } )? ')' ';'
	// if without else is a COND; with else, a ternary ite of type void. "else" goes to the nearest if.
	| k='if' '(' c=expr ')' t=body ( 'else' f=body )?
	  { if ($f.ctx == null) {
	      $n = node($k, "if", Form.COND, SubForm.NOSUB, Type.VOID);
	    } else {
	      $n = node($k, "ite", Form.TERNARYOP, SubForm.ITE, Type.UNKNOWN);
	    }
	    $n.addChild($c.n);
	    $n.addChild($t.n);
	    if ($f.ctx != null) $n.addChild($f.n); }
	| k='forall' '(' i=ID 'in' s=expr ')' b=body
	  { $n = node($k, "forall", Form.FORALL, SubForm.NOSUB, Type.VOID);
	    $n.addChild(node($i, $i.text, Form.ID, SubForm.NOSUB, Type.INT));
	    $n.addChild($s.n);
	    $n.addChild($b.n); }
	// typed local: int k = e;  vint Z = freshvint;  cstr* T(vint A) = c(A, X);
	// Only a cstr* name has parameters, and it always gets a PARAMS child.
	| vt=vartype name=ID ( lp='(' ps=paramList ')' )? k='=' e=expr ';'
	  { Node id = node($name, $name.text, Form.ID, SubForm.NOSUB, $vt.t);
	    if ($vt.t == Type.CSTRTMPL) id.addChild($ps.ctx != null ? $ps.n : params());
	    else if ($lp != null) notifyErrorListeners($lp, "only a cstr* declaration takes parameters", null);
	    $n = node($k, "=", Form.ASSIGN, SubForm.ASSIGNdecl, Type.VOID);
	    $n.addChild(id);
	    $n.addChild($e.n); }
	;

// A variable, or an array access X[i][j]
ref returns [Node n]
	: name=ID { $n = node($name, $name.text, Form.ID, SubForm.NOSUB, Type.UNKNOWN); }
	  ( k='[' i=expr ']'
	    { Node a = node($k, "[]", Form.BINOP, SubForm.ARRAYACCESS, Type.UNKNOWN);
	      a.addChild($n);
	      a.addChild($i.n);
	      $n = a; } )*
	;

// ---------------------------------------------------------------- expressions

// operand (op operand)*; a prefix operator holds a place in nodes with a form -1 node
expr returns [Node n]
@init { List<Node> nodes = new ArrayList<Node>(); List<Token> ops = new ArrayList<Token>(); }
@after { $n = support.formTree(nodes, ops); }
	: unary[nodes, ops] ( {infixAhead()}? o=opTok { ops.add($o.start); } unary[nodes, ops] )*
	;

unary[List<Node> nodes, List<Token> ops]
	: ( {prefixAhead()}? o=opTok { $nodes.add(new Node("", Form.UNKNOWN)); $ops.add($o.start); } )*
	  a=atom { $nodes.add($a.n); }
	;

// Tokens that may be operators; which ones are is declared in the operator file.
opTok
	: ID | 'in' | '+' | '-' | '*' | '/' | DIVF | '/^' | DIVU | '..'
	| '<' | '<=' | '>' | '>=' | '==' | '!=' | '<->'
	;

atom returns [Node n]
	: t=INT          { $n = node($t, $t.text, Form.VAL, SubForm.NUM, Type.INT); }
	| t='true'       { $n = node($t, $t.text, Form.VAL, support.getSubForm($t.text), Type.BOOL); }
	| t='false'      { $n = node($t, $t.text, Form.VAL, support.getSubForm($t.text), Type.BOOL); }
	| t='inf'        { $n = node($t, $t.text, Form.VAL, support.getSubForm($t.text), Type.INT); }
	| t='sup'        { $n = node($t, $t.text, Form.VAL, support.getSubForm($t.text), Type.INT); }
	| t='U'          { $n = node($t, $t.text, Form.VAL, support.getSubForm($t.text), Type.SET); }
	| t='emptyset'   { $n = node($t, $t.text, Form.VAL, support.getSubForm($t.text), Type.SET); }
	| t='{' '}'      { $n = node($t, "emptyset", Form.VAL, support.getSubForm("emptyset"), Type.SET); }
	| t='freshvint'  { $n = node($t, "freshvint", Form.VAL, SubForm.FRESHVAR, Type.INTVAR); }
	| '(' e=expr ')' { $n = $e.n; }
	// set extension {a, b, ...}
	| t='{' e=expr { $n = node($t, "{", Form.EXTOP, SubForm.SETEXTENSION, Type.UNKNOWN); $n.addChild($e.n); }
	  ( ',' e=expr { $n.addChild($e.n); } )* '}'
	| t='ite' '(' c=expr ',' a=expr ',' b=expr ')'
	  { $n = node($t, "ite", Form.TERNARYOP, SubForm.ITE, Type.UNKNOWN);
	    $n.addChild($c.n);
	    $n.addChild($a.n);
	    $n.addChild($b.n); }
	// sum(i in S : e), and(...), filter(...), ...
	| {nameAhead(NARY)}? f=ID '(' i=ID 'in' s=expr ':' e=expr ')'
	  { int sub = $f.text.equals("filter") ? SubForm.FILTER : support.getSubForm($f.text);
	    $n = node($f, $f.text, Form.NARYOP, sub, Type.UNKNOWN);
	    $n.addChild(node($i, $i.text, Form.ID, SubForm.NOSUB, Type.INT));
	    $n.addChild($s.n);
	    $n.addChild($e.n); }
	// dom(X), val(X), not(b), ...
	| {nameAhead(FUN)}? f=ID '(' e=expr ')'
	  { $n = node($f, $f.text, Form.UNOP, support.getSubForm($f.text), Type.UNKNOWN);
	    $n.addChild($e.n); }
	// min(a, b, ...), max(a, b, ...)
	| {nameAhead(MINMAX)}? f=ID { $n = node($f, $f.text, Form.EXTOP, support.getSubForm($f.text), Type.UNKNOWN); }
	  '(' e=expr { $n.addChild($e.n); } ( ',' e=expr { $n.addChild($e.n); } )+ ')'
	// constraint (or template) call c(a, b, ...)
	| f=ID '('
	  { Node args = params();
	    $n = node($f, $f.text, Form.CSTRCALL, SubForm.NOSUB, Type.UNKNOWN);
	    $n.addChild(node($f, $f.text, Form.ID, SubForm.NOSUB, Type.UNKNOWN));
	    $n.addChild(args); }
	  ( e=expr { args.addChild($e.n); } ( ',' e=expr { args.addChild($e.n); } )* )? ')'
	| r=ref { $n = $r.n; }
	;

// ---------------------------------------------------------------- lexer

// "/f" and "/_" are operators only when no identifier character follows: x/fy is x / fy,
// x/_y is x / _y (but x/f is x /f; write x / f to divide by f).
DIVF : '/f' { !idChar(_input.LA(1)) }? ;
DIVU : '/_' { !idChar(_input.LA(1)) }? ;

INT    : [0-9]+ ;
ID     : [A-Za-z_] [A-Za-z0-9_]* ;
STRING : '"' ~["\r\n]* '"' ;

LINE_COMMENT  : '//' ~[\r\n]* -> skip ;
BLOCK_COMMENT : '/*' .*? '*/' -> skip ;
WS            : [ \t\r\n\f]+ -> skip ;

// Any other character: a token no rule expects, so it counts as a syntax error.
ERRCHAR : . ;
