package fenmedex.transformation;

import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.VisitException;

/**
 * Rewrites unary and two-operand comparison nodes whose operand is the variable named varName, or
 * an indexed element of it, as if that variable were grounded.
 */
public class GroundVarToInt extends GroundVar {
	public GroundVarToInt(Node n, String varName) {
		super(n, varName, 1);
	}

	protected void visitUnop(Node n) {
		Node operand = n.getChild(0);
		// Both operand tests run before the child is visited, because visiting may rewrite or
		// replace the operand node.
		boolean isvar = operand.getForm() == 21
				&& operand.getText().equals(varname);
		boolean isvararray = operand.getSubform() == 32
				&& operand.getChild(0).getText().equals(varname);

		visit(n.getChild(0));
		if (isvar || isvararray) {
			switch (n.getSubform()) {
			case 1: // NOT
				n.getParent().replaceChild(
						NodeFactory.getFactory().create("true"), n);
				break;
			case 28: // -
			case 24: // +
			case 25:
				n.getParent().replaceChild(n.getChild(0), n);
				break;
			case 27: // EMPTY
				// EMPTY does not replace the node: this node is turned in place into an empty-set
				// literal of form 24, subform 67.
				n.getInstruction().setText("{}");
				n.getInstruction().setForm(24);
				n.getInstruction().setSubform(67);
				break;
			default:
				break;
			}
		}
	}

	protected void visitIdx(Node n) {
		// Nodes with subform 57, and nodes without exactly two children, are only traversed and
		// are never rewritten.
		if (n.getChildren().size() != 2 || n.getSubform() == 57) {
			for (Node child : n.getChildren()) {
				visit(child);
			}
			return;
		}
		Node operand = n.getChild(0);
		boolean isvar = operand.getForm() == 21
				&& operand.getText().equals(varname);
		boolean isvararray = operand.getSubform() == 32
				&& operand.getChild(0).getText().equals(varname);

		visit(n.getChild(0));
		visit(n.getChild(1));
		if (isvar || isvararray) {
			// A comparison on the variable becomes "if (test) fail"; any comparison subform not
			// listed throws VisitException.
			Node cond = NodeFactory.getFactory().create("if");
			Node test = null;
			Node test1 = null;
			switch (n.getSubform()) {
			case 36: // lt
				test = NodeFactory.getFactory().create("<");
				break;
			case 35:// gt
				test = NodeFactory.getFactory().create(">");
				break;
			case 33: // notinset
				test = NodeFactory.getFactory().create("not");
				// For notinset the operands go under the inner inset node, and "not" wraps it.
				test1 = NodeFactory.getFactory().create("inset");
				test.addChild(test1);
				break;
			case 34: // inset
				test = NodeFactory.getFactory().create("inset");
				break;
			case 49: // diff
				test = NodeFactory.getFactory().create("!=");
				break;
			case 50: // equal
				test = NodeFactory.getFactory().create("==");
				break;
			default:
				throw new VisitException(n);
			}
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
