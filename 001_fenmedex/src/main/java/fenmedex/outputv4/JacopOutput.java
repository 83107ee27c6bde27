/*
 * Turns constraint trees into JaCoP code with the ToJacop template group and reuses the Comet
 * output for everything it does not override. Propagators that declare local variables are
 * reported on standard output and replaced by the "tocome" template. Foralls, array declarations
 * and fresh variables use a simpler template when the range is given by array indices or starts at
 * literal 0. Set-typed extended operators are forced to non-infix form.
 */
package fenmedex.outputv4;

import fenmedex.Constraints;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.tools.Helper;
import fenmedex.tools.Matcher;

import org.stringtemplate.v4.ST;

public class JacopOutput extends CometOutput {


	public JacopOutput(){
		super("outputv4/ToJacop.stg");
	}
	
	public JacopOutput(boolean idempot){ super("outputv4/ToJacop.stg", idempot);
	}

	
	@Override
	protected ST visitCSTR(Node n) {
		return super.visitCSTR(n);
	}

	
	@Override
	protected ST visitPropag(Node n) {
		if (hasLocalVariables(n)){
			System.out.println(Constraints.getPropagatorName(n)+" introduces local variables. It cannot be compiled yet to JaCoP.");
			return templates.getInstanceOf("tocome");
		}
		return super.visitPropag(n);
	}
	

	
	/**
	 * Returns true at the first parameter whose subform is DECL, and false for a propagator with
	 * no parameters.
	 */
	private boolean hasLocalVariables(Node n) {
		for (Node param : n.getChild(0).getChildren()){
			if (param.getSubform() == SubForm.DECL) return true;
		}
		return false;
	}


	@Override
	protected ST visitForall(Node n){
		// TODO parse the instruction, checks its type, desugar partition
		// range over the indices of an array
		if (n.getChild(1).getSubform() == SubForm.RANGE){
			ST st = templates.getInstanceOf("simpleForall");
			st.add("id", visit(n.getChild(0)));
			// No start is set here; for an array rendered as x, the stop text is "x.length-1", the
			// last valid index.
			st.add("stop",visit(n.getChild(1).getChild(0)).render()+".length-1");
			st.add("fenmedex", visit(n.getChild(2)));
			st.add("reverse", n.getInstruction().hasAnnotation("reverse"));
			return st;
		}
		// explicit integer range
		if (n.getChild(1).getSubform() == SubForm.LBUB){
			ST st = templates.getInstanceOf("simpleForall");
			st.add("id", visit(n.getChild(0)));
			st.add("start", visit(n.getChild(1).getChild(0)));
			st.add("stop", visit(n.getChild(1).getChild(1)));
			st.add("fenmedex", visit(n.getChild(2)));
			st.add("reverse", n.getInstruction().hasAnnotation("reverse"));
			return st;
		}
		ST st = templates.getInstanceOf("forall");
		st.add("id", visit(n.getChild(0)));
		st.add("set", visit(n.getChild(1)));
		st.add("fenmedex", visit(n.getChild(2)));
		st.add("reverse", n.getInstruction().hasAnnotation("reverse"));
		return st;
	}


	
	
	/**
	 * A range starting at literal 0 needs only its upper index; the array node type minus ARRAY
	 * gives the element type name.
	 */
	@Override
	protected ST visitArrayDecl(Node n){
		ST st = null;
		if (n.getChild(0).getSubform() == SubForm.LBUB
				&& Matcher.match(NodeFactory.getFactory().create("0"), n.getChild(0).getChild(0))){
			st = templates.getInstanceOf("simpleArrayDecl");
			st.add("maxid", visit(n.getChild(0).getChild(1)));
			st.add("type", Helper.getTypeName(n.getType()-Type.ARRAY));
		}
		else{
			st = templates.getInstanceOf("arraydecl");
			Instruction instr = n.getInstruction();
			st.add("rng",visit(n.getChild(0)));
			st.add("type", Helper.getTypeName(instr.getType()-Type.ARRAY));
		}
		return st;
	}
	
	@Override
	protected ST visitExtop(Node n) {
		ST st = super.visitExtop(n);
		if (n.getType() == Type.SET && st.getAttributes() != null && st.getAttributes().containsKey("infix")) {
			// ST.add appends to an existing attribute, so the old value is removed first to leave
			// infix holding only false.
			st.remove("infix");
			st.add("infix", false);
		}
		return st;
	}	
	

	@Override
	protected ST visitFreshVar(Node n) {
		ST st = super.visitFreshVar(n);
		// The child count check guards getChild(1); as with array declarations, a 0..n range is
		// replaced by maxid n.
		if (n.getNChildren() >= 2 && n.getChild(1).getSubform() == SubForm.LBUB
			&& Matcher.match(NodeFactory.getFactory().create("0"), n.getChild(1).getChild(0)))			{
			st.remove("range");
			st.add("maxid", visit(n.getChild(1).getChild(1)));
		}
		return st;
	}

}
