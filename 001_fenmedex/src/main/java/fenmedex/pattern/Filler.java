package fenmedex.pattern;

import fenmedex.Actor;
import fenmedex.Node;
import fenmedex.Visitor;
import fenmedex.tools.Printer;

/**
 * Visitor actor that gives a form to nodes still at form -1, based on their subform and their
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

		// Only subforms 3, 4, 14, 15, 24 and 25 get a form here. Any other node still at form -1
		// makes check throw.
		if (n.getForm() == -1) {
			switch(n.getSubform()) {
			case 3:
			case 4:
			case 14:
			case 15:
				// Three children typed 1 then 3 give form 23; any other shape gives 24.
				if (n.getChildren().size() == 3 &&
						n.getChild(0).getType() == 1 &&
						n.getChild(1).getType() == 3) // E.g. Exp[1,d,e]
					n.getInstruction().setForm(23);
				else
					n.getInstruction().setForm(24);
				break;
			case 24:
			case 25:
				// One child of type 3, 2 or -1 gives form 22. Three children typed 1, 3, 1 give
				// 23. Anything else gives 24.
				int t = n.getChild(0).getType();
				if (n.getChildren().size() == 1 && (t == 3 || t == 2 || t == -1)) {
					n.getInstruction().setForm(22);
				} else if (n.getChildren().size() == 3 && t == 1 && n.getChild(1).getType() == 3 
						&& n.getChild(2).getType() == 1) { // E.g. NoReducee(3,b,2)
					n.getInstruction().setForm(23);
				} else {
					n.getInstruction().setForm(24);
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
		if (n.getForm() == -1) throw new RuntimeException("I have a unknown form : "+ Printer.toString(n));
		if (n.getSubform() == -1) throw new RuntimeException("I have a unknown subform : "+ Printer.toString(n));
		if (n.getType() == -1) throw new RuntimeException("I have a unknown type : "+ Printer.toString(n));
	}

	// container variables, "Rep"-like containers and untyped pattern variables
	public boolean isJoker(Node n) {		
		return n.getForm() == -3 || n.getForm() == -4 
				|| (n.getForm() == -1 && n.getSubform() == -1 && n.getType() == -1);
	}

	@Override
	public void between(Node n) {}

}
