/*
 * Produces Comet code from constraint trees via StringTemplate and changes three cases of
 * CompilationOutput's visitor. Constraints get an "avar" attribute naming one variable parameter.
 * Binary operations on sets are rendered as calls. Array declarations pick their template by the
 * form of their range.
 */
package fenmedex.outputv4;

import fenmedex.Constraints;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.tools.Helper;

import org.stringtemplate.v4.ST;

/**
 * Output visitor for generating the Comet code
 * from a set of constraint and associated 
 * propagators.
 *
 */

public class CometOutput extends CompilationOutput {	
	
	protected CometOutput(String fname){
		this(fname,false);
	}
	
	/**
	 * complete with the possibility to overwrite
	 * the used template
	 */
	protected CometOutput(String fname, boolean idempot){
		super(fname,idempot);
	}
	
	public CometOutput() {
		this("outputv4/ToComet.stg", false);
	}
	
	public CometOutput(boolean idempot) {
		super("outputv4/ToComet.stg", idempot);
	}


	/**
	 * For a non-meta constraint, avar is the first INTVAR parameter with getArray false. When
	 * there is none, it is the first INTVARARRAY parameter with getArray true; with neither, avar
	 * is not set. The template reads getArray and renders the object through toString.
	 */
	@Override
	protected ST visitCSTR(final Node n) {
		ST st = super.visitCSTR(n);
		if(!Constraints.isMetaConstraint(n)){
			boolean avar = false;
			for(final Node n2:n.getChild(0).getChildren()){
				if(n2.getType()==Type.INTVAR){
					final String txt = n2.getText();
					st.add("avar", new Object(){
						@SuppressWarnings("unused")
						public boolean getArray(){
							return false;
						}
						@Override
						public String toString(){
							return txt;
						}
					});
					avar=true;
					break;
				}
			}
			if(!avar){
				for(final Node n2:n.getChild(0).getChildren()){
					if(n2.getType()==Type.INTVARARRAY){
						final String txt = n2.getText();
						st.add("avar", new Object(){
							@SuppressWarnings("unused")
							public boolean getArray(){
								return true;
							}
							@Override
							public String toString(){
								return txt;
							}
						});
						break;
					}
				}
			}
		}
		return st;
	}
	
	
	/**
	 * An arithmetic operation on sets (-, /, /f, mod) is written as a call, not with the infix
	 * operator of integers.
	 */
	@Override
	protected ST visitBinop(Node n) {
		ST st = super.visitBinop(n);
		if (n.getChild(0).getType() == Type.SET && st.getAttributes().containsKey("infix")) {
			// Removed before adding because ST.add on an existing attribute appends a second value
			// instead of replacing the first.
			st.remove("infix");
			st.add("infix", false);
		}
		return st;
	}


	@Override
	protected ST visitArrayDecl(Node n) {
		ST st = null;
		// A DOM range uses simpleArrayDecl and the node's own type code; any other range uses
		// arraydecl and the type code of the node's instruction, each less Type.ARRAY before
		// naming.
		if(n.getChild(0).getSubform()==SubForm.DOM){
			st = templates.getInstanceOf("simpleArrayDecl");
			st.add("rng",visit(n.getChild(0)));
			st.add("type", Helper.getTypeName(n.getType()-Type.ARRAY));
		}
		else{
		st = templates.getInstanceOf("arraydecl");
		Instruction instr = n.getInstruction();
		st.add("rng",visit(n.getChild(0)));
		st.add("type", Helper.getTypeName(instr.getType()-Type.ARRAY));}
		return st;
	}


}
