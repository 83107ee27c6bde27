package fenmedex.pattern;

import fenmedex.Actor;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.Visitor;
import fenmedex.tools.Printer;

/**
 * Visitor actor that gives a form to nodes still at form UNKNOWN, based on their subform and their
 * children's types. It then requires form, subform and type to all be known.
 */
public class Filler implements Actor {

	public static void fill(Node root) {
		Visitor v = new Visitor(new Filler());
		v.visit(root);		
	}

	@Override
	public void before(Node n) {
		// Jokers are skipped here and in after, because their -1 fields would make check throw.
		if (isJoker(n)) return;

		n.getForm();
		n.getSubform();
		n.getType();
	}

	@Override
	public void after(Node n) {
		if (isJoker(n)) return;

		// Only subforms UNION, INTER, OR, AND, MIN and MAX get a form here. Any other node still at form UNKNOWN
		// makes check throw.
		if (n.getForm() == Form.UNKNOWN) {
			switch(n.getSubform()) {
			case SubForm.UNION:
			case SubForm.INTER:
			case SubForm.OR:
			case SubForm.AND:
				// Three children typed INT then SET give form NARYOP; any other shape gives EXTOP.
				if (n.getChildren().size() == 3 &&
						n.getChild(0).getType() == Type.INT &&
						n.getChild(1).getType() == Type.SET) // E.g. Exp[1,d,e]
					n.getInstruction().setForm(Form.NARYOP);
				else
					n.getInstruction().setForm(Form.EXTOP);
				break;
			case SubForm.MIN:
			case SubForm.MAX:
				// One child of type SET, INTVAR or UNKNOWN gives form UNOP. Three children typed INT, SET, INT give
				// NARYOP. Anything else gives EXTOP.
				int t = n.getChild(0).getType();
				if (n.getChildren().size() == 1 && (t == Type.SET || t == Type.INTVAR || t == Type.UNKNOWN)) {
					n.getInstruction().setForm(Form.UNOP);
				} else if (n.getChildren().size() == 3 && t == Type.INT && n.getChild(1).getType() == Type.SET 
						&& n.getChild(2).getType() == Type.INT) { // E.g. NoReducee(3,b,2)
					n.getInstruction().setForm(Form.NARYOP);
				} else {
					n.getInstruction().setForm(Form.EXTOP);
				}
				break;
			}
		}
		n.getSubform();
		n.getType();
		
		// Runs after the form is chosen, so a node still unresolved is reported with its printed
		// text.
		check(n);
	}
	
	public void check(Node n) {
		if (n.getForm() == Form.UNKNOWN) throw new RuntimeException("I have a unknown form : "+ Printer.toString(n));
		if (n.getSubform() == SubForm.UNKNOWN) throw new RuntimeException("I have a unknown subform : "+ Printer.toString(n));
		if (n.getType() == Type.UNKNOWN) throw new RuntimeException("I have a unknown type : "+ Printer.toString(n));
	}

	// container variables, "Rep"-like containers and untyped pattern variables
	public boolean isJoker(Node n) {		
		return n.getForm() == Form.CONTAINER || n.getForm() == Form.INTERNALFUNC 
				|| (n.getForm() == Form.UNKNOWN && n.getSubform() == SubForm.UNKNOWN && n.getType() == Type.UNKNOWN);
	}

	@Override
	public void between(Node n) {}

}
