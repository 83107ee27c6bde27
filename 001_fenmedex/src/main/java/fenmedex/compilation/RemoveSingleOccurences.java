package fenmedex.compilation;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.scopesAndVariables.Scope;
import fenmedex.tools.Copier;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * We replace all the variables that are assigned but used at most once, with the value they were assigned
 */
public class RemoveSingleOccurences {
	private List<Node> nodes;
	private boolean keepSets;

	public RemoveSingleOccurences(boolean keepAllSetsOccurrences) {
		keepSets = keepAllSetsOccurrences;
	}

	public void apply(Node n) {

		nodes = new ArrayList<Node>();
		// compute list of assignations
		visit(n);

		for (int i=0; i<nodes.size(); i++)
			visitAssign(nodes.get(i));
	}


	/**
	 * Collects ASSIGNdecl assignments whose target has at most one use. INTVAR types and their arrays are
	 * never inlined, and SET types and their arrays are kept when keepSets is set. The right side of a
	 * collected assignment is not searched.
	 */
	private void visit(Node n) {
		if (n.getForm()==Form.ASSIGN) {
			if (n.getSubform()==SubForm.ASSIGNdecl
					&& !(n.getChild(0).getType()%Type.ARRAY==Type.INTVAR)
					&& !(keepSets && n.getChild(0).getType()%Type.ARRAY==Type.SET)) {
				Scope sc = n.getInstruction().getScope();
				if (sc.getUses(n.getChild(0).getText()).size()<=1)
					nodes.add(n);
			}
		}

		else {
			for (Node child : n.getChildren())
				visit(child);
		}

	}

	/**
	 * Copies the assigned value into each use, then removes the assignment; with no uses the
	 * assignment is simply dropped.
	 */
	private void visitAssign(Node n) {
		Scope sc = n.getInstruction().getScope();
		if (sc==null) System.err.println("PROBLEM ICI");
		String varname = n.getChild(0).getText();
		Node val       = n.getChild(1);

		// replace in every use of the variable
		Set<Node> uses = sc.getUses(varname);		
		if (uses!=null)
			for (Node use : uses)
				Copier.copyInto(val, use);
		
		// remove assignation
		n.getParent().removeChild(n);
	}
}
