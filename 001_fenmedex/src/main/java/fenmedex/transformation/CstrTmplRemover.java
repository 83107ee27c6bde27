/*
 * Removes constraint-template declarations: visit gathers every ASSIGNdecl node whose first child
 * is typed CSTRTMPL, drops from that set any declaration an ID resolves to (then visiting that
 * template's body), and the constructor detaches what remains.
 */
package fenmedex.transformation;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;

import java.util.HashSet;
import java.util.Set;

public class CstrTmplRemover {

	public CstrTmplRemover(Node n) {
		Set<Node> ns = new HashSet<Node>();
		visit(n, ns);
		// Removal waits until the whole traversal ends, so the tree is not changed while visit
		// walks it.
		for (Node n2 : ns)
			n2.getParent().removeChild(n2);
		}
	
	private void visit(Node n, Set<Node> ns) {
		if (n.getSubform() == SubForm.ASSIGNdecl && n.getChild(0).getType() == Type.CSTRTMPL) {
			ns.add(n);
			return;
			}
		else if (n.getForm() == Form.ID) {
			Node i = n.resolveID();
			if (i == null)
				return;
			if (i.getType() == Type.CSTRTMPL && i.getParent().getSubform() == SubForm.ASSIGNdecl) {
				ns.remove(i.getParent());
				for (Node n2 : i.getParent().getChild(1).getChildren())
					visit(n2, ns);
				}
			return;
			}
		else for (Node n2 : n.getChildren())
			visit(n2, ns);
		return;
		}
}
