/*
 * Rewrites a tree wherever a unary or index operation applies to the identifier named varName, or
 * to an element access on an array of that name, and passes Type.INT to the base constructor.
 * Children are visited first, so nested uses are rewritten before their enclosing node. A matching
 * unary node becomes the literal true, is replaced by its operand, or is turned into an empty-set
 * literal. A matching two-child index node is replaced by an "if" node whose test depends on the
 * subform and whose body is an INSTRS holding "fail".
 */
package fenmedex.transformation;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.VisitException;

public class GroundVarToInt extends GroundVar {
	public GroundVarToInt(Node n, String varName) {
		super(n, varName, Type.INT);
	}

	protected void visitUnop(Node n) {
		Node operand = n.getChild(0);
		// The operand is classified before visit runs on it, so the decision rests on the child as
		// it stood before its subtree was processed.
		boolean isvar = operand.getForm() == Form.ID
				&& operand.getText().equals(varname);
		boolean isvararray = operand.getSubform() == SubForm.ARRAYACCESS
				&& operand.getChild(0).getText().equals(varname);

		visit(n.getChild(0));
		if (isvar || isvararray) {
			switch (n.getSubform()) {
			case SubForm.BOUND: // NOT
				n.getParent().replaceChild(
						NodeFactory.getFactory().create("true"), n);
				break;
			case SubForm.VAL: // -
			case SubForm.MIN: // +
			case SubForm.MAX:
				// The operator node is dropped and its operand takes its place in the parent.
				n.getParent().replaceChild(n.getChild(0), n);
				break;
			case SubForm.DOM: // EMPTY
				// EMPTY does not replace the node: this node is turned in place into an empty-set
				// literal of form EXTOP, subform SETEXTENSION.
				n.getInstruction().setText("{}");
				n.getInstruction().setForm(Form.EXTOP);
				n.getInstruction().setSubform(SubForm.SETEXTENSION);
				break;
			// Other subforms leave a matching node unchanged.
			default:
				break;
			}
		}
	}

	protected void visitIdx(Node n) {
		// Nodes with subform IDXpost, and nodes without exactly two children, are only traversed and
		// are never rewritten.
		if (n.getChildren().size() != 2 || n.getSubform() == SubForm.IDXpost) {
			for (Node child : n.getChildren()) {
				visit(child);
			}
			return;
		}
		Node operand = n.getChild(0);
		boolean isvar = operand.getForm() == Form.ID
				&& operand.getText().equals(varname);
		boolean isvararray = operand.getSubform() == SubForm.ARRAYACCESS
				&& operand.getChild(0).getText().equals(varname);

		visit(n.getChild(0));
		visit(n.getChild(1));
		if (isvar || isvararray) {
			// The replacement has the shape if(test){fail}, with the test chosen by the index
			// subform.
			Node cond = NodeFactory.getFactory().create("if");
			Node test = null;
			Node test1 = null;
			switch (n.getSubform()) {
			case SubForm.IDXlb: // lt
				test = NodeFactory.getFactory().create("<");
				break;
			case SubForm.IDXub:// gt
				test = NodeFactory.getFactory().create(">");
				break;
			case SubForm.IDXpos: // notinset
				test = NodeFactory.getFactory().create("not");
				test1 = NodeFactory.getFactory().create("inset");
				test.addChild(test1);
				break;
			case SubForm.IDXneg: // inset
				test = NodeFactory.getFactory().create("inset");
				break;
			case SubForm.IDXassign: // diff
				test = NodeFactory.getFactory().create("!=");
				break;
			case SubForm.IDXremove: // equal
				test = NodeFactory.getFactory().create("==");
				break;
			default:
				// Any other subform ends the visit with an exception.
				throw new VisitException(n);
			}
			// Operands go into the inner inset when one exists, so the not node keeps inset as its
			// only child; otherwise they go straight into test.
			test1 = test1 == null ? test : test1;
			test1.addChild(n.getChild(0));
			test1.addChild(n.getChild(0));
			cond.addChild(test);
			Node instrs = NodeFactory.getFactory().create("INSTRS");
			instrs.addChild(NodeFactory.getFactory().create("fail"));
			cond.addChild(instrs);
			n.getParent().replaceChild(cond, n);
		}
	}
}
