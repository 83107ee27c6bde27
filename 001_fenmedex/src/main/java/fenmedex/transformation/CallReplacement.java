package fenmedex.transformation;

import fenmedex.Constraints;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.scopesAndVariables.ScopeFinder;
import fenmedex.tools.Copier;
import fenmedex.verif.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CallReplacement {

	private Node n;
	private List<Node> nodes;
	private boolean onlymeta;

	public CallReplacement(Node n, Constraints c, boolean onlymeta) {
		new ScopeFinder(n, c);
		this.n  = n;
		this.onlymeta = onlymeta;
	}
	
	protected void apply() {
		nodes = new ArrayList<Node>();
		// Collecting before modifying matters because modify rewrites the tree. collectInto on
		// inserted nodes appends to nodes, and size() is re-read on each pass, so those nodes are
		// also processed.
		collectInto(n);
		for (int i = 0 ; i < nodes.size() ; i++)
			modify(nodes.get(i));
		return;
	}
	
	/**
	 * Collect the nodes in n of a given kind we want to replace
	 * @param n the node to be visited
	 */
	protected abstract void collectInto(Node n);

	protected void collect(Node n) {
		nodes.add(n);
		return;
	}
	
	/**
	 * Get the node that will replace the original node (e.g., entailer and satisfier)
	 * @param cstr the constraint (call)
	 * @param cstrcall the subnode related to the cal
	 */
	protected abstract Node getReplacement(Node cstr, Node cstrcall);
	
	
	/**
	 * Should return true whenever the replacement looks like [base (and subcont subcont)]
	 * @return true whenever the replacement looks like [base (and subcont subcont)]
	 */
	protected abstract boolean distrib();
		
	private void modify(Node n) {
		Node cstrcall = n.getChild(0);
		Assert.form(cstrcall, Form.CSTRCALL, Form.ID);
		if (cstrcall.getForm() == Form.ID) // e.g. when constants are inlined 
			return;
		Node cstr = null;
		// While the found constraint has an ASSIGN parent, the call is rewritten from that template
		// and the lookup repeats until it resolves elsewhere.
		for (cstr = n.getInstruction().getScope().getConstraintForCall(cstrcall) ;
				cstr.getParent() != null && cstr.getParent().getForm() == Form.ASSIGN ;
			cstr = n.getInstruction().getScope().getConstraintForCall(cstrcall)) {
			replaceLocalTmpl(cstrcall, cstr.getParent());
			} 
		if (cstr.getForm() == Form.ID) // e.g. when constants are inlined 
			return;
		if (onlymeta && !Constraints.isMetaConstraint(cstr))
			return;
		Node p = getReplacement(cstr, cstrcall);
					
		//TODO: does equals work on STRUCT node ? YES since Block <: ID
		Map<Node, Node> rep = new HashMap<Node, Node>();
		// Maps the i-th parameter of cstr to the i-th argument of the call. cstr needs at least as
		// many parameters as the call has arguments.
		for (int i = 0 ; i < cstrcall.getChild(1).getChildren().size(); i++) {
			Node an = cstr.getChild(0).getChild(i);
			rep.put(an, cstrcall.getChild(1).getChild(i));
			}
		Node body = copyReplaceArgs(p, rep);
		Node par = n.getParent();
		// With distrib, the children of body are spliced in place of n. Otherwise body replaces n.
		// Scopes are recomputed before collecting, so calls inside the new nodes can be resolved.
		if (distrib()) {
			List<Node> tmp = new ArrayList<Node>(body.getChildren());
			par.addChildrenBefore(tmp, n);
			par.removeChild(n);
			new ScopeFinder(par, par.getInstruction().getScope());
			for (Node nn : tmp)
				collectInto(nn);
			}
		else {
			par.replaceChild(body, n);
			new ScopeFinder(par, par.getInstruction().getScope());
			collectInto(body);
			}
		return;
		}

	private void replaceLocalTmpl(Node cstrcall, Node cstrdef) {
		Map<Node, Node> rep = new HashMap<Node, Node>();
		for (int i = 0 ; i < cstrcall.getChild(1).getChildren().size(); i++) {
			Node an = cstrdef.getChild(0).getChild(0).getChild(i);
			rep.put(an, cstrcall.getChild(1).getChild(i));
			}
		// The call node is overwritten with the instantiated template body.
		Copier.copyInto(copyReplaceArgs(cstrdef.getChild(1), rep), cstrcall);
		return;
		}
	
	/**
	 * Deep copy of n where each identifier resolving to a key of argmap becomes a fresh copy of
	 * the mapped argument, so every use gets its own copy.
	 */
	private Node copyReplaceArgs(Node n, Map<Node, Node> argmap) {
		Node res = null;
		if (n.getForm() != Form.ID) {
			res = Copier.copyRoot(n);
			for (Node n2 : n.getChildren())
				res.addChild(copyReplaceArgs(n2, argmap));
			return res;
			}
		Node decl = n.resolveID();
		if (!argmap.containsKey(decl)) {
			res = Copier.copyRoot(n);
			for (Node n2 : n.getChildren())
				res.addChild(copyReplaceArgs(n2, argmap));
			return res;
			}
		return Copier.copy(argmap.get(decl));
		}
}
