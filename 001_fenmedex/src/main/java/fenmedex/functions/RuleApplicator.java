/*
 * Keeps rules per function name in the order they are tried, loading them from rule files parsed
 * with ANTLR. apply picks the first rule whose pattern matches the argument and delegates to it.
 * Rules call back into apply for their nested calls, so evaluation recurses through this registry.
 */
package fenmedex.functions;

import fenmedex.FileLocations;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.pattern.Matching;
import fenmedex.pattern.PatternMatcher;
import fenmedex.tools.Printer;
import fenmedex.tools.Serializer;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;

public class RuleApplicator {
	private Map<String, List<Rule>> funcs;
	
	public RuleApplicator() {
		funcs = new HashMap<String, List<Rule>>();
	}
	
	public void addRules(String filename) {
		List<Rule> rules = readRules(FileLocations.getCharStream(filename));
		for(Rule r : rules) {
			addRule(r);
		}		
	}

	/**
	 * Reversing and then inserting at the front keeps the file's order while placing all its rules
	 * ahead of existing ones. For example, existing [X] and file [A,B] give [B,X], then [A,B,X].
	 */
	public void addRulesBefore(String filename) {
		List<Rule> rules = readRules(FileLocations.getCharStream(filename));
		Collections.reverse(rules);
		for(Rule r : rules) {
			addRuleBefore(r);
		}		
	}

	public void addRule(Rule r) {
		String fname = r.getFunc();
		if(!funcs.containsKey(fname)) {
			funcs.put(fname, new LinkedList<Rule>());
		}
		
		funcs.get(fname).add(r);
	}
	
	public void addRuleBefore(Rule r) {
		String fname = r.getFunc();
		if(!funcs.containsKey(fname)) {
			funcs.put(fname, new LinkedList<Rule>());
		}
		
		funcs.get(fname).add(0,r);
	}
	
	/**
	 * List order decides priority, and the first matching rule wins. A name with no rules throws
	 * unless it is "##", which prints the argument.
	 */
	public List<Node> apply(Node n, String fname) {
		Rule r = null;
		Matching m = null;
		if(!funcs.containsKey(fname)) {
			if(fname.equals("##")) System.out.println(n);
			else throw new RuntimeException("Function does not exist: "+fname);
		}
		for(Rule candidate : funcs.get(fname)) {
			// Wrap the rule's pattern so it can be matched against the argument
			fenmedex.pattern.Rule ipr = 
				new fenmedex.pattern.Rule(candidate.getPattern(), null);
			m = PatternMatcher.match(ipr, n); 
			if(m!=null) {
				r = candidate;
				break;
			}
		}
		if(r==null) {
			throw new RuntimeException("Function "+fname+" cannot be applied to argument: "+Printer.toString(n)+" "+Serializer.toNamedString(n));
		}
		
		return r.apply(m, this);
	}

	/**
	 * A parse error prints the stack trace and ends the process with status 1, so the null return
	 * is never reached normally.
	 */
	protected List<Rule> readRules(CharStream input) {
		try {
			FunctionsLexer lex = new FunctionsLexer(input);
			CommonTokenStream tokens = new CommonTokenStream(lex);
			FunctionsParser p = new FunctionsParser(tokens, NodeFactory.getFactory());
			return p.rules();
		
		} catch (RecognitionException e) {
			e.printStackTrace();
			System.exit(1);
		} 
		return null;
	}

}
