package fenmedex.transformation;

import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.VisitException;

public class GroundVarToBool extends GroundVar {

	public GroundVarToBool(Node n, String var) {
		super(n, var, 4);
		}

	
	protected void visitUnop(Node n) {
		//Bool[i] aux branches then/else !
		Node var = n.getChild(0);
		// Both flags are read before visit renames the operand to valname, because after that its
		// text no longer equals varname.
		boolean isvar = var.getForm() == 21 && var.getText().equals(varname);
		boolean isvararray = var.getSubform() == 32 && var.getChild(0).getText().equals(varname);
		visit(n.getChild(0));
		if (isvar || isvararray) {
			Node b2i = NodeFactory.getFactory().create("b2i");
			// Subform 1 becomes true. Subforms 24, 25 and 28 wrap the operand in b2i. Subform 27
			// is turned in place into a {} node holding b2i of the operand. Other subforms are
			// left as they are.
			switch (n.getSubform()) {
				case 1:
					n.getParent().replaceChild(NodeFactory.getFactory().create("true"), n);
					break;
				default:
					break;
				case 24:
				case 25:
				case 28:
					b2i.addChild(n.getChild(0));
					n.getParent().replaceChild(b2i, n);
					break;
				case 27:
					n.getInstruction().setText("{}");
					n.getInstruction().setForm(24);
					n.getInstruction().setSubform(67);
					b2i.addChild(n.getChild(0));
					n.addChild(b2i);
					break;
				}
			}
		}

	protected void visitIdx(Node n) {
		// Any child count other than two, or subform 57, is only traversed.
		if (n.getChildren().size() != 2 || n.getSubform() == 57) {
			for (Node n2 : n.getChildren())
				visit(n2);
			return;
			}
		Node var = n.getChild(0);
		boolean isvar = var.getForm() == 21 && var.getText().equals(varname);
		boolean isvararray = var.getSubform() == 32 && var.getChild(0).getText().equals(varname);
		// The flags above must be computed before these visits rename the operand.
		visit(n.getChild(0));
		visit(n.getChild(1));
		if (isvar || isvararray) {
			//need to generate an if
			Node cond = NodeFactory.getFactory().create("if");
			Node test1 = null;
			Node test = null;
			// Each test is the opposite of the subform: 34 gives inset, 33 not inset, 35 >, 36 <,
			// 49 != and 50 ==. When the test holds, the if branch fails.
			switch (n.getSubform()) {
				case 34: 
					test = NodeFactory.getFactory().create("inset");
					break;
				case 33: 
					test = NodeFactory.getFactory().create("not");
					test1 = NodeFactory.getFactory().create("inset");
					test.addChild(test1);
					break;
				case 35: 
					test = NodeFactory.getFactory().create(">");
					break;
				case 36: 
					test = NodeFactory.getFactory().create("<");
					break;
				case 49: 
					test = NodeFactory.getFactory().create("!=");
					break;
				case 50:
					test = NodeFactory.getFactory().create("==");
					break;
				default:
					throw new VisitException(n);
				}
			if (test1 == null)
				test1 = test;
			Node b2i = NodeFactory.getFactory().create("b2i"); 
			b2i.addChild(n.getChild(0));
			test1.addChild(b2i);
			test1.addChild(n.getChild(0));
			cond.addChild(test);
			Node instrs = NodeFactory.getFactory().create("INSTRS");
			instrs.addChild(NodeFactory.getFactory().create("fail"));
			cond.addChild(instrs);
			n.getParent().replaceChild(cond, n);
			}
		}
}
