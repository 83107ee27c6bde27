package fenmedex.outputv4;

import fenmedex.Form;
import fenmedex.Node;

import org.stringtemplate.v4.ST;

public class IndexicalOutput extends GeneralOutput {


	protected IndexicalOutput(String fname){
		super(fname);
	}
	
	public IndexicalOutput(){
		super("outputv4/ToIndexical.stg");
	}
		
	/**
	 * super.visit already returns an ST, so only a null result reaches the withAnnot wrapping
	 * below.
	 */
	public ST visit(Node n){
		ST res = super.visit(n);
		if (res instanceof ST) return res;
		ST st = templates.getInstanceOf("withAnnot");
		st.add("val", res);
		addAnnots(st,n);
		return st;
	}
	
	@Override
	protected TypeName visitParam(Node n) {
		TypeName tn = super.visitParam(n);
		// Only a "Bool" annotation changes the parameter; its name and type come from the base
		// class.
		if (n.getInstruction().hasAnnotation("Bool")) tn.annot = "Bool";
		return tn;
	}
	
	
	@Override
	protected ST visitPropag(Node n) {
		ST st = templates.getInstanceOf("propagator");
		String name = n.getText();
		// the default names prop and propagator are not output
		if (!(name.equals("prop") || name.equals("propagator"))) 
			st.add("name", name);
		st.add("body", visit(n.getChild(0)));
		addAnnots(st,n);
		return st;
	}
	
	
	@Override
	protected ST visitChecker(Node n) {
		ST st = templates.getInstanceOf("checker");
		String name = n.getText();
		// the default names checker and propagator are not output
		if (!(name.equals("checker") || name.equals("propagator")))
			st.add("name", name);
		st.add("test", visit(n.getChild(0)));
		return st;
	}
	
	

	@Override
	protected ST visitCond(Node n) {
		ST st = templates.getInstanceOf("cond");
		st.add("b",visit(n.getChild(0)));
		// if the body of the conditional contains a single instruction,
		// there is no need to add brackets.
		if (n.getChild(1).getChildren().size() == 1 && n.getChild(1).getChild(0).getForm() != Form.FORALL) {
			st.add("indexical",visit(n.getChild(1).getChild(0)));
			st.add("single", true);
		}
		else st.add("indexical",visit(n.getChild(1)));
		return st;
	}
	
	
	/**
	 * An identifier with no children is a plain name; with children, child 0 holds the arguments
	 * of a constraint reference.
	 */
	@Override
	protected ST visitID(Node n) {
		if (n.getNChildren()==0) return super.visitID(n);
		// TODO what do we do with constraint ids, it is okay to always superpose
		ST st = templates.getInstanceOf("cstrID");
		st.add("name", n.getText());
		for (Node param : n.getChild(0).getChildren()) st.add("args", visitParam(param));
		return st;
	}

	
	@Override
	protected ST visitCSTR(Node n) {
		ST st = super.visitCSTR(n);
		addAnnots(st,n);
		return st;
	}
	
	
	
	/**
	 * No annotations leaves the template unchanged; otherwise each one is appended in order to the
	 * multi-valued "annot" attribute.
	 */
	protected void addAnnots(ST st, Node n) {
		if(n.getInstruction().getAnnotations()==null) return;
		for (String annot : n.getInstruction().getAnnotations()) {
			st.add("annot", annot);
		}
	}
	
	
	
}
