/*
 * Copies a tree, replacing every subtree that structurally matches a key of the map with a fresh
 * copy of its value. Matched subtrees are not searched further. Other nodes are rebuilt from text,
 * form, subform, type and annotations only, and their children are visited in turn.
 */
package fenmedex.tools;

import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.NodeFactory;

import java.util.HashMap;
import java.util.Map;

public class Replacer {
	private Map <Node,Node> reps;
	
	public Replacer(Node orig, Node rep) {
		reps = new HashMap<Node,Node>();
		reps.put(orig,rep);
	}
	
	public Replacer(Map<Node,Node> reps) {
		this.reps = reps;
	}

	public Node visit(Node n) {
		for (Node orig : reps.keySet()) {
			if (Matcher.match(n,orig)) return Copier.copy(reps.get(orig));
		}
		Instruction oi = n.getInstruction();
		Instruction ni = new Instruction(oi.getText(),oi.getForm(),oi.getSubform(),oi.getType());
		ni.addAnnotations(oi.getAnnotations());
		Node nn = NodeFactory.getFactory().create(ni);
		for (Node n2 : n.getChildren()) {nn.addChild(visit(n2));}
		return nn;
	}
}
