package fenmedex.transformation;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.VisitException;

public class GroundVarToBool extends GroundVar {

	public GroundVarToBool(Node n, String var) {
		super(n, var, Type.BOOL);
		}

	
	protected void visitUnop(Node n) {
		//Bool[i] aux branches then/else !
		Node var = n.getChild(0);
		// Both flags are read before visit renames the operand to valname, because after that its
		// text no longer equals varname.
		boolean isvar = var.getForm() == Form.ID && var.getText().equals(varname);
		boolean isvararray = var.getSubform() == SubForm.ARRAYACCESS && var.getChild(0).getText().equals(varname);
		visit(n.getChild(0));
		if (isvar || isvararray) {
			Node b2i = NodeFactory.getFactory().create("b2i");
			// Subform BOUND becomes true. Subforms MIN, MAX and VAL wrap the operand in b2i. Subform DOM
			// is turned in place into a {} node holding b2i of the operand. Other subforms are
			// left as they are.
			switch (n.getSubform()) {
				case SubForm.BOUND:
					n.getParent().replaceChild(NodeFactory.getFactory().create("true"), n);
					break;
				default:
					break;
				case SubForm.MIN:
				case SubForm.MAX:
				case SubForm.VAL:
					b2i.addChild(n.getChild(0));
					n.getParent().replaceChild(b2i, n);
					break;
				case SubForm.DOM:
					n.getInstruction().setText("{}");
					n.getInstruction().setForm(Form.EXTOP);
					n.getInstruction().setSubform(SubForm.SETEXTENSION);
					b2i.addChild(n.getChild(0));
					n.addChild(b2i);
					break;
				}
			}
		}

	protected void visitIdx(Node n) {
		// Any child count other than two, or subform IDXpost, is only traversed.
		if (n.getChildren().size() != 2 || n.getSubform() == SubForm.IDXpost) {
			for (Node n2 : n.getChildren())
				visit(n2);
			return;
			}
		Node var = n.getChild(0);
		boolean isvar = var.getForm() == Form.ID && var.getText().equals(varname);
		boolean isvararray = var.getSubform() == SubForm.ARRAYACCESS && var.getChild(0).getText().equals(varname);
		// The flags above must be computed before these visits rename the operand.
		visit(n.getChild(0));
		visit(n.getChild(1));
		if (isvar || isvararray) {
			//need to generate an if
			Node cond = NodeFactory.getFactory().create("if");
			Node test1 = null;
			Node test = null;
			// Each test is the opposite of the subform: IDXneg gives inset, IDXpos not inset, IDXub >, IDXlb <,
			// IDXassign != and IDXremove ==. When the test holds, the if branch fails.
			switch (n.getSubform()) {
				case SubForm.IDXneg: 
					test = NodeFactory.getFactory().create("inset");
					break;
				case SubForm.IDXpos: 
					test = NodeFactory.getFactory().create("not");
					test1 = NodeFactory.getFactory().create("inset");
					test.addChild(test1);
					break;
				case SubForm.IDXub: 
					test = NodeFactory.getFactory().create(">");
					break;
				case SubForm.IDXlb: 
					test = NodeFactory.getFactory().create("<");
					break;
				case SubForm.IDXassign: 
					test = NodeFactory.getFactory().create("!=");
					break;
				case SubForm.IDXremove:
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
