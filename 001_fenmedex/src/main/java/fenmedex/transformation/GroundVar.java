/*
 * Grounds a named variable: visit dispatches on form, renaming matching IDs to val plus the name
 * and retyping them to targetType, while subclasses handle UNOP and IDX nodes; a CSTR body is
 * visited only if a parameter matches.
 */
package fenmedex.transformation;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;

public abstract class GroundVar {
	
	protected String varname;
	protected String valname;
	protected int targetType;

	
	public GroundVar(Node n, String var, int type) {
		varname = var;
		valname = "val"+varname;
		targetType = type;
		visit(n);
		}
	
	protected void visit(Node n) {
		switch (n.getForm()) {
			case Form.CONTAINER: 
			case Form.CSTRS:
			case Form.INSTRS:
			case Form.PROPAG:
				for (Node n2 : n.getChildren())
					visit(n2);
				return;
			case Form.UNOP:
				visitUnop(n);
				return;
			case Form.IDX:
				visitIdx(n);
				return;
			case Form.CSTR:
				visitCstr(n);
				return;
			case Form.ID:
				visitID(n);
				return;
			default:
				for (Node n2 : n.getChildren())
					visit(n2);
				if (n.getSubform() == SubForm.ARRAYACCESS)
					n.getInstruction().setType(n.getChild(0).getType()-Type.ARRAY);
				return;
			}
		}
	
	
	private boolean visitID(Node p) {
		boolean found = false;
		if (p.getText().equals(varname)) {
			p.getInstruction().setText(valname);
			if (p.getType() % Type.ARRAY == Type.INTVAR) {
				// Keeps the hundreds part of the type and replaces the rest, e.g. INTVARARRAY becomes BOOLARRAY
				// when targetType is 4.
				p.getInstruction().setType(targetType+(Type.ARRAY*(p.getType()/Type.ARRAY)));
				found = true;
				}
			}
		return found;
		}
	
	protected abstract void visitUnop(Node n);
	protected abstract void visitIdx(Node n);

	private void visitCstr(Node n) {
		Node params = n.getChild(0);
		boolean found = false;
		for (Node p : params.getChildren())
			found = found || visitID(p);
		if (found) 
			for (Node n2 : n.getChildren())
				if (n2 != params)
					visit(n2);
		return;
	}
	

	
}
