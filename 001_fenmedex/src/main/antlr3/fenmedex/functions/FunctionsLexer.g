// Lexer of the rule files read by RuleApplicator. The token types are those of the checked-in
// FunctionsParser: imports/Functions.tokens gives them.
lexer grammar FunctionsLexer;
options { tokenVocab = Functions; }

@header { package fenmedex.functions; }

T__12 : '->' ;
T__13 : ';' ;
fragment COMM : '%' ~('\n'|'\r')* ;
EMARK : '!' ;
ID : ~(' '|'\t'|'\r'|'\n'|'('|')'|'?'|'!'|';'|'%')+ ;
LPAR : '(' ;
QMARK : '?' ;
RPAR : ')' ;
// One run of blanks and comments is one token: the parser takes at most one WS in a row.
WS : (WS1 | COMM)+ ;
fragment WS1 : ' ' | '\t' | '\r' | '\n' ;
