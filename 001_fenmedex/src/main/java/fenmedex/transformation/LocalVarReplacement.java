package fenmedex.transformation;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.scopesAndVariables.Scope;
import fenmedex.tools.Copier;
import fenmedex.tools.Printer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Inlines local assignments: every use of the assigned name gets a copy of the value, then the
 * assignment is removed.
 */
public class LocalVarReplacement {

	private List<Node> nodes = new ArrayList<Node>();

	public LocalVarReplacement(Node n) {
		// All assignments are collected first and rewritten afterwards, so the tree is not changed
		// while it is being walked.
		visit(n);
		for (int i = 0; i < nodes.size(); i++) {
			visitAssign(nodes.get(i));
		}
	}

	private void visit(Node n) {
		if (n.getForm() != Form.ASSIGN) {
			for (Node child : n.getChildren()) {
				visit(child);
			}
			return;
		}
		if (n.getSubform() == SubForm.ASSIGNdecl) {

			// Only subform ASSIGNdecl is kept, and only if the left side's type is CSTRTMPL or has a remainder
			// other than INTVAR mod ARRAY. For example types INTVAR and INTVARARRAY are skipped.
			if (n.getChild(0).getType() % Type.ARRAY != Type.INTVAR
					|| n.getChild(0).getType() == Type.CSTRTMPL) {
				nodes.add(n);
			}
		} else {
			// ASSIGN nodes are never descended into, so assignments nested inside them are not
			// collected.
			nodes.remove(n);
		}
	}

	private void visitAssign(Node n) {
		Scope sc = (n.getInstruction().getScope());
		if (sc == null)
			System.err.println("PROBLEM ICI");

		String varname = n.getChild(0).getText();
		Node val = n.getChild(1);
		Set<Node> uses = sc.getUses(varname);

		if (uses != null) {
			for (Node use : uses) {

				// For a type CSTRTMPL definition, each use's parent holds the actual arguments in child
				// 1. Formal i maps to argument i, and the value is copied with the formals
				// substituted.
				if (n.getChild(0).getType() == Type.CSTRTMPL) {
					Map<Node, Node> rep = new HashMap<Node, Node>();

					use = use.getParent();
					if (n.getChild(0).getChild(0).getNChildren() != use
							.getChild(1).getNChildren()) {
						System.out.println("def:"
								+ Printer.toString(n.getChild(0)));
						System.out.println("use:"
								+ Printer.toString(use));

					}
					for (int i = 0; i < n.getChild(0).getChild(0).getChildren()
							.size(); i++) {
						rep.put(n.getChild(0).getChild(0).getChild(i), use
								.getChild(1).getChild(i));

					}
					use.getParent().replaceChild(copyReplaceArgs(val, rep), use);

				} else {
					Copier.copyInto(val, use);
				}
			}
		}

		// The assignment is removed even when it has no uses.
		n.getParent().removeChild(n);
	}

	/**
	 * Deep copy of n. An ID node whose declaration is a key in argmap is replaced by a copy of
	 * the mapped argument, and its own children are dropped.
	 */
	private Node copyReplaceArgs(Node n, Map<Node, Node> argmap) {
		Node res = null;
		if (n.getForm() != Form.ID) {
			res = Copier.copyRoot(n);
			for (Node child : n.getChildren()) {
				res.addChild(copyReplaceArgs(child, argmap));
			}
			return res;
		} else {
			Node decl = ((n).resolveID());
			if (!argmap.containsKey(decl)) {
				res = (Copier.copyRoot(n));
				for (Node child : n.getChildren()) {
					res.addChild(copyReplaceArgs(child, argmap));
				}
				return res;
			} else {
				return Copier.copy(argmap.get(decl));
			}
		}
	}

}
