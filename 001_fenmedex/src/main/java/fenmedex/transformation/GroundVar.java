package fenmedex.transformation;

import fenmedex.Node;

public abstract class GroundVar {
	
	protected String varname;
	protected String valname;
	protected int targetType;

	
	public GroundVar(Node n, String var, int type) {
		varname = var;
		// A matching identifier x is renamed valx.
		valname = "val"+varname;
		targetType = type;
		visit(n);
		}
	
	protected void visit(Node n) {
		switch (n.getForm()) {
			case -3: 
			case 0:
			case 2:
			case 54:
				for (Node n2 : n.getChildren())
					visit(n2);
				return;
			case 22:
				visitUnop(n);
				return;
			case 6:
				visitIdx(n);
				return;
			case 1:
				visitCstr(n);
				return;
			case 21:
				visitID(n);
				return;
			default:
				for (Node n2 : n.getChildren())
					visit(n2);
				if (n.getSubform() == 32)
					n.getInstruction().setType(n.getChild(0).getType()-100);
				return;
			}
		}
	
	
	private boolean visitID(Node p) {
		boolean found = false;
		if (p.getText().equals(varname)) {
			p.getInstruction().setText(valname);
			if (p.getType() % 100 == 2) {
				// Keeps the hundreds part of the type and replaces the rest, e.g. 102 becomes 104
				// when targetType is 4.
				p.getInstruction().setType(targetType+(100*(p.getType()/100)));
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
