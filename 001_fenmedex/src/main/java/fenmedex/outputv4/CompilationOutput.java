package fenmedex.outputv4;

import fenmedex.Constraints;
import fenmedex.Node;
import fenmedex.Type;

import org.stringtemplate.v4.ST;

/**
 * Add some naming conventions in operator usage, along 
 * with a more specific handling of constraint-programming
 * specific notions. In particular, implements idempotency.
 */

public class CompilationOutput extends GeneralOutput {
	
	
	private boolean idempotency;
	

	protected CompilationOutput(String fname){
		this(fname,false);
	}
	
	/**
	 * complete with the possibility to overwrite
	 * the used template
	 */
	protected CompilationOutput(String fname, boolean idempot){
		super(fname);
		idempotency = idempot;
		// Off by default, so the Bool branch in visitParam applies only if a subclass turns it on
		// after this constructor.
		useBoolVar=false;
	}
	
	
	/**
	 * Affects only propagators visited afterwards.
	 */
	public void setIdempotency(boolean b){
		idempotency = b;
	}
	
	
	
	@Override
	protected ST visitCSTR(Node n){
		// Meta constraints are reported on standard output and rendered with the placeholder
		// template.
		if(Constraints.isMetaConstraint(n)){
			System.out.println(Constraints.getFullConstraintName(n)+" is a meta constraints. It cannot be compiled yet.");
			return templates.getInstanceOf("tocome");
		}
		return super.visitCSTR(n);
	}


	/**
	 * adds an annotation for idempotency, if needed
	 */
	@Override
	protected ST visitPropag(Node n) {
		ST st = super.visitPropag(n);
		if(idempotency)
			st.add("idempotent",true);
		return st;
	}
	
	
	@Override
	protected GeneralOutput.TypeName visitParam(Node n){
		GeneralOutput.TypeName obj = super.visitParam(n);
		// Only variables or variable arrays annotated Bool change type; other parameters keep the
		// parent's type.
		if(useBoolVar&&n.getInstruction().hasAnnotation("Bool")){
			if(n.getType()==Type.INTVAR)
				obj.type="BOOLVAR";
			else if(n.getType()==Type.INTVARARRAY)
				obj.type="BOOLVARARRAY";
		}
		return obj;
	}


	
}
