/*
 * Renders Gecode C++ source through the ToGecodeSource template group, reusing the parent
 * translation and passing the stored header name to the constraint-set template when that template
 * declares it.
 */
package fenmedex.outputv4;

import fenmedex.Node;

import org.stringtemplate.v4.ST;

public class GecodeSourceOutput extends GecodeOutput {

	
	private String hname;
	
	protected GecodeSourceOutput(String fname, String headername) {
		this(fname,false, headername);
		
	}

	protected GecodeSourceOutput(String fname, boolean b, String headername) {
		super(fname, b);
		hname = headername;
	}
	
	public GecodeSourceOutput(String headername) {
		this("outputv4/ToGecodeSource.stg",false,headername);
	}
	
	public GecodeSourceOutput(boolean idempot , String headername) {
		this("outputv4/ToGecodeSource.stg",idempot, headername);
	}

	@Override
	protected ST visitCSTRS(Node n) {
		ST st = super.visitCSTRS(n);
		// StringTemplate rejects attributes a template does not declare, so hname is added only to
		// templates that have that argument.
		if (st.impl.formalArguments.get("hname") != null) st.add("hname", hname);
		return st;
	}

	
}
