package fenmedex.outputv4;

import fenmedex.Constraints;
import fenmedex.Form;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.Type;
import fenmedex.VisitException;
import fenmedex.tools.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.stringtemplate.v4.ST;

/**
 * Output that generates the FlatZinc post methods for Gecode.
 */
public class GecodeFZNOutput extends CompilationOutput {

	public GecodeFZNOutput() {
		this("outputv4/ToGecodeFZN.stg");
	}
	protected GecodeFZNOutput(String fname) {
		super(fname);
		// Enables the Bool annotation check in visitDIFF, so Bool-annotated parameters are told
		// apart from unannotated ones of the same type id.
		useBoolVar = true;
	}

	// top-level, only matches constraint lists
	@Override
	public ST visit(Node n) {
		ST st = null;
		Instruction instr = n.getInstruction();
		switch (instr.getForm()) {
			case Form.CONTAINER:
			case Form.CSTRS: 
				{
					// outer: list of CSTR
					st = templates.getInstanceOf("cstrs");
					// Random id from 0 to 999, so it can differ between runs.
					st.add("uid", (int) (Math.random() * 1000.0));
					Map<String, List<Node>> cstrs = new HashMap<String, List<Node>>();  //e.g., cname -> child node
					// group the exportable constraints by name
					for (Node child : n.getChildren()) {
						String name = Constraints.getConstraintName(child);
						boolean ok = true; //valid to export ?
						// grab all params
						for(Node item : child.getChild(0).getChildren()) {
							int type = item.getType();
							// parameters of this kind cannot be exported
							if ((type % Type.ARRAY) == Type.SET) {
								// One such parameter excludes the whole constraint.
								ok = false;
							}
						}
						// Only constraints named with the FZN_ prefix get a post method.
						if (ok && name.startsWith("FZN_") && !Constraints.isMetaConstraint(child)) {	
							if (!cstrs.containsKey(name)) {
								//create new if nonexistent
								cstrs.put(name, new ArrayList<Node>());
							}
							cstrs.get(name).add(child);
						}
					}
					// for each cstr
					for (String name : cstrs.keySet()) {
						List<Node> cstr = cstrs.get(name);
						// create post method
						ST post = templates.getInstanceOf("post");
						post.add("name", name);
						st.add("cstr", post);
						// The first FZN_ is dropped, e.g. "FZN_foo" gives "foo".
						st.add("cname", name.replaceFirst("FZN_", "")); 
						post.add("body", visitDIFF(cstr, 0));
					}
				}
				break;
			default:
				throw new VisitException(n);
		}
		return st;
	}

	// builds nested conditions on the parameter types to tell the variants of a constraint apart
	private ST visitDIFF(List<Node> cstr, int discParam) {
		// A single constraint needs no type test.
		if (cstr.size() == 1) {
			return visitCSTR(cstr.get(0));
		} else {
			Map<String, List<Node>> sep = new HashMap<String, List<Node>>();
			for(Node child: cstr) {
				Instruction param = child.getChild(0).getChild(discParam).getInstruction();
				int typeId = param.getType();
				String type = Helper.getTypeName(typeId);
				// Only type ids INTVAR and INTVARARRAY with the Bool annotation get their own type names.
				if (useBoolVar && param.hasAnnotation("Bool")) {
					if (param.getType() == Type.INTVAR) {
						type = "BOOLVAR";
					} else if (param.getType() == Type.INTVARARRAY) {
						type = "BOOLVARARRAY";
					}
				}
				if (!sep.containsKey(type)) {
					sep.put(type, new ArrayList<Node>());
				}
				sep.get(type).add(child);
			}
			
			// All share this parameter's type, so move on to the next parameter.
			if (sep.size() == 1) {
				return visitDIFF(cstr, discParam + 1);
			} else {
				ST res, st;
				res = st = templates.getInstanceOf("cond");
				// Builds an else-chain, one cond per type. With types A, B, C: if A, else if B,
				// else C. The last type is never tested.
				while (sep.size() > 2) {
					String type = sep.keySet().iterator().next();
					st.add("idx", discParam);
					st.add("type", type);
					st.add("thenb", visitDIFF(sep.remove(type), discParam + 1));
					ST tmp = st;
					st = templates.getInstanceOf("cond");
					tmp.add("elseb", st);
				}
				String type = sep.keySet().iterator().next();
				st.add("idx", discParam);
				st.add("type", type);
				st.add("thenb", visitDIFF(sep.remove(type), discParam + 1));
				st.add("elseb", visitDIFF(sep.values().iterator().next(), discParam + 1));
				return res;
			}
		}
	}

	@Override
	protected ST visitCSTR(Node n) {
		ST st = templates.getInstanceOf("cstr");
		for (Node child: n.getChild(0).getChildren()) {
			GeneralOutput.TypeName typeName = visitParam(child);
			// hack: namespace conflict
			if (typeName.name.equals("s")) {
				typeName.name = "_s"; 
			}
			// hack: namespace conflict
			if (typeName.name.equals("ce")) {
				typeName.name = "_ce";
			}
			// hack: namespace conflict
			if (typeName.name.equals("ann")) {
				typeName.name = "_ann";
			}
			st.add("variables", typeName);
		}
		return st;
	}

}
