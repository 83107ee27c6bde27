/*
 * Builds rewrite rules whose right-hand sides call functions on single pattern variables. The
 * constructor records each call as "function variable" and rejects calls on variables absent from
 * the pattern. apply runs each call through the RuleApplicator on that variable's match, then
 * applyfunc rebuilds each result template from the call outputs and the matching.
 */
package fenmedex.functions;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.pattern.Matching;
import fenmedex.tools.Copier;
import fenmedex.tools.Printer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenericRule extends Rule {
	private List<Node> results;
	private Set<String> tocall; //Set of terms of form "funame var"
	public GenericRule(Node head, List<Node> results) {
		super(head.getText(), head.getChild(0));
		setResults(results);
		setTocall(getCalls(results));
	}
	
	private Set<String> getCalls(List<Node> nodes) {
		Set<String> res = new HashSet<String>();
		for(Node n : nodes) {
			getCalls(n, res);
		}
		return res;
	}
	
	private void getCalls(Node n, Set<String> res) {
		// form INTERNALFUNC: named function call
		if(n.getForm() == Form.INTERNALFUNC) {
			// A call's first child must name a leaf of the pattern, compared by the text before
			// any colon.
			if(!findName(n.getChild(0).getText(), getPattern())) throw new RuntimeException(n.getChild(0).getText()+" does not appear in the LHS of rule "+getFunc()+Printer.toString(getPattern()));
			res.add(n.getText()+" "+n.getChild(0).getText());
		}
		else {
			for(Node child : n.getChildren()) {
				getCalls(child,res);
			}		
		}
	}
	
	private boolean findName(String text, Node n) {
		if(n.getNChildren()==0 && n.getText().split(":")[0].equals(text)) {
			return true;
		}
		else {
			for(Node child : n.getChildren()) {
				if(findName(text, child)) return true;
			}
			return false;
		}
	}

	public void setResults(List<Node> results) {
		this.results = results;
	}

	public List<Node> getResults() {
		return results;
	}

	public void setTocall(Set<String> tocall) {
		this.tocall = tocall;
	}

	public Set<String> getTocall() {
		return tocall;
	}
	
	@Override
	public List<Node> apply(Matching m, RuleApplicator ra) {
		Map<String, List<Node>> callres = new HashMap<String, List<Node>>();

		for(String str : getTocall()) {
			// strs[0] is the function and strs[1] the variable; this depends on neither containing
			// a space.
			String[] strs = str.split(" ");
		
			if(strs[0].equals("id")) strs[0] = getFunc();
			// The matched subtree is passed to the applicator directly, without a Copier copy.
			Node n = m.getMatch(strs[1]);
			
			// Apply to each node if the input is a list
			if(n.getForm() == Form.CONTAINER) {
				List<Node> c = new ArrayList<Node>();
				for(Node child : n.getChildren()) {
					List<Node> outs = ra.apply(child, strs[0]);
					int i = 0;
					for(Node out : outs) {
						if(c.size()<=i) c.add(NodeFactory.getFactory().getContainer());
						c.get(i).addChild(out);
						i++;
					}
				}
				callres.put(str, c);
			}
			else {
				callres.put(str, ra.apply(n, strs[0]));	
			}
		}
		
		List<Node> res = new ArrayList<Node>(getResults().size());
		int i = 0;
		for(Node n : getResults()) {

		
			res.add(applyfunc(Copier.copy(n), callres, m, i));
			i++;
		}
		return res;
	}

	/**
	 * Unlike GenericExtRule, an unmatched UNKNOWN leaf falls through to the default branch and is
	 * copied unchanged rather than rejected.
	 */
	private Node applyfunc(Node n, Map<String, List<Node>> callres, Matching m, int i) {
		if(n.getForm() == Form.INTERNALFUNC) {
			// The key uses the variable's plain text, matching getCalls. The 1-based index falls
			// back to the result position i when it is 0 or less.
			List<Node> cr = callres.get(n.getText() + " " + n.getChild(0).getText());
			
			int ind = Integer.parseInt(n.getChild(1).getText())-1;
			if(ind<0) ind=i;
			if(ind >= cr.size()) {
				System.out.println(n.getText()+" "+n.getChild(0).getText()+" has only "+cr.size()+"results for pattern "+Printer.toString(m.getMatch(n.getChild(0).getText())));
			}
			return Copier.copy(cr.get(ind));
		}
		// form UNKNOWN: variable
		else if(n.getForm() == Form.UNKNOWN && m.hasMatch(n.getText())) {
			return Copier.copy(m.getMatch(n.getText()));
		}
		// form CONTAINER: list
		else if(n.getForm() == Form.CONTAINER && m.hasMatch(n.getText())) {
			return Copier.copy(m.getMatch(n.getText()));
		}
		else {
			// CONTAINER results from children are spliced into the parent instead of nested.
			Node res = Copier.copyRoot(n);
			for(Node child : n.getChildren()) {
				Node converted = applyfunc(child, callres, m, i);
				if(converted.getForm() == Form.CONTAINER) {
					for(Node grandChild : converted.getChildren()) {
						res.addChild(grandChild);
					}
				}
				else {
					res.addChild(converted);
				}
			}
			return res;
		}
	}

}
