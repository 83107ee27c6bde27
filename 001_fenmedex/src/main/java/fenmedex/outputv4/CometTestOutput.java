/*
 * Generates Comet unit tests for propagators. visitCSTR renders a constraint with its variables,
 * checker and propagators, and visitPropag attaches test cases to each propagator. When every
 * parameter counts as INTVAR, one case numbers them 0, 1, 2 and so on. Otherwise recurTestCases
 * enumerates combinations of per-type test values, giving INTVAR and INTVARARRAY parameters
 * consecutive variable indices. The protected getters supply test values and the range symbol for
 * subclasses.
 */
package fenmedex.outputv4;

import fenmedex.Constraints;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.Type;
import fenmedex.tools.Helper;

import java.util.List;

import org.stringtemplate.v4.ST;

/**
 * Generate the code for testing a propagator in isolation with 
 * Comet. That's a kind of unit testing, which requires the 
 * generation of a series of test cases. You can check the 
 * completeness of a library of propagators for example. 
 * 
 */
public class CometTestOutput extends CompilationOutput {

	/**
	 * Running number of the next test case; the recursion shares it, and createTestCases sets it
	 * to 0 before each enumeration.
	 */
	private int nb;
	
	protected CometTestOutput(String fname) {
		super(fname);
	}
	
	public CometTestOutput(){
		this("outputv4/ToCometTest.stg");	
	}
	
	/**
	 * Redefine this for getting a range in another language.
	 */
	protected String getRangeSymbol(){
		return "..";
	}
	
	/**
	 * Each value opens a separate branch of the enumeration, so an INT parameter triples the
	 * number of cases.
	 */
	protected String[] getTestInts(){
		return new String[]{"0","1","-2"};
	}
	
	protected String[] getTestBools(){
		return new String[]{"true","false"};
	}
	
	/**
	 * Four set values, so a SET parameter multiplies the number of cases by four.
	 */
	protected String[] getTestSets(){
		return new String[]{"{}","1..1","0..2","{-1,2}"};
	}
	
	protected String[] getTestIntArrays(){
		return null;
	}
	
	protected String[] getTestBoolArrays(){
		return null;
	}
	
	
	/**
	 * Returns null instead of the template when no child is a CHECKER; meta constraints get the
	 * tocome template.
	 */
	@Override
	protected ST visitCSTR(final Node n) {
		if(Constraints.isMetaConstraint(n)){
			System.out.println(Constraints.getFullConstraintName(n)+" is a meta constraints. It cannot be compiled yet.");
			return templates.getInstanceOf("tocome");
		}
		ST st = templates.getInstanceOf("cstr");
		st.add("name", Constraints.getFullConstraintName(n));
		// variable declarations/allocations
		for(Node n2:n.getChild(0).getChildren())
			st.add("variables", visit(n2));
		// stuff in the constraint body
		boolean hasCheck=false;
		for(Node n2:n.getChildren()){
			// Child 0 is the parameter list, already rendered as variables; VARREG children are
			// skipped.
			if(n2==n.getChild(0)||n2.getForm()==Form.VARREG)
				continue;
			else if(n2.getForm()==Form.CHECKER){
				st.add("check", visit(n2));
				hasCheck=true;
			}
			else
				st.add("propags", visit(n2));
		}
		return hasCheck?st:null;
	}


	@Override
	protected ST visitPropag(Node n) {
		ST st = templates.getInstanceOf("propagator");
		st.add("pname", Constraints.getPropagatorName(n));
		st.add("cname", Constraints.getConstraintName(n.getParent()));
		st.add("cfname", Constraints.getFullConstraintName(n.getParent()));
		for(Node n2:n.getParent().getChild(0).getChildren())
			st.add("variables", visit(n2));
		createTestCases(n,st);
		return st;
	}
	
	
	private void createTestCases(Node n, ST st){
		final int nbvars = getNbParamsOfType(n.getParent(),Type.INTVAR);
		getNbParamsOfType(n.getParent(),Type.INTVARARRAY);
		final int nbpars = getNbParams(n.getParent());
		// When the INTVAR count equals getNbParams, one case is built; otherwise the recursion
		// starts at parameter 0 with no variable indices used.
		if(nbvars==nbpars)
			st.add("testcases", createUniqueTestCase(n));
		else{
			nb=0;
			recurTestCases(st,0,n.getParent().getChild(0).getChildren(),Constraints.getPropagatorName(n),Constraints.getFullConstraintName(n.getParent()),0,new Object[nbpars]);
		}
	}
	
	
	/**
	 * Depth first: slot i of content is overwritten for each choice, then the call recurses on
	 * i+1. Past the last parameter, it emits one testcase holding the current slot objects and
	 * nbvars, the number of variable indices used. For (x INTVAR, k INT, a INTVARARRAY), x gets 0,
	 * k takes 0, 1 or -2, and a takes 1..1, 1..2 or 1..3. That gives 9 cases numbered 0 to 8, with
	 * nbvars 2, 3 or 4.
	 */
	@SuppressWarnings("unused")
	private void recurTestCases(final ST res, final int i, final List<Node> params, final String pname, final String cname, final int nbvars, final Object[] content ){
		if(i>=params.size()){
			ST st = templates.getInstanceOf("testcase");
			st.add("pname", pname);
			st.add("cname", cname);
			st.add("testnb", nb); nb++;
			st.add("nbvars", nbvars);
			// Slot objects are added by reference, and later choices store new objects in the
			// slots, so each emitted case keeps its own values.
			for(int j=0;j<content.length;j++)
				st.add("params", content[j]);
			res.add("testcases", st);
			return;
		}
		Node n = params.get(i);
		final String type = Helper.getTypeName(n.getType());
		final String name = n.text();
		switch(n.getType()){
			case Type.INT:
				String[] tc = getTestInts();
				for(int j=0;j<tc.length;j++){
					final String cont = tc[j];
					// The template reads these getters as properties of one parameter value.
					content[i]=new Object(){
						public String getContent(){return cont;}
						public boolean getVararray(){return false;}
						public boolean getVar(){return false;}
						public String getType(){return type;}
						public String getName(){return name;}
					};
					recurTestCases(res,i+1,params,pname,cname,nbvars,content);
				}
				break;
			case Type.SET:
				String[] tc2 = getTestSets();
				for(int j=0;j<tc2.length;j++){
					final String cont = tc2[j];
					content[i]=new Object(){
						public String getContent(){return cont;}
						public boolean getVararray(){return false;}
						public boolean getVar(){return false;}
						public String getType(){return type;}
						public String getName(){return name;}
					};
					recurTestCases(res,i+1,params,pname,cname,nbvars,content);
				}
				break;
			case Type.BOOL:
				String[] tc3 = getTestBools();
				for(int j=0;j<tc3.length;j++){
					final String cont = tc3[j];
					content[i]=new Object(){
						public String getContent(){return cont;}
						public boolean getVararray(){return false;}
						public boolean getVar(){return false;}
						public String getType(){return type;}
						public String getName(){return name;}
					};
					recurTestCases(res,i+1,params,pname,cname,nbvars,content);
				}
				break;
			case Type.INTVAR:
				// A variable parameter takes the next free index and uses up exactly one.
				final String cont1 = Integer.toString(nbvars);
				content[i]=new Object(){
					public String getContent(){return cont1;}
					public boolean getVararray(){return false;}
					public boolean getVar(){return true;}
					public String getType(){return type;}
					public String getName(){return name;}
				};
				recurTestCases(res,i+1,params,pname,cname,nbvars+1,content);
				break;
			case Type.INTARRAY:
				String[] itc4 = getTestIntArrays();
				for(int j=0;j<itc4.length;j++){
					final String cont = itc4[j];
					content[i]=new Object(){
						public String getContent(){return cont;}
						public boolean getVararray(){return false;}
						public boolean getVar(){return false;}
						public String getType(){return type;}
						public String getName(){return name;}
					};
					recurTestCases(res,i+1,params,pname,cname,nbvars,content);
				}
				break;
			case Type.BOOLARRAY:
				String[] btc = getTestBoolArrays();
				for(int j=0;j<btc.length;j++){
					final String cont = btc[j];
					content[i]=new Object(){
						public String getContent(){return cont;}
						public boolean getVararray(){return false;}
						public boolean getVar(){return false;}
						public String getType(){return type;}
						public String getName(){return name;}
					};
					recurTestCases(res,i+1,params,pname,cname,nbvars,content);
				}
				break;
			case Type.INTVARARRAY:
				// Arrays of 1, 2 and 3 variables starting at the next free index; with nbvars 1
				// and j 2 the content is "1..2" and the next free index becomes 3.
				for(int j=1;j<4;j++){
					final String cont1a = Integer.toString(nbvars)+getRangeSymbol()+Integer.toString(nbvars+j-1);
					content[i]=new Object(){
						public String getContent(){return cont1a;}
						public boolean getVararray(){return true;}
						public boolean getVar(){return false;}
						public String getType(){return type;}
						public String getName(){return name;}
					};
					recurTestCases(res,i+1,params,pname,cname,nbvars+j,content);
				}
				break;
			// A parameter of any type not listed above aborts generation.
			default:
				throw new RuntimeException("not yet implemented test cases for param of type "+Helper.getTypeName(n.getType()));
		}
	}
	
	
	/**
	 * The single case for the all-INTVAR path: each parameter gets its position as index, testnb
	 * is empty and nbvars comes from getNbParams.
	 */
	private ST createUniqueTestCase(Node n){
		ST st = templates.getInstanceOf("testcase");
		st.add("pname", Constraints.getPropagatorName(n));
		st.add("cname", Constraints.getFullConstraintName(n.getParent()));
		st.add("testnb", ""); 
		st.add("nbvars", getNbParams(n.getParent()));
		int i = 0;
		for(Node n2:n.getParent().getChild(0).getChildren()){
			final String type = Helper.getTypeName(n2.getType());
			final String name = n2.text();
			final String content = Integer.toString(i); i++;
			st.add("params", new Object(){
				public String getContent(){return content;}
				public boolean getVararray(){return false;}
				public boolean getVar(){return true;}
				public String getType(){return type;}
				public String getName(){return name;}
			});
		}
		return st;
	}

}
