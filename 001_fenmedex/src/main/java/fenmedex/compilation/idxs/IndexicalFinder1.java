package fenmedex.compilation.idxs;

import fenmedex.Actor;
import fenmedex.Form;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.Visitor;
import fenmedex.tools.Helper;
import fenmedex.tools.Printer;

/**
 * This class collects the various elements of an fenmedex:
 *  - parts (intervals)
 *  - output variable (not using DECLARE, not ARRAYDOMAIN)
 *  - input variables (using DECLARE, not ARRAYDOMAIN)
 * 
 * TODO: probably not needed to store this in different objects...
 * 
 */

public class IndexicalFinder1 implements Actor {
	
	/**
	 * Stores the fenmedex.
	 */
	private Fenmedex index;
	/**
	 * Index of the indicator (basically, the indexical).
	 */
	private int idx;

	/**
	 * Visits recursively the node tree and
	 * collects fenmedex.
	 * 
	 * @param p the AST that is the indexical
	 * @param idx index of the indexical to compile
	 * @param index the fenmedex compiled so far
	 */
	public IndexicalFinder1(Node p, int idx, Fenmedex index) {
		this.idx = idx;
		this.index = index;

		Visitor v = new Visitor(this);
		v.visit(p);
	}


	// collects all components
	
	public void before(Node n) {
		
		// Every visited form ID node must resolve to a declaration, because decl is used without a
		// null check.
		if (n.getForm() == Form.ID) {

			// try to locate the declaration of n
			Node decl = n.resolveID();

			Node myn = null;
			
			// plain variable
			if (decl.getType() == Type.INTVAR) {
				myn = n;
			}
			// variable bound to array element
			if (decl.getType() == Type.INTVARARRAY) {
				// check type of indexical
				Instruction parent = n.getParent().getInstruction();
				// The parent's subform decides what counts. Subform ARRAYACCESS records the parent node, ASSIGNdecl
				// the identifier itself, and the listed subforms nothing. Any other subform prints
				// the enclosing form CSTR ancestor and aborts with a RuntimeException.
				switch (parent.getSubform()) {
				case SubForm.RANGE:
				case SubForm.FIRST:
				case SubForm.LAST:
				case SubForm.LENGTH:
					// ignored
					break;
				case SubForm.ARRAYACCESS:
					myn = parent.getNode();
					break;
				case SubForm.ASSIGNdecl:
					myn = n;
					break;
				default:
					System.out.println(Printer.toString(n.getAncestorByForm(Form.CSTR)));
					throw new RuntimeException(
							"subform not recognized for the parent of an int var array: " + 
							Helper.getSubFormName(parent.getSubform()) + "/" + 
							Helper.getFormName(parent.getForm()));
				}
			}

			if (myn != null) {

				// ignore occurrences whose parent is an indexical
				// or has subform BOUND
				if (myn.getParent().getForm() == Form.IDX ||
						myn.getParent().getSubform() == SubForm.BOUND) {
					;
				} else {
					// ident declared with DECLARE
					if (decl.getParent().getForm() == Form.PARAMS) {
						if (myn.getParent().getForm() != Form.PARAMS) {
							index.addInputVar(myn, idx);
						}
					// ident bound in other instructions
					} else {
						Node parent = decl.getParent();
						switch (parent.getForm()) {
						case Form.ASSIGN:
							// addPart starts a new IndexicalFinder1 on the part. This ends because
							// addPart returns early for parts already recorded.
							index.addPart(parent, idx);
							break;
						case Form.FORALL:
							index.addPartForall(parent, idx);
							break;
						}

					}
				}
			}
		} else 	if (n.getSubform() == SubForm.FRESHVAR) {
			// the variable of the enclosing binding is an input variable
			Node decl = n.getAncestorByForm(Form.ASSIGN);
			Node var = decl.getChild(0);
			index.addInputVar(var, idx);
		}
	}

	public void between(Node n) {
		// before and after suffices here
	}
	
	public void after(Node n) {

	}
}
