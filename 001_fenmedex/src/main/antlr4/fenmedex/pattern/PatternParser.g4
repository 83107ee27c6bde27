// Pattern files: named groups of rewriting rules "pattern -> result ;".
//   group NAME  rule*  end        (a name given twice adds to the same group)
//   (?x)  a pattern variable      ?x  a container variable (as a child)
//   (! ...) an anonymous container   (Rep A x B C) a replacement   % a comment
grammar PatternParser;

@header {
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
}

@parser::members {
	private NodeFactory nf;

	/** A syntax error is not recovered from: it stops the reading with an exception. */
	public PatternParserParser(TokenStream input, NodeFactory nf) {
		this(input);
		this.nf = nf;
		removeErrorListeners();
		addErrorListener(new BaseErrorListener() {
			@Override
			public void syntaxError(Recognizer<?, ?> r, Object o, int line, int col, String msg, RecognitionException e) {
				throw new IllegalArgumentException("Syntax error in patterns, line " + line + ":" + col + ": " + msg);
			}
		});
	}
}

groups returns [Map<String, List<Rule>> g]
@init { $g = new HashMap<>(); }
	: group[$g]* EOF ;

group[Map<String, List<Rule>> g] locals [List<Rule> l]
	: 'group' name { $l = $g.computeIfAbsent($name.text, k -> new ArrayList<>()); }
	  ( prule { $l.add($prule.r); } )* 'end' ;

// Results are completed by the Filler; patterns keep their wildcards.
prule returns [Rule r]
	: p=node '->' res=node ';' { Filler.fill($res.n); $r = new Rule($p.n, $res.n); } ;

node returns [Node n]
	: '(' '?' name ')' { $n = new Node("?" + $name.text); }
	| '(' head { $n = $head.n; } ( child { $n.addChild($child.n); } )* ')' ;

child returns [Node n]
	: node { $n = $node.n; }
	| '?' name { $n = new Node("?" + $name.text, Form.CONTAINER); } ;

head returns [Node n]
	: '!' { $n = new Node("", Form.CONTAINER); }
	| 'Rep' { $n = nf.create("Rep", Form.INTERNALFUNC, SubForm.NOSUB, Type.UNKNOWN); }
	| '->' { $n = nf.create("->"); }
	| name { $n = nf.create($name.text); } ;

name : ID | 'group' | 'end' ;

ID : ~[ \t\r\n()?!;%]+ ;
COMMENT : '%' ~[\r\n]* -> skip ;
WS : [ \t\r\n]+ -> skip ;
