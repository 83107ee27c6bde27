// Lexer of the rule files read by ExtRuleApplicator. The token types are those of the checked-in
// FunctionsExtParser: imports/FunctionsExt.tokens gives them.
lexer grammar FunctionsExtLexer;
options { tokenVocab = FunctionsExt; }

@header { package fenmedex.functions; }

T__13 : '->' ;
T__14 : ';' ;
fragment COMM : '%' ~('\n'|'\r')* ;
EMARK : '!' ;
ID : ~(' '|'\t'|'\r'|'\n'|'('|')'|'?'|'!'|';'|'%'|'"')+ ;
LPAR : '(' ;
QMARK : '?' ;
RPAR : ')' ;
// One run of blanks and comments is one token: the parser takes at most one WS in a row.
WS : (WS1 | COMM)+ ;
fragment WS1 : ' ' | '\t' | '\r' | '\n' ;
// Free text between the rules, which the parser skips.
TEXT : '"' (~'"')* '"' ;
