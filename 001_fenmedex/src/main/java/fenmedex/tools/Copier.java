/*
 * Builds copies of node trees and overwrites one node with another. copy and visit recurse through
 * copyRoot, which rebuilds each node from a fresh Instruction with the same text, form, subform,
 * type and annotations. copyInto and replace rewrite a target in place through replaceRoot, which
 * also carries over scope and source. copyreplace hands its work to Replacer.
 */
package fenmedex.tools;

import fenmedex.Form;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.NodeWithSource;

import java.util.Map;

public class Copier {
	public static Node copy(Node n) {
		Copier p = new Copier();
		return p.visit(n);
	}
	
	public Node visit(Node on) {
		Node nn = copyRoot( on);
                for (Node n : on.getChildren()) {nn.addChild(visit(n));}
		return nn;
	}
        
	public static Node copyRoot(Node n) {
		Instruction oi = n.getInstruction();
		Instruction ni = new Instruction(oi.getText(),oi.getForm(),oi.getSubform(),oi.getType());
		ni.addAnnotations(oi.getAnnotations());
		Node nn = null;
		if (n instanceof NodeWithSource)
		{
			// The copy keeps the original's source; nodes without one are created without a
			// source.
			nn = NodeFactory.getFactory().create(ni,((NodeWithSource)n).getSource());
		}
		else nn = NodeFactory.getFactory().create(ni);
		return nn;
	}
	public static Node copyreplace(Node n, Node orig, Node target) {
		
		Replacer p = new Replacer(orig,target);
		return p.visit(n);
	}
	
	public static void copyInto(Node orig, Node targ) {
		replaceRoot(orig, targ);
		targ.removeAllChildren();
		for (Node n : orig.getChildren()) {targ.addChild(copy(n));}
	}
	
	private static void replaceRoot(Node orig, Node targ) {
		Instruction oi = orig.getInstruction();
		// form CONTAINER marks a container
		boolean c1 = targ.getForm()==Form.CONTAINER;
		boolean c2 = oi.getForm()==Form.CONTAINER;
		// Throws when exactly one of the two is a container, e.g. a CONTAINER target with a
		// non-container original.
		if ((c1&&!c2)||(c2&&!c1)) throw new RuntimeException("Trying to copy a container into a non container or opposite");
		Instruction ni = new Instruction(oi.getText(),oi.getForm(),oi.getSubform(),oi.getType());
		ni.addAnnotations(oi.getAnnotations());
		ni.setScope(oi.getScope());
		targ.setInstruction(ni);  
		// Source is carried over only when both nodes hold one; otherwise the target keeps what it
		// had.
		if (orig instanceof NodeWithSource&&targ instanceof NodeWithSource)
		{
			((NodeWithSource)targ).setSource(((NodeWithSource)orig).getSource());
		}
	}
        
	public static void replace(Node orig, Node targ) {
		replaceRoot(orig, targ);
                targ.removeAllChildren();
                // The loop ends only once orig has no children, so it depends on addChild taking
                // each child out of orig; children are moved, not copied.
                while (orig.getChildren().size()>0) {targ.addChild(orig.getChild(0));}
	}
	/**
	 * Unlike copyInto, skips the container check and copies neither scope nor source.
	 */
	public static void copyIntoSafe(Node orig, Node targ) {
		Instruction oi = orig.getInstruction();
		Instruction ni = new Instruction(oi.getText(),oi.getForm(),oi.getSubform(),oi.getType());
		ni.addAnnotations(oi.getAnnotations());
		targ.setInstruction(ni);  	
		targ.removeAllChildren();
		for (Node n : orig.getChildren()) {targ.addChild(copy(n));}
	}

        public static Node copyreplace(Node n, Map<Node,Node> rep) {
		Replacer p = new Replacer(rep);
		return p.visit(n);
        }
}
