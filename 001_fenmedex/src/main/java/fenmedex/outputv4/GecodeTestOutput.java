/*
 * Generates Gecode test output on top of the Comet test generator, using the ToGecodeTest template
 * group. A constraint with any set or set array parameter is reported on standard output and
 * replaced by the "tocome" template. Otherwise each parameter is passed through the shared
 * GecodeOutput instance go before the parent builds the constraint, and checkers are rendered by
 * that same instance. The remaining methods supply test values as C++-style code snippets, each
 * ending in a return statement.
 */
package fenmedex.outputv4;

import fenmedex.Constraints;
import fenmedex.Node;
import fenmedex.Type;

import org.stringtemplate.v4.ST;

public class GecodeTestOutput extends CometTestOutput {


	GecodeOutput go = new GecodeOutput();
	
	protected GecodeTestOutput(String fname){
		super(fname);
	}
	
	public GecodeTestOutput(){
		this("outputv4/ToGecodeTest.stg");
	}
	
	/**
	 * Parameters of type SET or SETARRAY make the whole constraint be replaced by the "tocome" template
	 * after a message.
	 */
	@Override
	protected ST visitCSTR(Node n) {
		boolean ok = true;
		for (Node param : n.getChild(0).getChildren()){
			// set and set array parameters are not supported
			int type = param.getType();
			if (type == Type.SET || type == Type.SETARRAY) ok = false;
			// Stops at the first set-typed parameter, since one is enough to reject the whole
			// constraint.
			if (!ok) break;
		}
		if (!ok){
			System.out.println(Constraints.getFullConstraintName(n)+" is a constraint with set arguments. It cannot be compiled yet to Gecode.");
			return templates.getInstanceOf("tocome");
		}
		// The results of go.visitParam are discarded, and this loop runs only after every
		// parameter has passed the set check.
		for (Node param : n.getChild(0).getChildren()){
			go.visitParam(param);			
		}
		return super.visitCSTR(n);
	}
	
	@Override
	protected ST visitChecker(Node n) {
		return go.visit(n.getChild(0));
	}
	
	protected String getRangeSymbol(){
		return ",";
	}	

	protected String[] getTestInts(){
		return new String[]{getinttxt(0),getinttxt(1),getinttxt(-2)};
	}
	
	private String getinttxt(int i){
		return "return "+i+";";
	}
	
	protected String[] getTestBools(){
		return new String[]{getbooltxt(true),getbooltxt(false)};
	}
	
	private String getbooltxt(boolean i){
		return "return "+i+";";
	}

	protected String[] getTestSets(){
		return new String[]{
			getsettxt("{}",0)
			,getsettxt("{1}",1)
			,getsettxt("{0,1,2}",3)
			,getsettxt("{-1,2}",2)
		};
	}
	
	private String getsettxt(String set, int sz){
		// For ("{0,1,2}", 3) this gives "int tmp[3] = {0,1,2};return IntSet(tmp,3);", where sz is
		// both the declared array size and the count passed to IntSet.
		return "int tmp["+sz+"] = "+set+";return IntSet(tmp,"+sz+");";
	}

	protected String[] getTestIntArrays(){
		return new String[]{
				getintarraytext(new int[]{3})
				,getintarraytext(new int[]{-1,2})
				,getintarraytext(new int[]{-1,2,0})
				,getintarraytext(new int[]{3,5,-7,-2})
		};
	}

	protected String[] getTestBoolArrays(){
		return new String[]{
				getboolarraytext(new boolean[]{true})
				,getboolarraytext(new boolean[]{false})
				,getboolarraytext(new boolean[]{true,false})
				,getboolarraytext(new boolean[]{false,false,false})
				,getboolarraytext(new boolean[]{true,false,false,true})
		};
	}

	/**
	 * For {-1,2} this builds "int tmp[2] = {-1,2}; return tmp;", writing a comma before every
	 * element except the first.
	 */
	private String getintarraytext(int[] vals){
		String tmp = "int tmp["+vals.length+"] = {";
		for (int i = 0; i < vals.length; i++){
			if (i != 0) tmp += ",";
			tmp += Integer.toString(vals[i]);
		}
		tmp += "}; return tmp;";
		return tmp;
	}

	private String getboolarraytext(boolean[] vals){
		String tmp = "bool tmp["+vals.length+"] = {";
		for (int i = 0; i < vals.length; i++){
			if (i != 0) tmp += ",";
			tmp += Boolean.toString(vals[i]);
		}
		tmp += "}; return tmp;";
		return tmp;
	}

}
