/*
 * Builds rewrite rules whose right-hand sides may call functions on whole instantiated
 * sub-patterns, not just on single variables. The constructor checks that each ?-variable in the
 * results occurs in the left-hand pattern. It then gathers every outermost call into tocall, keyed
 * by the call's name, a space, and its printed argument. apply evaluates each gathered call
 * through the RuleApplicator on the argument instantiated from the matching, then rebuilds each
 * result template with applyfunc. addChilds and applyfunc share one localMatches map per apply
 * call, so each $-name gets a single fresh id across all arguments and results.
 */
package fenmedex.functions;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.VisitException;
import fenmedex.pattern.Matching;
import fenmedex.tools.Copier;
import fenmedex.tools.Printer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericExtRule extends Rule {
	private List<Node> results;
	private Map<String, Node> tocall; //Map from keys of form "funame pattern" to the call term
	/**
	 * Static and shared by every instance, so generated ids "ii0", "ii1", and so on keep counting
	 * across rules and applications.
	 */
	private static int nextid = 0;
	/**
	 * The head's text becomes the defined function name and its first child the pattern; checkVars
	 * runs first, so an unknown variable fails at construction time.
	 */
	public GenericExtRule(Node head, List<Node> results) {
		super(head.getText(), head.getChild(0));
		setResults(results);
		for(Node n : results) {
			checkVars(n);
		}
		setTocall(getCalls(results));
	}
	
	private Map<String, Node> getCalls(List<Node> nodes) {
		Map<String, Node> res = new HashMap<String, Node>();
		for(Node n : nodes) {
			getCalls(n, res);
		}
		return res;	
	}	
	
	/**
	 * Recursion stops at a call with children, so a call nested inside another call's argument is
	 * not collected on its own. Identical calls produce the same key and are evaluated once.
	 */
	private void getCalls(Node n, Map<String, Node> res) {
		// form INTERNALFUNC: named function call
		if(n.getForm() == Form.INTERNALFUNC && n.getNChildren()>0) {
			String str =  n.getText() + " " + Printer.toString(n.getChild(0));
			res.put(str, n);
		}
		else {
			for(Node child : n.getChildren()) {
				getCalls(child,res);
			}		
		}
	}

	/**
	 * Only childless UNKNOWN leaves starting with "?" are checked; $-names are exempt because they
	 * receive fresh ids.
	 */
	private void checkVars(Node n) {
		// form UNKNOWN: variable
		if(n.getForm() == Form.UNKNOWN && n.getNChildren() == 0 && n.getText().startsWith("?")) {
			if (!findName(n.getText(), getPattern())) throw new RuntimeException(n.getText()+" does not appear in the LHS of rule "+getFunc()+Printer.toString(getPattern()));
		}
		else {
			for(Node child : n.getChildren()) {
				checkVars(child);
			}				
		}
	}
	
	private boolean findName(String text, Node n) {
		// Compares only the text before the first colon, so a pattern leaf "?x:T" counts as "?x".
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

	public void setTocall(Map<String, Node> tocall) {
		this.tocall = tocall;
	}

	public Map<String, Node> getTocall() {
		return tocall;
	}
	
	/**
	 * Instantiates a copied call argument in place. init is true only at the root, where
	 * copyIntoSafe is used. Because of !init, a root CONTAINER is never replaced by its match and
	 * instead has its children instantiated. An unbound name without "$" throws.
	 */
	private void addChilds(Node n, Matching m, boolean init, Map<String, Node> localMatches) {
		if(n.getForm() == Form.UNKNOWN) {
			if(m.hasMatch(n.getText())) { // Replace it with match
				if(init) {
					Copier.copyIntoSafe(m.getMatch(n.getText()), n);
				}
				else {
					Copier.copyInto(m.getMatch(n.getText()), n);					
				}
			}
			else if (n.getText().startsWith("$")) { // Add new id 
				String match = n.getText();
				// The first occurrence of a $-name creates an INT ID node and records it; later
				// occurrences in this apply reuse the same node.
				if (!localMatches.containsKey(match)) {
					String id = "ii"+nextid;
					nextid++;
					localMatches.put(match, new Node(id, Form.ID, SubForm.NOSUB, Type.INT));
				}				
				Copier.copyInto(localMatches.get(match), n);
			} else {
				throw new RuntimeException("Bof");
			}
		}
		// form CONTAINER: list
		else if(n.getForm() == Form.CONTAINER && !init && m.hasMatch(n.getText())) {
			Copier.copyInto(m.getMatch(n.getText()), n);
		}
		else {
			for(Node child : n.getChildren()) {
				addChilds(child, m, false, localMatches);
			}	
			// Runs after the children have been rewritten in place.
			n.normalizeChildren();
		}			
	}
	
	@Override
	public List<Node> apply(Matching m, RuleApplicator ra) {
		Map<String, Node> localMatches = new HashMap<String, Node>();
		Map<String, List<Node>> callres = new HashMap<String, List<Node>>();

		for(String str : getTocall().keySet()) {	
			Node fa = getTocall().get(str);
			String fname = fa.getText();
			// "id" denotes a recursive call to this rule's own function.
			if(fname.equals("id")) fname = getFunc();
			Node n = Copier.copy(fa.getChild(0)); // Copy pattern
			addChilds(n, m, true, localMatches);
			
			// Apply to each node if the input is a list
			if(n.getForm() == Form.CONTAINER) {
				List<Node> c = new ArrayList<Node>();
				for(Node child : n.getChildren()) {
					List<Node> outs = ra.apply(child, fname);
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
				callres.put(str, ra.apply(n, fname));	
			}
		}
		
		List<Node> res = new ArrayList<Node>(getResults().size());
		int i = 0;
		for(Node n : getResults()) {
			// Templates are copied before rewriting so the stored results stay untouched; i is the
			// result's position, used as the default output index.
			res.add(applyfunc(Copier.copy(n), callres, m, i, localMatches, ra));
			i++;
		}
		return res;
	}

	private Node applyfunc(Node n, Map<String, List<Node>> callres, Matching m, int i, Map<String, Node> localMatches, RuleApplicator ra) {
		// Inline function application: first child names the function, the rest are its arguments
		if(n.getSubform() == SubForm.APPLY && n.getType() == Type.VOID) {
			Node res = new Node("&", Form.INSTR, SubForm.APPLY, Type.UNKNOWN);
			for(int j = 1; j < n.getNChildren(); j++) {
				res.addChild(applyfunc(n.getChild(j), callres, m, i, localMatches, ra));
			}	
			return ra.apply(res, n.getChild(0).getText().substring(1)).get(0);
		}
		else if(n.getForm() == Form.INTERNALFUNC) {
			// Uses the same key format as getCalls. The second child is a 1-based output index, so
			// "2" selects cr.get(1). "0" gives -1 and falls back to i.
			List<Node> cr = callres.get(n.getText() + " " + Printer.toString(n.getChild(0)));
			
			int ind = Integer.parseInt(n.getChild(1).getText())-1;
			if(ind<0) ind=i;
			// An out-of-range index is only printed here; the get below then throws
			// IndexOutOfBoundsException.
			if(ind >= cr.size()) {
				System.out.println(n.getText()+" "+n.getChild(0).getText()+" has only "+cr.size()+"results for pattern "+Printer.toString(m.getMatch(n.getChild(0).getText())));
			}
			return Copier.copy(cr.get(ind));
		}
		else if(n.getForm() == Form.UNKNOWN) {
			if(m.hasMatch(n.getText())) { // Replace it with match

				return Copier.copy(m.getMatch(n.getText()));
			}
			else if(n.getText().startsWith("$")) { // Replace it with corresponding var
				String match = n.getText();
				if (!localMatches.containsKey(match)) {
					String id = "ii"+nextid;
					nextid++;
					localMatches.put(match, new Node(id, Form.ID, SubForm.NOSUB, Type.INT));
				}
				// Return a copy of the shared local id node
				return Copier.copy(localMatches .get(match));
			} else {
				// Unbound variable
				throw new VisitException(n);
			}
		}
		else if(n.getForm() == Form.CONTAINER && m.hasMatch(n.getText())) {
			return Copier.copy(m.getMatch(n.getText()));
		}
		else {
			// Any child that rewrites to a CONTAINER is flattened, its children spliced directly
			// into the parent, so a matched list expands in place.
			Node res = Copier.copyRoot(n);
			for(Node child : n.getChildren()) {
				Node converted = applyfunc(child, callres, m, i, localMatches, ra);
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
