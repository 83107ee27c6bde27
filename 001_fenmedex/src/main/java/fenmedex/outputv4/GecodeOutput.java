package fenmedex.outputv4;

import fenmedex.Constraints;
import fenmedex.Form;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.VisitException;
import fenmedex.actors.Complexity;
import fenmedex.actors.ComplexityCalculator;
import fenmedex.compiler.CompilationToIdx;
import fenmedex.tools.Helper;
import fenmedex.tools.Matcher;
import fenmedex.tools.Printer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.stringtemplate.v4.ST;

/**
 * Gecode back end. exttypes maps each declared range-valued node to the C++ iterator type it was
 * given, so later expressions that combine ranges can spell out nested iterator types.
 */
public class GecodeOutput extends CompilationOutput {

	
	private Map<Node,String> exttypes = new HashMap<Node,String>();
	/** Whether an iterator of the propagator being visited allocates from the region. */
	private boolean region;
	
	
	public GecodeOutput() {
		this("outputv4/ToGecode.stg");
	}
	public GecodeOutput(boolean idempot) {
		this("outputv4/ToGecode.stg",idempot);
	}

	protected GecodeOutput(String fname) {
		this(fname,false);
	}
	
	/**
	 * Every Gecode output sets these two base-class flags, whichever template file is used.
	 */
	protected GecodeOutput(String fname, boolean idempot) {
		super(fname,idempot);
		use_bnd_evt=true;
		useBoolVar=true;
	}
	
	
	
	@Override
	protected ST visitCSTR(Node n){
		// A parameter whose type leaves remainder SET modulo ARRAY is a set argument, so the whole
		// constraint falls back to the "tocome" template before the base class is visited.
		boolean ok = true;
		for (Node n2: n.getChild(0).getChildren()){
			int type = n2.getType();
			if (type%Type.ARRAY==Type.SET) ok = false;
		}
		if (!ok){
			System.out.println(Constraints.getFullConstraintName(n)+" is a constraint with set arguments. It cannot be compiled yet to Gecode.");
			return templates.getInstanceOf("tocome");
		}
		ST st = super.visitCSTR(n);
		if (st.getName().equals("/cstr")){
			String DR=null,BR=null,VR=null,Def=null;
			// Def is the first PROPAG child unless a later one is annotated Default, in which
			// case the last such one wins. DR, BR and VR each keep the first annotated child.
			for (Node n2: n.getChildren()){
				if (n2.getForm()==Form.PROPAG){
					String pname = Constraints.getPropagatorName(n2);
					if (Def==null) Def=pname;
					Instruction i = n2.getInstruction();
					if (i.hasAnnotation("Default")) Def=pname;
					if (i.hasAnnotation("DR") && DR==null) DR=pname;
					if (i.hasAnnotation("BR") && BR==null) BR=pname;
					if (i.hasAnnotation("VR") && VR==null) VR=pname;
				}
			}
			if (DR!=null){
				st.add("propAndLR",new GeneralOutput.TypeName("DR",DR));
			}
			if (BR!=null){
				st.add("propAndLR",new GeneralOutput.TypeName("BR",BR));
			}
			if (VR!=null){
				st.add("propAndLR",new GeneralOutput.TypeName("VR",VR));
			}
			// The default propagator is added last, with a null type name, after any DR/BR/VR
			// entries; a constraint with no propagator (a checker only) gets no case.
			if (Def!=null) st.add("propAndLR",new GeneralOutput.TypeName(null,Def));
		}
		return st;
	}
	
	
	@Override
	protected ST visitID(Node n) {
		if (Type.isArray(n.getType())){
			// Only arrays whose declaration sits under a PARAMS node are emitted through the "id"
			// template with the pointer flag. Every other identifier is printed as plain text.
			if (n.getInstruction().getScope()!=null && n.getInstruction().getScope().resolve(n.getText()).getParent().getForm()==Form.PARAMS){
				ST st = templates.getInstanceOf("id");
				st.add("val",n.getText());
				st.add("pointer",true);
				return st;
			}
			else return templates.getInstanceOf("text").add("t", n.getText());
		}
		else return templates.getInstanceOf("text").add("t", n.getText());

	}
		
	@Override
	protected ST visitPropag(Node n){
		region = false;
		ST res = super.visitPropag(n);
		res.add("region", region);
		// Builds a Gecode PropCost expression. With degree 1, domain reasoning and variables
		// {srngX, Y}, it is "PropCost::linear(PropCost::HI,X.size()+Y.size())".
		Complexity c = ComplexityCalculator.visit(n.getChild(0));
		System.out.println(Constraints.getPropagatorName(n)+": "+c.toString());
		String cost = "PropCost::";
		int deg = c.getHighestDegreeWithRange(); 
		boolean hi = c.isDomReasoning(); 
		Set<String> varray = c.getHighestDegreeVariablesWithRange();
		String size = "";
		if (varray != null){
			boolean first=true;
			for (String v: varray){
				if (first) first=false;
				else size = size+"+";
				// The "srng" prefix is stripped, so only the remaining name gets ".size()".
				if (v.startsWith("srng")) size = size+v.substring(4)+".size()";
				else size = size + v+".size()";
			}
		}
		// With degree 0 the cost class comes from the number of INTVAR arguments. Four or more
		// give linear, and the count replaces any size, e.g. "PropCost::linear(PropCost::LO,4)".
		if (deg==0){
			int nbvar=0;
			for (Node n2 : n.getParent().getChild(0).getChildren()){
				if (n2.getType()==Type.INTVAR) nbvar++;
			}
			if (nbvar==1 || nbvar==0){
				cost = cost + "unary";
			}else if (nbvar==2){
				cost = cost + "binary";
			}else if (nbvar==3){
				cost = cost + "ternary";
			}else {
				cost = cost + "linear";
				size = Integer.toString(nbvar);
			}
		}else if (deg==1) cost = cost + "linear";
		else if (deg==2) cost = cost + "quadratic";
		else if (deg==3) cost = cost + "cubic";
		else cost = cost+"crazy";
		
		cost = cost+"(PropCost::"+(hi?"HI":"LO");
		
		if (!size.equals("")) cost = cost+","+size;

		cost = cost + ")";

		res.add("cost", cost);
		
		return res;
	}
	
	@Override
	protected ST visitArrayDecl(Node n) {
		ST st = null;
		// A range of subform LBUB whose first child is the literal 0 needs only its upper bound.
		// Subtracting ARRAY from the array type gives the element type.
		if (n.getChild(0).getSubform()== SubForm.LBUB && Matcher.match(NodeFactory.getFactory().create("0"),n.getChild(0).getChild(0))){
			st = templates.getInstanceOf("simpleArrayDecl");
			st.add("maxid", visit(n.getChild(0).getChild(1)));
			st.add("type", Helper.getTypeName(n.getType()-Type.ARRAY));
		}else{
			st = templates.getInstanceOf("arraydecl");
			Instruction instr = n.getInstruction();

			st.add("rng", visit(n.getChild(0)));
			st.add("type", Helper.getTypeName(instr.getType()-Type.ARRAY));
		}
		return st;
	}
	
	
	@Override
	protected ST visitForall(Node n) {


		// For subform RANGE the loop runs to the operand's size()-1, and no start is set.
		if (n.getChild(1).getSubform()==SubForm.RANGE){
			ST st = templates.getInstanceOf("simpleForall");
			st.add("id", visit(n.getChild(0)));
			st.add("stop", visit(n.getChild(1).getChild(0)).render()+".size()-1");
			st.add("fenmedex", visit(n.getChild(2)));
			st.add("reverse",n.getInstruction().hasAnnotation("reverse"));
			return st;
		}else if (n.getChild(1).getSubform()==SubForm.LBUB){
			ST st = templates.getInstanceOf("simpleForall");
			st.add("id", visit(n.getChild(0)));
			st.add("start", visit(n.getChild(1).getChild(0)));
			st.add("stop", visit(n.getChild(1).getChild(1)));
			st.add("fenmedex", visit(n.getChild(2)));
			st.add("reverse",n.getInstruction().hasAnnotation("reverse"));
			return st;
		}else {
			// The general form needs the iterator type recorded in exttypes. It is looked up only
			// for identifiers, so their declaration or parameter must be visited before this loop.
			ST st = templates.getInstanceOf("forall");
			st.add("id", visit(n.getChild(0)));
			st.add("set", visit(n.getChild(1)));
			st.add("fenmedex", visit(n.getChild(2)));
			st.add("reverse",n.getInstruction().hasAnnotation("reverse"));
			String type = "";
			if (n.getChild(1).getForm()==Form.ID){
				type = exttypes.get(n.getChild(1).resolveID());
			}else {
				type = "????";
			}
			st.add("type",type);
			return st;
		}
	}
	
	@Override
	protected ST visitAssign(Node n) {
		ST st = null;
		int type = n.getChild(0).getType();
		switch (type){
		case Type.INT:
		case Type.BOOL:
			st = templates.getInstanceOf("localVarDecl");
			st.add("type", Helper.getTypeName(type));
			st.add("id", visit(n.getChild(0)));
			st.add("val", visit(n.getChild(1)));
			break;	
		case Type.INTVAR:
			st = templates.getInstanceOf("localCPVarDecl");
			st.add("type", Helper.getTypeName(type));
			st.add("id", visit(n.getChild(0)));
			st.add("val", visit(n.getChild(1)));
			return st;

		case Type.SET:
			st = templates.getInstanceOf("localRangeDecl");
			st.add("id", visit(n.getChild(0)));
			Node val = n.getChild(1);
			int form = val.getForm();
			int subform = val.getSubform();
			String vals = "";
			String types = "";
			Node v1=null;
			Node v2=null;
			switch(form){
			case Form.VAL:
				switch(subform){
				case SubForm.EMPTYSET:
					if (val.getInstruction().hasAnnotation("union")){
						types = "Iter::Ranges::NaryUnion";
						// A C++ identifier is derived from the rendered target by replacing
						// non-word characters, e.g. "a[i]" gives "empty_a_i_". The iterators use
						// the region that the propagator's methods declare, which outlives loops.
						String ename = "empty_"+visit(n.getChild(0)).render().replaceAll("\\W","_");
						st.add("pre","Iter::Ranges::Empty "+ename+";");
						vals = "region,"+ename;
					}else {
						types = "IntSetRanges";
						vals = "IntSet::empty";
					}
					// Recording the type here lets later range expressions that use this variable
					// build their nested iterator types.
					exttypes.put(n.getChild(0), types);
					break;
				default: throw new RuntimeException("SubForm not implemented for visitAssign : "+form+"/"+subform);
				}
				break;
				
			// unary : operation on a single child
			case Form.UNOP:
				v1 = val.getChild(0);
				vals = visit(v1).render();
				switch(subform){
				case SubForm.INTMINUS:
					types = "Iter::Ranges::Minus";
					exttypes.put(n.getChild(0), "Iter::Ranges::Minus");
					vals = "region,"+vals;
					break;
				case SubForm.RANGE:
					types = "Iter::Ranges::Singleton";
					vals = "0,"+vals+".size()-1";
					exttypes.put(n.getChild(0), types);
					break;
				case SubForm.DOM:
					types = "Int::ViewRanges<Int::IntView>";
					if (isBoolean(v1)) types = "Int::ViewRanges<Int::BoolView>";
					exttypes.put(n.getChild(0), types);
					break;
				default: throw new VisitException(val);
				}
				break;
				
			case Form.EXTOP:
			case Form.BINOP:
				// binary : extensions of binary operations on ranges ( and SUM)
				if (subform == SubForm.SETEXTENSION){
					int nb = val.getChildren().size();
					if (nb==1){
						if (val.getInstruction().hasAnnotation("sum")){
							types = "Iter::Ranges::NarySum";
							vals = "region";
						}else {
							types = "Iter::Ranges::Singleton";
							String v = visit(val.getChild(0)).render();
							vals = v+","+v;
						}
						exttypes.put(n.getChild(0), types);
					}else {
						st = templates.getInstanceOf("extensiondecl");
						for (Node n2:val.getChildren()){
							st.add("vals", visit(n2));
						}
						st.add("nb", nb);
						st.add("id", visit(n.getChild(0)));
						types = "IntSetRanges";
						exttypes.put(n.getChild(0), types);
						return st;
					}
				}else{
					
					if (val.getChildren().size()==2){
						v1 = val.getChild(0);
						v2 = val.getChild(1);
						vals = visit(v1).render()+","+visit(v2).render();
					}
					else throw new RuntimeException("not taken into account, an EXTOP with more than two children "+val);
					String t1 = "";
					// Operand types come from exttypes for identifiers and for ARRAYACCESS nodes,
					// through their first child. Only subform LBUB accepts operands of any other
					// kind.
					if (v1.getForm()==Form.ID) t1 = exttypes.get(v1.resolveID());
					else if (v1.getSubform()==SubForm.ARRAYACCESS) t1 = exttypes.get(v1.getChild(0).resolveID());
					else if (subform == SubForm.LBUB) t1 = "";
					else {
						System.out.println(Printer.toString(n));
						throw new VisitException(v1);
					}
					String t2 = "";
					if (v2.getForm()==Form.ID) t2 = exttypes.get(v2.resolveID());
					else if (v2.getSubform()==SubForm.ARRAYACCESS) t2 = exttypes.get(v2.getChild(0).resolveID());
					else if (subform == SubForm.LBUB) t2 = "";
					else throw new VisitException(v2);
					String t = "";
					switch (subform){
					case SubForm.LBUB :types = "Iter::Ranges::Singleton"; break;
					// When one operand is the assigned variable itself, x = x + y is emitted as an
					// in-place update, x += y.
					case SubForm.SUM : if (Matcher.match(v1, n.getChild(0))){
							st = templates.getInstanceOf("rangeUpdate");
							st.add("id", visit(n.getChild(0)));
							st.add("op", "+=");
							st.add("val", visit(v2));
							return st;
						}
						if (Matcher.match(v2, n.getChild(0))){
							st = templates.getInstanceOf("rangeUpdate");
							st.add("id", visit(n.getChild(0)));
							st.add("op", "+=");
							st.add("val", visit(v1));
							return st;
						}
						t =  "Iter::Ranges::PLUS" ; 
						if (n.getChild(0).getNChildren()>0 && "Iter::Ranges::NarySum".equals(exttypes.get(n.getChild(0).getChild(0).resolveID()))){
							types="Iter::Ranges::NarySum";
							vals = "region,"+vals;
						}
						break;
					case SubForm.INTMINUS : t = "Iter::Ranges::MINUS" ;break;
					case SubForm.TIMES : t = "Iter::Ranges::TIMES" ;break;
					case SubForm.DIVTRUNC : t = "Iter::Ranges::DIVTRUNC" ;break;
					case SubForm.MODULO : t = "Iter::Ranges::MODULO" ;break;
					case SubForm.DIVUR : t = "Iter::Ranges::DIVUR" ;break;
					case SubForm.DIVLR : t = "Iter::Ranges::DIVLR" ;break;
					case SubForm.DIVFILTER : t = "Iter::Ranges::DIVFILTER" ;break;
						
					case SubForm.UNION : if (Matcher.match(v1, n.getChild(0))){
							st = templates.getInstanceOf("rangeUpdate");
							st.add("id", visit(n.getChild(0)));
							st.add("op", "|=");
							st.add("val", visit(v2));
							return st;
						}
						if (Matcher.match(v2, n.getChild(0))){
							st = templates.getInstanceOf("rangeUpdate");
							st.add("id", visit(n.getChild(0)));
							st.add("op", "|=");
							st.add("val", visit(v1));
							return st;
						}
						t =  "Iter::Ranges::Union" ;
						// When the target's first child is an n-ary union, the result reuses a
						// region, and operand iterators that are n-ary unions get reset
						// afterwards.
						if (n.getChild(0).getNChildren()>0 && "Iter::Ranges::NaryUnion".equals(exttypes.get(n.getChild(0).getChild(0).resolveID()))){
							types = "Iter::Ranges::NaryUnion";
							vals = "region,"+vals;
							if (t1.equals("Iter::Ranges::NaryUnion")){
								st.add("post",visit(v1).render()+".reset();");
							}
							if (t2.equals("Iter::Ranges::NaryUnion")){
								st.add("post",visit(v2).render()+".reset();");
							}
						}
						break;
					case SubForm.INTER : if (Matcher.match(v1, n.getChild(0))){
							st = templates.getInstanceOf("rangeUpdate");
							st.add("id", visit(n.getChild(0)));
							st.add("op", "&=");
							st.add("val", visit(v2));
							return st;
						}
						if (Matcher.match(v2, n.getChild(0))){
							st = templates.getInstanceOf("rangeUpdate");
							st.add("id", visit(n.getChild(0)));
							st.add("op", "&=");
							st.add("val", visit(v1));
							return st;
						}
						t =  "Iter::Ranges::Inter" ;break;
					case SubForm.SETMINUS : t =  "Iter::Ranges::Diff" ;break;
					default : throw new VisitException(val);
					}

					// The space before ">" keeps nested template arguments from forming ">>" in
					// the generated C++, e.g.
					// "Iter::Ranges::Union<IntSetRanges,Iter::Ranges::Minus >".
					if (types.equals("")) types=t+"<"+t1+","+t2+" >";
					exttypes.put(n.getChild(0), types);
				}
				break;
			default:
				Printer.println(n);
				System.out.println(CompilationToIdx.toIdx(n.getAncestorByForm(Form.PROPAG)));
				throw new VisitException(val);
			}
			st.add("type", types); // type of the variable
			if (vals.startsWith("region")) region = true; // the methods then declare it
			if (vals != "") st.add("vals",vals); //(arguments for the views to build)
			break;

		case Type.INTARRAY:
		case Type.SETARRAY:
		case Type.BOOLARRAY:
			// Only ARRAYDECL initialisers are handled here. Any other value falls through into
			// default and throws.
			if (n.getChild(1).getSubform()==SubForm.ARRAYDECL){
				if (n.getChild(1).getChild(0).getSubform()==SubForm.LBUB && Matcher.match(NodeFactory.getFactory().create("0"),n.getChild(1).getChild(0).getChild(0))){
					st = templates.getInstanceOf("simpleLocalArrayDecl");
					st.add("maxid",visit(n.getChild(1).getChild(0).getChild(1)));
				}else{
					st = templates.getInstanceOf("localArrayDecl");
					String rng = visit(n.getChild(1).getChild(0)).render();
					st.add("size" , rng+".min(),"+rng+".max()");
				}
				// Set arrays annotated sum, union or inter get n-ary iterator types, so later
				// expressions combining their elements resolve through exttypes.
				if (type==Type.SETARRAY){
					if (n.getChild(1).getInstruction().hasAnnotation("sum")){
						st.add("type","SETsum");
						exttypes.put(n.getChild(0), "Iter::Ranges::NarySum");
					}else if (n.getChild(1).getInstruction().hasAnnotation("union")){
						st.add("type","SETunion");
						exttypes.put(n.getChild(0), "Iter::Ranges::NaryUnion");
					}else if (n.getChild(1).getInstruction().hasAnnotation("inter")){
						st.add("type","SETinter");
						exttypes.put(n.getChild(0), "Iter::Ranges::NaryInter");
					}else{
						st.add("type", Helper.getTypeName(type-Type.ARRAY));
						exttypes.put(n.getChild(0), "IntSetRanges");
					}
				}else st.add("type", Helper.getTypeName(type-Type.ARRAY));
				st.add("id", visit(n.getChild(0)));
				break;
			}
			// any other array initialisation is not supported
		default :
			Printer.println(n);
			throw new RuntimeException("Not yet implemented : visitAssign with type "+type+" "+Helper.getTypeName(type));
		// Although it is placed after default, the INTVARARRAY case is still reached directly by that type.
		case Type.INTVARARRAY:
			st = templates.getInstanceOf("localCPVarDecl");
			st.add("type", Helper.getTypeName(type));
			st.add("id", visit(n.getChild(0)));
			st.add("val", visit(n.getChild(1)));
			return st;
		}
		// Every assignment that does not return early gets "notype" unless its subform is ASSIGNdecl.
		if (n.getSubform()!=SubForm.ASSIGNdecl)
			st.add("notype", true);
		return st;
	
	}
	
	@Override
	protected ST visitFreshVar(Node n) {
		ST st = super.visitFreshVar(n);
		// As in array declarations, a range starting at the literal 0 is replaced by its upper
		// bound alone.
		if (n.getNChildren()>=2 
				&& n.getChild(1).getSubform()==SubForm.LBUB 
				&& Matcher.match(NodeFactory.getFactory().create("0"),n.getChild(1).getChild(0))){
			st.remove("range");
			st.add("maxid",visit(n.getChild(1).getChild(1)));
		}
		return st;
	}
	@Override
	protected ST visitUnop(Node n) {
		ST st = null;
		Instruction instr = n.getInstruction();
		Node child = n.getChild(0);
		Instruction chins = child.getInstruction();
		switch (instr.getSubform()){
		// When the child has subform RANGE, subform MIN yields the constant 0 and subform MAX yields
		// the child minus 1. Every other case defers to the base class.
		case SubForm.MIN:
			if (chins.getSubform()==SubForm.RANGE){
				st = templates.getInstanceOf("num");
				st.add("n",0);
			}
			break;
		case SubForm.MAX:
			if (chins.getSubform()==SubForm.RANGE){
				st = templates.getInstanceOf("id");
				st.add("val","("+visit(child).render()+"-1)");
			}
			break;
		default:
			break;
		}
		if (st!=null) return st;
		else return super.visitUnop(n);

	}

	@Override
	protected GeneralOutput.TypeName visitParam(Node n) {
		// Set parameters are registered as IntSetRanges so that range expressions and loops over
		// them can resolve an iterator type.
		if (n.getType()==Type.SET){
			exttypes.put(n, "IntSetRanges");
		}
		return super.visitParam(n);
	}
}
