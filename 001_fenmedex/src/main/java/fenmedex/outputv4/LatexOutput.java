/*
 * Renders constraints as LaTeX through the ToLatex template group, building on the indexical
 * output. Underscores in constraint names, parameter names and identifiers are replaced by sep,
 * and identifiers are wrapped in \text{}. An IDXpos indexical with an explicit range is split into
 * separate lower and upper bounds.
 */
package fenmedex.outputv4;

import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.tools.Helper;

import org.stringtemplate.v4.ST;

public class LatexOutput extends IndexicalOutput {

	/**
	 * Static and shared by all instances; every underscore replacement in this class reads it, so
	 * changing it changes all escaped names.
	 */
	public static String sep = "-";
	
	public LatexOutput(){
		super("outputv4/ToLatex.stg");
	}
	

	@Override
	protected ST visitCSTR(Node n) {
		ST st = super.visitCSTR(n);
		replace_(st,"name");
		replace_(st,"fname");
		String name = st.getAttribute("fname").toString();
		st.remove("fname");
		// Strips the constraint name and separator from the front of fname: for name all_diff and
		// fname all_diff_bc this leaves bc.
		name = name.replaceFirst(st.getAttribute("name").toString()+sep, "");
		st.add("fname", name);
		return st;
	}
	
	@Override
	protected ST visitCstrcall(Node n) {
		ST st = super.visitCstrcall(n);
		replace_(st,"name");
		return st;
	}
	
	@Override
	protected TypeName visitParam(Node n) {
		String typeName = Helper.getTypeName(n.getType());
		String raw = n.text();
		String escaped = raw.replace("_",sep);
		return new TypeName(typeName,escaped);
	}
	
	
	@Override
	protected ST visitID(Node n) {
		ST result = super.visitID(n);
		if (result instanceof ST){
			ST st = result;
			replace_(st,"name");
			String name = st.getAttribute("name").toString();
			st.remove("name");
			// For example, my_var becomes \text{my-var}.
			name = "\\text{"+name+"}";
			st.add("name", name);
			return st;
		}
		else{
			return templates.getInstanceOf("text").add("t", "\\text{"+result.render().replace("_", sep)+"}");
		}
	}

	/**
	 * Replaces the attribute's value rather than adding to it, since ST.add would append a second
	 * value.
	 */
	private void replace_(ST st, String att){
		String name = st.getAttribute(att).toString();
		st.remove(att);
		name = name.replaceAll("_",sep);
		st.add(att, name);
	}
	
	/**
	 * An explicit range on the right of a subform IDXpos indexical is printed with separate lower and
	 * upper bounds.
	 */
	public ST visitIdx(Node n) {	
		if (n.getSubform()==SubForm.IDXpos && n.getChild(1).getSubform() == SubForm.LBUB){
			ST st = templates.getInstanceOf("lbubindexical");
			st.add("var", visit(n.getChild(0)));
			st.add("lb", visit(n.getChild(1).getChild(0)));
			st.add("ub", visit(n.getChild(1).getChild(1)));
			return st;
		}
		return super.visitIdx(n);
	}

}
