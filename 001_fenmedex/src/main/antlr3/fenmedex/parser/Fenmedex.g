// Parser of the .idx files for the default (v3) reader, IdxParser. It builds an AST of IdxAST
// nodes that the tree grammar ToCFG turns into the Node tree.
//   file  : (include | operator declaration | constraint | command)*
//   constraint NAME(params) { desc "..."; checker NAME? { expr } @ANNOT propagator NAME? { instrs } }
// An expression is kept as a flat list of operands and operators (^(EXPR ...)): ToCFG groups it
// with the operator table of the v4 reader (Support.formTree), so both readers give the same tree.
grammar Fenmedex;

options {
	output = AST;
	ASTLabelType = IdxAST;
}

tokens {
	// imaginary nodes of the AST
	CSTRS; PARAMS; PARAM; TYPE; COMMAND; INSTRS; LOCAL; EXPR; PREFIXOP; CALL; BINDER; SETEXT; ACCESS;

	// keywords
	CONSTRAINT = 'constraint'; CHECKER = 'checker'; PROPAGATOR = 'propagator'; DESC = 'desc';
	INCLUDE = 'include'; INFIX = 'infix'; PREFIX = 'prefix'; ASSOC = 'assoc';
	FORALL = 'forall'; IF = 'if'; ELSE = 'else'; POST = 'post'; FAIL = 'fail'; ENTAIL = 'entail';
	IN = 'in'; NOTIN = 'notin'; ITE = 'ite';
	TVINT = 'vint'; TINT = 'int'; TSET = 'set'; TBOOL = 'bool'; TCSTR = 'cstr'; TCSTRTMPL = 'cstr*';
	TRUE = 'true'; FALSE = 'false'; INF = 'inf'; SUP = 'sup'; UNIV = 'U'; EMPTYSET = 'emptyset';
	FRESHVINT = 'freshvint';

	// word operators
	AND = 'and'; OR = 'or'; NOT = 'not'; MOD = 'mod'; UNION = 'union'; INTER = 'inter';
	MINUS = 'minus'; MEMBEROF = 'memberof'; SUBSETEQ = 'subseteq'; SETEQ = 'seteq';
	ANDTHEN = 'andThen'; ORELSE = 'orElse'; BOOLEQ = 'booleq';

	// symbols (< <= <-> and the divisions /f /^ /_ are lexer rules below)
	PLUS = '+'; SUB = '-'; TIMES = '*'; DIV = '/'; DOTDOT = '..';
	GT = '>'; GE = '>='; EQ = '=='; NE = '!=';
	LPAREN = '('; RPAREN = ')'; LBRACE = '{'; RBRACE = '}'; LBRACK = '['; RBRACK = ']';
	COMMA = ','; SEMI = ';'; COLON = ':'; ASSIGN = '='; AT = '@';
}

@header {
package fenmedex.parser;
}

@lexer::header {
package fenmedex.parser;
}

@members {
	/** Names of the n-ary operators with a binder that are not keywords: sum(i in S : e). */
	private static boolean isBinderName(String s) {
		return s.equals("sum") || s.equals("min") || s.equals("max") || s.equals("all")
			|| s.equals("filter");
	}

	/** Lexical errors count as syntax errors too, so that IdxParser aborts on them. */
	@Override
	public int getNumberOfSyntaxErrors() {
		int n = super.getNumberOfSyntaxErrors();
		if (input.getTokenSource() instanceof FenmedexLexer)
			n += ((FenmedexLexer) input.getTokenSource()).getNumberOfSyntaxErrors();
		return n;
	}
}

@lexer::members {
	private int errors = 0;

	@Override
	public void reportError(RecognitionException e) {
		errors++;
		super.reportError(e);
	}

	@Override
	public int getNumberOfSyntaxErrors() { return errors; }

	/** True when the character at offset i cannot continue an identifier. */
	private boolean notIdent(int i) {
		int c = input.LA(i);
		return !(Character.isLetterOrDigit(c) || c == '_');
	}
}

// ---------------------------------------------------------------- top level

constraints
	: item* EOF -> ^(CSTRS item*)
	;

item
	: include
	| opdecl!                 // read by the v4 reader only: no node
	| constraint
	| command
	;

// The file name is unquoted by ToCFG; IdxParser reads the file in place of the directive.
include
	: INCLUDE STRING SEMI -> ^(INCLUDE STRING)
	;

// infix "OP" PRIORITY [assoc];   prefix "OP" PRIORITY;
opdecl
	: INFIX STRING NUMBER ASSOC? SEMI
	| PREFIX STRING NUMBER SEMI
	;

// test "alldiff([{1,2},{1,2},{1,2,3}])";   dom2bnd "plus";
command
	: ID cmdArg* SEMI -> ^(COMMAND ID cmdArg*)
	;

cmdArg
	: STRING | ID | NUMBER
	;

// ---------------------------------------------------------------- constraints

constraint
	: annot* CONSTRAINT ID LPAREN params? RPAREN LBRACE member* RBRACE
		-> ^(CONSTRAINT ID params? annot* member*)
	;

params
	: param (COMMA param)* -> ^(PARAMS param+)
	;

param
	: annot* vartype ID -> ^(PARAM ID vartype annot*)
	;

// vint, int, set, bool, cstr, cstr*, each [] adds an array level
vartype returns [boolean template]
	: typeName { $template = $typeName.start.getType() == TCSTRTMPL; }
	  ( LBRACK RBRACK { $template = false; } )*
		-> ^(TYPE typeName LBRACK*)
	;

typeName
	: TVINT | TINT | TSET | TBOOL | TCSTR | TCSTRTMPL
	;

annot
	: AT^ ID
	;

member
	: DESC STRING SEMI -> ^(DESC STRING)
	| annot* CHECKER ID? LBRACE expr SEMI? RBRACE -> ^(CHECKER ID? annot* expr)
	| annot* PROPAGATOR ID? block -> ^(PROPAGATOR ID? annot* block)
	;

// ---------------------------------------------------------------- instructions

block
	: LBRACE instr* RBRACE -> ^(INSTRS instr*)
	;

// the body of if, else and forall is always a block
body
	: block
	| instr -> ^(INSTRS instr)
	;

instr
	: lval (IN | NOTIN | LE | GE | EQ | NE)^ expr SEMI!     // indexicals X in S; X <= e; ...
	| FAIL SEMI!
	| ENTAIL SEMI!
	| POST LPAREN expr (COMMA ID)? RPAREN SEMI -> ^(POST expr ID?)
	| IF LPAREN expr RPAREN body ( options { greedy = true; } : ELSE body )?
		-> ^(IF expr body+)
	| FORALL LPAREN ID IN expr RPAREN body -> ^(FORALL ID expr body)
	| local
	;

// int k = e;   vint Z = freshvint;   cstr* T(vint A) = c(A, X);  (parameters only for cstr*)
local
	: vartype ID ( LPAREN params? RPAREN { $vartype.template }? )? ASSIGN expr SEMI
		-> ^(LOCAL vartype ID params? expr)
	;

// a variable or an array element: X, X[i], X[i][j]
lval
	: ID ( ( LBRACK expr RBRACK )+ -> ^(ACCESS ID expr+)
	     | -> ID
	     )
	;

// ---------------------------------------------------------------- expressions

expr
	: exprSeq -> ^(EXPR exprSeq)
	;

// operands and operators in source order; a prefix operator is wrapped in PREFIXOP
exprSeq
	: unary ( infixOp unary )*
	;

unary
	: prefixOp* atom
	;

prefixOp
	: NOT -> ^(PREFIXOP NOT)
	| SUB -> ^(PREFIXOP SUB)
	;

infixOp
	: EQUIV | BOOLEQ | ORELSE | ANDTHEN | OR | AND
	| EQ | NE | LT | LE | GT | GE | IN | MEMBEROF | SUBSETEQ | SETEQ
	| UNION | MINUS | INTER | DOTDOT
	| PLUS | SUB | TIMES | DIV | DIVF | DIVUP | DIVDOWN | MOD
	;

atom
	: NUMBER
	| TRUE | FALSE | INF | SUP | UNIV | EMPTYSET | FRESHVINT
	| setExpr
	| LPAREN expr RPAREN -> expr
	| ITE LPAREN expr COMMA expr COMMA expr RPAREN -> ^(ITE expr+)
	| ( binderName LPAREN ID IN )=> binder
	| idAtom
	;

// {} is the empty set; {a, b} a set in extension
setExpr
	: LBRACE
	  ( RBRACE -> EMPTYSET[$LBRACE, "emptyset"]
	  | expr ( COMMA expr )* RBRACE -> ^(SETEXT[$LBRACE, "{"] expr+)
	  )
	;

// a call of a built-in or of a constraint, or a variable
idAtom
	: ID LPAREN ( expr ( COMMA expr )* )? RPAREN -> ^(CALL ID expr*)
	| lval
	;

// sum(i in S : e), and(i in S : b), filter(i in S : b), ...
binder
	: binderName LPAREN ID IN s=expr COLON b=expr RPAREN -> ^(BINDER binderName ID $s $b)
	;

binderName
	: AND | OR | UNION | INTER
	| { isBinderName(input.LT(1).getText()) }? ID
	;

// ---------------------------------------------------------------- lexer

// < <= <-> in one rule, so that a<-b is a < -b (the lexer would commit to <-> on seeing <-)
LT : '<' ( '=' { $type = LE; }
         | { input.LA(2) == '>' }?=> '->' { $type = EQUIV; }
         )? ;
// (these two only name the token types set above)
fragment LE : '<=' ;
fragment EQUIV : '<->' ;

// the divisions /f /^ /_ only when no identifier character follows: x/f y, but x/fy is x / fy
DIVF    : { notIdent(3) }?=> '/f' ;
DIVUP   : '/^' ;
DIVDOWN : { notIdent(3) }?=> '/_' ;

NUMBER : '0'..'9'+ ;

ID : ( 'a'..'z' | 'A'..'Z' | '_' ) ( 'a'..'z' | 'A'..'Z' | '0'..'9' | '_' )* ;

// the quotes are kept in the token text
STRING : '"' ~( '"' | '\r' | '\n' )* '"' ;

WS : ( ' ' | '\t' | '\r' | '\n' | '\f' )+ { skip(); } ;

LINE_COMMENT : '//' ~( '\n' | '\r' )* { skip(); } ;

COMMENT : '/*' ( options { greedy = false; } : . )* '*/' { skip(); } ;
