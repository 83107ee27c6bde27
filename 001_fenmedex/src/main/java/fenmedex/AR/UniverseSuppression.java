package fenmedex.AR;

import fenmedex.Actor;
import fenmedex.Form;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.Visitor;

import java.util.ArrayList;
import java.util.List;

public class UniverseSuppression implements Actor {
	private List<Node> nodes;
	
	/**
	 * Matching nodes are collected during the visit and rewritten afterwards, so the tree is not
	 * changed while it is being walked.
	 */
	public UniverseSuppression(Node n) {
		nodes = new ArrayList<Node>();
		Visitor v = new Visitor(this);
		v.visit(n);
		
		for (Node n2 : nodes)
			modify(n2);
	}
	
	@Override
	public void before(Node n) {
		Instruction instr = n.getInstruction();
		if (instr.getForm() == Form.VAL && instr.getSubform() == SubForm.UNIVERSE)
			nodes.add(n);
	}

	@Override
	public void between(Node n) {
	}

	@Override
	public void after(Node n) {
	}
	
	/**
	 * Only two shapes are handled. If n is the second child of a subform SETMINUS parent, that parent
	 * becomes an empty set. If n is its first child and the parent is the second child of a
	 * subform SUBSETEQ node, that node's first child X becomes inter(X, Y). Anything else throws.
	 */
	public void modify(Node n) {
		boolean found = false;
		
		Node par = n.getParent();
		if (par.getSubform() == SubForm.SETMINUS) {
			if (n == par.getChild(1)) {
				Node ins = par.getParent();
				Node rep = new Node("emptyset",Form.VAL,SubForm.EMPTYSET,Type.SET);
				ins.replaceChild(rep, par);
				found = true;
			}
			else {
				Node Y = par.getChild(1);
				
				Node parpar = par.getParent();
				if (parpar.getSubform() == SubForm.SUBSETEQ && par == parpar.getChild(1)) {
					Node X = parpar.getChild(0);
					
					Node rep = new Node("inter", Form.EXTOP, SubForm.INTER, Type.SET);
					Node es = new Node("emptyset",Form.VAL,SubForm.EMPTYSET,Type.SET);
					
					// X has to leave parpar before it is added under rep.
					parpar.replaceChild(rep, X);
					parpar.replaceChild(es, par);
					
					rep.addChild(X);
					rep.addChild(Y);
					
					found = true;
				}
			}
		}
			
		if (!found)
			throw new RuntimeException("Case for the suppression of Universe not recognized");
	}
}
