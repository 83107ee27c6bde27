package fenmedex.transformation;

import fenmedex.Node;

import java.util.HashSet;
import java.util.Set;

public class CstrTmplRemover {

	public CstrTmplRemover(Node n) {
		Set<Node> ns = new HashSet<Node>();
		visit(n, ns);
		for (Node n2 : ns)
			n2.getParent().removeChild(n2);
		}
	
	private void visit(Node n, Set<Node> ns) {
		if (n.getSubform() == 51 && n.getChild(0).getType() == 6) {
			ns.add(n);
			return;
			}
		else if (n.getForm() == 21) {
			Node i = n.resolveID();
			if (i == null)
				return;
			// A reference to a marked template unmarks it and visits that template's body, so
			// templates used through others are also kept.
			if (i.getType() == 6 && i.getParent().getSubform() == 51) {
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
