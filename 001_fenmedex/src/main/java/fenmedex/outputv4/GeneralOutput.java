/*
 * Turns a tree of Node instructions into text by filling StringTemplate templates from the group
 * file that the constructor loads. getOutput stores the Fenmedex and its events, then calls visit
 * on the root. visit dispatches on the instruction form to the per-form visit methods. Those
 * methods visit their children recursively and add the resulting ST objects as attributes of the
 * parent template, and the root template is rendered at the end. The fields idxs, evts,
 * use_bnd_evt and useBoolVar are shared state, read during the walk by visitPropag and by the DOM
 * case of visitUnop. The chosen group file must define every template name that the visited nodes
 * reach.
 */
package fenmedex.outputv4;

import fenmedex.Constraints;
import fenmedex.FileLocations;
import fenmedex.Form;
import fenmedex.Instruction;
import fenmedex.NaryopBehavior;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.VisitException;
import fenmedex.compilation.EventsToVarRegister;
import fenmedex.compilation.events.Event;
import fenmedex.compilation.events.Events;
import fenmedex.compilation.idxs.Fenmedex;
import fenmedex.compiler.CompilationToIdx;
import fenmedex.tools.Helper;
import fenmedex.tools.Printer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

public class GeneralOutput extends GenericOutput {
	protected STGroup templates;
	protected Fenmedex idxs;
	protected Events evts;
	
	/**
	 * Group-file paths that can be passed to the constructor; they are resolved as resources next
	 * to FileLocations.
	 */
	public static final String PRE = "outputv4/";
	public static final String COMET = PRE + "ToComet.stg";
	public static final String COMETTEST = PRE + "ToCometTest.stg";
	
	public static final String INDEXICAL = PRE + "ToIndexical.stg";
	public static final String LATEX = PRE + "ToLatex.stg";
	
	public static final String GECODE = PRE + "ToGecode.stg";
	public static final String GECODE_HEADER = PRE + "ToGecodeHeader.stg";
	public static final String GECODE_SOURCE = PRE + "ToGecodeSource.stg";
	public static final String GECODETEST = PRE + "ToGecodeTest.stg";
	public static final String GECODEFZN = PRE + "ToGecodeFZN.stg";
	
	public static final String OSCAR = PRE + "ToOscarCP.stg";
	
	public static final String JACOP = PRE + "ToJacop.stg";
	
	/**
	 * When true, visitPropag passes the propagator's events through minmaxtobnd before simplifying
	 * them.
	 */
	protected boolean use_bnd_evt;
	/**
	 * When true, dom() of an INTVAR whose identifier carries the Bool annotation is typed BOOLVAR
	 * instead of the usual type name.
	 */
	protected boolean useBoolVar;
	
	
	/**
	 * fname is a relative path, so Class.getResource resolves it inside the package of
	 * FileLocations. The angle-bracket delimiters mean template expressions are written as <attr>.
	 * Both flags start false.
	 */
	public GeneralOutput(final String fname) {
		super();
		this.templates = new STGroupFile(FileLocations.class.getResource(fname),
				"UTF-8", '<', '>');
		this.idxs = null;
		this.use_bnd_evt = false;
		this.useBoolVar = false;
	}

	
	/**
	 * Returns null for a null tree. With a null Fenmedex the events field keeps any earlier
	 * value but is not read.
	 */
	public String getOutput(final Node n, final Fenmedex idxs) {
		if (n == null)
			return null;
		// idxs is stored before visiting because visitPropag reads it to decide whether to emit
		// events.
		this.idxs = idxs;
		if (idxs != null) 
			evts = idxs.getEvents();
		return visit(n).render();
	}

	/**
	 * Maps each node to one template instance and returns it unrendered, so parents can nest it.
	 * Two kinds of node return raw text through the "text" template: UNKNOWN, and VAL nodes whose
	 * subform has no case. An empty INSTRS returns null, and a form with no case throws.
	 */
	public ST visit(Node n) {
		ST st = null;
		Instruction instr = n.getInstruction();
		switch (instr.getForm()) {
		case Form.ID:
			st = visitID(n);
			break;
		case Form.UNKNOWN:
			return templates.getInstanceOf("text").add("t", n.getText());
				
		case Form.COMMENT:
			st = templates.getInstanceOf("desc");
			st.add("body", n.getText());
			break;
			
		case Form.INCLUDE:
			st = templates.getInstanceOf("include");
			st.add("fname", n.getText());
			break;
			
		case Form.STATEMENT:
			st = templates.getInstanceOf("statement");
			st.add("stat", n.getText());
			st.add("arg", visit(n.getChild(0)));
			break;
			
		case Form.INSTRS:
			// Children are visited and added in order, so the indexicals appear in the output in
			// tree order.
			st = templates.getInstanceOf("fenmedex"); 
			for (final Node n2: n.getChildren())	
				st.add("indexical", visit(n2));
			// An INSTRS with no children yields null rather than an empty "fenmedex" template.
			// Callers receive this null as the attribute value.
			if (n.getNChildren() == 0)
				return null;
			break;
		case Form.CHECKER:
			return visitChecker(n);
			
		case Form.CONTAINER:
		case Form.CSTRS:
			st = visitCSTRS(n);
			break;
		case Form.CSTR:
			st = visitCSTR(n);
			break;
		case Form.CSTRCALL:
			st = visitCstrcall(n);
			break;
		case Form.FORALL:
			st = visitForall(n);
			break;
		case Form.VARREG:
			st = templates.getInstanceOf("varRegister");
			st.add("var", visit(n.getChild(0)));
			// The node's numeric type is passed unchanged as "ev". VARREG nodes reach here from
			// the tree that visitPropag builds with EventsToVarRegister.
			st.add("ev", n.getType());
			break;
			
		case Form.INSTR:
			st = visitInstr(n);
			break;
			
		case Form.PROPAG:			
			st = visitPropag(n);
			break;

		case Form.METHOD:
			st = visitMethod(n);
			break;
		case Form.ASSIGN:
			st = visitAssign(n);
			break;
			
		case Form.COND:
			st = visitCond(n);
			break;

		case Form.IDX:
			st = visitIdx(n);
			break;
		case Form.EXTOP:
			st = visitExtop(n);
			break;
		case Form.UNOP:
			st = visitUnop(n);
			break;
		case Form.BINOP:
			st = visitBinop(n);
			break;
		case Form.NARYOP:
			st = visitNaryop(n);
			break;
		case Form.TERNARYOP:
			st = visitTernaryOp(n);
			break;
			
		case Form.VAL:
			// VAL nodes are split further by subform; the constants emptyset, U, sup and inf take
			// no attributes.
			switch (instr.getSubform()) {
			case SubForm.EMPTYSET:
				st = templates.getInstanceOf("emptyset");
				break;
			case SubForm.UNIVERSE:
				st = templates.getInstanceOf("U");
				break;
			case SubForm.SUP:
				st = templates.getInstanceOf("sup");
				break;
			case SubForm.INF:
				st = templates.getInstanceOf("inf");
				break;
			case SubForm.FRESHVAR:
				st = visitFreshVar(n);
				break;
			default:
				return templates.getInstanceOf("text").add("t", n.getText());
			}
			break;
		default:
			throw new RuntimeException("Missing Form case " + Helper.getFormName(instr.getForm()));
		}
		return st;
	}
	
	/**
	 * Each child of a CONTAINER or CSTRS node is rendered in order and added under "cstr".
	 */
	protected ST visitCSTRS(final Node n) {
		ST st;
		st = templates.getInstanceOf("cstrs");

			for (Node n2: n.getChildren()) {
				st.add("cstr", visit(n2));
			}
		return st;
	}

	protected ST visitID(final Node n) {
		return templates.getInstanceOf("text").add("t", n.getText());
	}



	/**
	 * A checker adds no wrapper template of its own; only its first child is rendered.
	 */
	protected ST visitChecker(final Node n) {
		return visit(n.getChild(0));
	}

	/**
	 * Holds the type name and identifier of a parameter or local variable, and is added as a
	 * template attribute. The templates read it through the getters. The constructor leaves annot
	 * null.
	 */
	public class TypeName {
		public String type;
		public String name;
		public String annot;
		
		TypeName(final String type, final String name) {
			this.type = type; this.name = name;
			annot = null;
		}
		
		public String getType() { return type; }
		public String getName() { return name; }
		public String getAnnot() { return annot; }
	}
	
	/**
	 * The type name comes from the node's own type and the name from its text. Compare
	 * visitLocVar, which reads both from the first child.
	 */
	protected TypeName visitParam(final Node n) {
		String t = Helper.getTypeName(n.getType());
		String s = n.text();
		return new TypeName(t, s);
	}

	/**
	 * Domain and range are optional. With zero children the bare freshvar template is returned;
	 * with one child only the domain is set.
	 */
	protected ST visitFreshVar(final Node n) {
		ST st;
		
		st = templates.getInstanceOf("freshvar");
		if (n.getNChildren() >= 1)
			st.add("domain", visit(n.getChild(0)));			
		if (n.getNChildren() >= 2)
			st.add("range", visit(n.getChild(1)));
		return st;
	}

	
	/**
	 * Handles three instruction subforms. DECL takes its type from the declared child rather than
	 * from the DECL node itself. Any other subform throws VisitException.
	 */
	private ST visitInstr(Node n) {
		ST st = null;
		switch (n.getSubform()) {
		case SubForm.ADD2SET:
			st = templates.getInstanceOf("add2set");
			st.add("s", visit(n.getChild(0)));
			st.add("v", visit(n.getChild(1)));
			break;
		case SubForm.DECL:
			st = templates.getInstanceOf("decl");
			st.add("val", visit(n.getChild(0)));
			st.add("type", Helper.getTypeName(n.getChild(0).getType()));
			break;
		case SubForm.RETURN:
			st = templates.getInstanceOf("return");
			st.add("val", visit(n.getChild(0)));
			break;
		default:
			throw new VisitException(n);
		}
		return st;
	}

	/**
	 * Each of the three method kinds wraps its first child as "body" in its own template. Any
	 * other subform throws.
	 */
	private ST visitMethod(Node n) {
		ST st = null;
		switch (n.getSubform()) {
		case SubForm.METHODcreate:
			st = templates.getInstanceOf("methodCreate");
			st.add("body", visit(n.getChild(0)));
			break;
		case SubForm.METHODpost:
			st = templates.getInstanceOf("methodPost");
			st.add("body", visit(n.getChild(0)));
			break;
		case SubForm.METHODpropag:
			st = templates.getInstanceOf("methodPropag");
			st.add("body", visit(n.getChild(0)));
			break;
		default:
			throw new VisitException(n);
		}

		return st;
	}

	/**
	 * The first child supplies the constraint name as plain text. The children of the second child
	 * are the call arguments, added in order under "args".
	 */
	protected ST visitCstrcall(final Node n) {
		ST st;
		st = templates.getInstanceOf("cstrcall");		
		st.add("name", n.getChild(0).getText());
		for (Node n2: n.getChild(1).getChildren()) {
			st.add("args", visit(n2));
		}
		return st;
	}
	/**
	 * The second child is the guarded part. A third child, when present, becomes the "otherwise"
	 * branch.
	 */
	protected ST visitCond(final Node n) {
		ST st;
		st = templates.getInstanceOf("cond");		
		st.add("b", visit(n.getChild(0)));
		st.add("indexical", visit(n.getChild(1)));
		if (n.getNChildren() > 2)
			st.add("otherwise", visit(n.getChild(2)));
		return st;
	}
	/**
	 * The first child lists the constraint's parameters. Every other child is sorted by form into
	 * comments, checks or propagators.
	 */
	protected ST visitCSTR(final Node n) {
		ST st;
		st = templates.getInstanceOf("cstr");
		st.add("name", Constraints.getConstraintName(n));
		st.add("fname", Constraints.getFullConstraintName(n));
		
		for (Node n2: n.getChild(0).getChildren())	{
			st.add("variables", visitParam(n2));
		}
		for (Node n2: n.getChildren()) {
			// This is an identity test, so only the first child object is skipped.
			if (n2 != n.getChild(0)) {
				if (n2.getForm() == Form.COMMENT) {
					st.add("comment", visit(n2));
				}
				else if (n2.getForm() == Form.CHECKER) {
					st.add("checks", visit(n2));
				}
				else {
					ST propag = visit(n2);
					// "/tocome" templates are not emitted as propagators
					if (!propag.getName().equals("/tocome")) {
						st.add("propags", propag);
						// Names are added right after their propagator, so the "propags" and
						// "propagnames" lists stay in step index by index.
						st.add("propagnames", Constraints.getPropagatorName(n2));
					}
				}
			}
		}
		return st;
	}
	/**
	 * The first child holds the propagator's methods and local declarations. The parameters come
	 * from the first child of the parent, so a propagator must sit directly under a constraint
	 * whose first child is its parameter list.
	 */
	protected ST visitPropag(final Node n) {
		ST st;
		st = templates.getInstanceOf("propagator");
		st.add("name", Constraints.getPropagatorName(n));
		
		for (Node n2: n.getChild(0).getChildren())	{
			// A method with subform METHODcreate becomes the init part; any other method goes to the body.
			if (n2.getForm() == Form.METHOD) {
				if(n2.getSubform() == SubForm.METHODcreate) {
					st.add("init", visit(n2));
				}
				else {
					st.add("body", visit(n2));
				}
			} else {
				// Apart from methods, only declarations (subform DECL) are allowed here; anything
				// else is printed for context and rejected.
				if (n2.getSubform() == SubForm.DECL)
					st.add("localvariables", visitLocVar(n2));
				else
				{
					// Prints the enclosing constraint in idx form, which gives context for the
					// VisitException that follows.
					System.out.println(CompilationToIdx.toIdx(n.getAncestorByForm(Form.CSTR)));
					throw new VisitException(n2);
				}
			}
		}
		
		// The propagator repeats the parameters of its enclosing constraint under "variables".
		for (Node n2: n.getParent().getChild(0).getChildren())	{
			st.add("variables", visitParam(n2));
		}
		
		// Events are emitted only when getOutput was given a non-null Fenmedex; otherwise the
		// template has no events.
		if (idxs != null) {
			// The events for this propagator pass through several stages in order: optional bound
			// conversion, array-range simplification, simplify, then removal of kinds already
			// covered by another kind in the set. The result is turned into a VARREG node tree and
			// rendered as "events".
			Set<Event> evs = evts.getEvents(n);
			if (use_bnd_evt) {
				evs =evts.minmaxtobnd(evs);
			}
			evts.simplifyArrayRanges(evs);	
			
			evs = evts.simplify(evs);
			// for each event kind, the event kinds that cover it
			Map<Integer,List<Integer>> coveredby = new HashMap<>();
			// Each key is an event kind and its list gives the kinds that cover it. For example,
			// kind 1 is covered by 6, 4, 2 or 8, and kind 8 is covered by none.
			coveredby.put(1, Arrays.asList(6, 4, 2, 8));
			coveredby.put(2, Arrays.asList(6, 8));
			coveredby.put(4, Arrays.asList(6, 8));
			coveredby.put(6, Arrays.asList(8));
			coveredby.put(8, Arrays.asList(new Integer[0]));
			evs = evts.removeMoreSpecificEvents(evs, coveredby);
			Node c = EventsToVarRegister.apply(evs);
			st.add("events", visit(c));
		}
		return st;
	}

	/**
	 * A DECL node carries its type and name on its first child, not on itself.
	 */
	private TypeName visitLocVar(Node n) {
		String t = Helper.getTypeName(n.getChild(0).getType());
		String s = n.getChild(0).text();
		return new TypeName(t, s);
	}

	
	/**
	 * The children are, in order, the loop identifier, the set iterated over and the body. The
	 * "reverse" attribute is true only when the instruction has the reverse annotation.
	 */
	protected ST visitForall(final Node n) {
		ST st;
		st = templates.getInstanceOf("forall");
		st.add("id", visit(n.getChild(0)));
		st.add("set", visit(n.getChild(1)));
		st.add("fenmedex", visit(n.getChild(2)));
		st.add("reverse", n.getInstruction().hasAnnotation("reverse"));
		return st;
	}

	/**
	 * Only ITE is supported. Its three children become the condition, the true branch and the
	 * false branch.
	 */
	private ST visitTernaryOp(Node n) {
		ST st = null;
		final Instruction instr = n.getInstruction();
		
		switch (instr.getSubform()) {
		case SubForm.ITE:
		// Type VOID selects the prefix form; every other type selects ite_infix.
		if (instr.getType() == Type.VOID)
			st = templates.getInstanceOf("ite");
		else
			st = templates.getInstanceOf("ite_infix");
		st.add("cond", visit(n.getChild(0)));
		st.add("t", visit(n.getChild(1)));
		st.add("f", visit(n.getChild(2)));
		return st;

		default : throw new VisitException(n);
		}
	}

	/**
	 * Chooses a template by operator family: boolean, integer arithmetic, comparison, membership,
	 * range, array access or set operation. The two children become the two operands. For the
	 * integer divisions, "/" and "/f" are marked infix, while "/^" and "/_" are not.
	 */
	protected ST visitBinop(final Node n) {
		ST st = null;
		final Instruction instr = n.getInstruction();
		
		switch (instr.getSubform()) {
		case SubForm.ANDTHEN:
		case SubForm.ORELSE:
		case SubForm.BOOLEQ:
			st = templates.getInstanceOf("binBoolOp");
			// The boolean operators and the comparisons reuse the instruction's own text as the
			// operator. The other cases write a fixed operator string.
			st.add("op", instr.getText());
			st.add("i1", visit(n.getChild(0)));
			st.add("i2", visit(n.getChild(1)));	
			st.add("infix", true);
			break;
		case SubForm.DIVTRUNC:
			st = templates.getInstanceOf("binIntOp");
			st.add("op", "/");
			st.add("infix", true);
			st.add("i1", visit(n.getChild(0)));
			st.add("i2", visit(n.getChild(1)));	
			break;
		case SubForm.DIVUR:
			st = templates.getInstanceOf("binIntOp");
			st.add("op", "/^");
			st.add("infix", false);
			st.add("i1", visit(n.getChild(0)));
			st.add("i2", visit(n.getChild(1)));	
			break;
		case SubForm.DIVLR:
			st = templates.getInstanceOf("binIntOp");
			st.add("op", "/_");
			st.add("infix", false);
			st.add("i1", visit(n.getChild(0)));
			st.add("i2", visit(n.getChild(1)));	
			break;
		case SubForm.DIVFILTER:
			st = templates.getInstanceOf("binIntOp");
			st.add("op", "/f");
			st.add("infix", true);
			st.add("i1", visit(n.getChild(0)));
			st.add("i2", visit(n.getChild(1)));	
			break;
		case SubForm.MODULO:
			st = templates.getInstanceOf("binIntOp");
			st.add("op", "mod");
			st.add("infix", true);
			st.add("i1", visit(n.getChild(0)));
			st.add("i2", visit(n.getChild(1)));	
			break;
		case SubForm.LT:
		case SubForm.GT:
		case SubForm.GEQ:
		case SubForm.LEQ:
		case SubForm.INTEQ:
		case SubForm.NEQ:
			st = templates.getInstanceOf("boolIntOp");
			st.add("op", instr.getText());
			st.add("i1", visit(n.getChild(0)));
			st.add("i2", visit(n.getChild(1)));		
			break;
		case SubForm.INSET:
			// When the right side is a dom() node (subform DOM), the variable inside it is passed
			// straight to varinclusion instead of rendering the domain as a set.
			switch (n.getChild(1).getSubform()) {
			case SubForm.DOM:
				st = templates.getInstanceOf("varinclusion");
				st.add("i", visit(n.getChild(0)));
				st.add("v", visit(n.getChild(1).getChild(0)));
				break;
			default:
				st = templates.getInstanceOf("inclusion");
				st.add("i", visit(n.getChild(0)));
				st.add("s", visit(n.getChild(1)));
				break;
			}
			break;
		case SubForm.LBUB:
			// Renders a range from the first child (lower bound) to the second child (upper
			// bound).
			st = templates.getInstanceOf("fromto");
			st.add("i1", visit(n.getChild(0)));
			st.add("i2", visit(n.getChild(1)));	
			break;	
		case SubForm.ARRAYACCESS:
			st = templates.getInstanceOf("arrayaccess");
			st.add("arr", visit(n.getChild(0)));
			st.add("ind", visit(n.getChild(1)));
			break;
		case SubForm.SETMINUS:
			st = templates.getInstanceOf("binSetOp");
			st.add("op", "minus");
			st.add("i1", visit(n.getChild(0)));
			st.add("i2", visit(n.getChild(1)));	
			st.add("infix", true);
			break;	
		case SubForm.INTMINUS:
			st = templates.getInstanceOf("binIntOp");
			st.add("op", "-");
			st.add("infix", true);
			st.add("i1", visit(n.getChild(0)));
			st.add("i2", visit(n.getChild(1)));	
			break;
		case SubForm.SETEQ:
			st = templates.getInstanceOf("boolSetOp");
			st.add("op", "seteq");
			st.add("s1", visit(n.getChild(0)));
			st.add("s2", visit(n.getChild(1)));
			break;
		case SubForm.SUBSETEQ:
			st = templates.getInstanceOf("boolSetOp");
			st.add("op", "subseteq");
			st.add("s1", visit(n.getChild(0)));
			st.add("s2", visit(n.getChild(1)));
			break;
		// A subform with no case fails with both the form name and the subform name in the
		// message.
		default:
			throw new RuntimeException("Missing Form/subform case " + Helper.getFormName(instr.getForm())
					+ "/" + Helper.getSubFormName(instr.getSubform()));
		}
		return st;
	}
	
	/**
	 * Covers literal set extensions and n-ary operators written with explicit operands.
	 * SETEXTENSION renders every child under "vals".
	 */
	protected ST visitExtop(final Node n) {
		ST st = null;
		final Instruction instr = n.getInstruction();
		
		switch (instr.getSubform()) {
		case SubForm.SETEXTENSION:
			st = templates.getInstanceOf("extension");
			for (Node n2: n.getChildren())
				st.add("vals", visit(n2));
			break;
			
		case SubForm.UNION:
		case SubForm.INTER:
		case SubForm.OR:
		case SubForm.AND:
		case SubForm.MIN:
		case SubForm.MAX:
		case SubForm.TIMES:
		case SubForm.SUM:
			// fold the operands left to right into nested binary operations
			ST tmp = visit(n.getChild(0));
			// Example: SUM of a, b, c with type INT builds binIntOp(binIntOp(a, b), c). The first
			// loop pass combines a and b, and the second wraps that result with c. With one child
			// the loop does not run, and the result comes from that child alone.
			for (int i = 1; i < n.getChildren().size(); i++) {			
				// The template follows the expression's type: INT, SET or BOOL. The operator text
				// and the infix flag come from NaryopBehavior for the subform.
				switch (instr.getType()) {
				case Type.INT: st = templates.getInstanceOf("binIntOp"); break;
				case Type.SET: st = templates.getInstanceOf("binSetOp"); break;
				case Type.BOOL: st = templates.getInstanceOf("binBoolOp"); break;
				}
				st.add("op", NaryopBehavior.getBinop(instr.getSubform()));
				st.add("infix", NaryopBehavior.isInfix(instr.getSubform()));
				st.add("i1", tmp);
				st.add("i2", visit(n.getChild(i)));
				tmp = st;
			}
			if (tmp instanceof ST)
				st = tmp;
			else {
				st = templates.getInstanceOf("id");
				st.add("val", tmp);
			}				
				
			break;
	
		default:
			throw new VisitException(n);
		}
		return st;
	}
	
	/**
	 * Example: x[i][j] is an ARRAYACCESS whose first child is another ARRAYACCESS, whose first
	 * child is the ID x. The loop walks down to x and checks the Bool annotation on the
	 * instruction that x resolves to. An identifier that does not resolve gives false.
	 */
	public boolean isBoolean(Node n) {
		// Only array accesses (subform ARRAYACCESS) may lie between the node and its identifier; anything
		// else throws rather than returning false.
		while (n.getForm() != Form.ID) {
			if (n.getSubform() != SubForm.ARRAYACCESS)
				throw new VisitException(n);
			n = n.getChild(0);
		}
		if (n.resolveID() == null)
			return false;
		return (n.resolveID().getInstruction().hasAnnotation("Bool"));
	}
	
	/**
	 * The first child is fetched before the switch, so every unary node must have at least one
	 * child. Most cases wrap that child in a single template named after the operator.
	 */
	protected ST visitUnop(final Node n) {
		ST st = null;
		final Instruction instr = n.getInstruction();
		Node child = n.getChild(0);
		final Instruction chins = child.getInstruction();

		switch (instr.getSubform()) {
		case SubForm.NOT:
			st = templates.getInstanceOf("not");
			st.add("bool", visit(child));
			break;
		case SubForm.BOUND:
			st = templates.getInstanceOf("bound");
			st.add("v", visit(child));
			break;
		case SubForm.CARD:
			st = templates.getInstanceOf("card");
			st.add("s", visit(child));
			break;
		case SubForm.INTMINUS:
			// Type INT renders integer negation; every other type renders set negation.
			if (n.getType() == Type.INT) {
				st = templates.getInstanceOf("minusi");
				st.add("i", visit(child));
			} else {
				st = templates.getInstanceOf("minuss");
				st.add("s", visit(child));
			}
			break;
		case SubForm.VAL:
			st = templates.getInstanceOf("val");
			st.add("v", visit(child));
			break;
		case SubForm.RANGE:
			st = templates.getInstanceOf("range");
			st.add("variables", visit(child));
			break;
		case SubForm.DOM:
			st = templates.getInstanceOf("dom");
			st.add("v", visit(child));
			// The "type" attribute normally comes from the child's type. It becomes BOOLVAR only
			// when three things hold together: the child is an INTVAR, useBoolVar is on, and
			// isBoolean finds the Bool annotation.
			int type = child.getType();
			String typename = Helper.getTypeName(type);
			if (type == Type.INTVAR && useBoolVar && isBoolean(child)) {
				typename = "BOOLVAR";
				System.out.println("found");
			}
			st.add("type", typename);
			break;
		
		case SubForm.MAX:
			// Max and min accept only children of type INTVAR or SET; other types throw.
			switch (chins.getType()) {
			case Type.INTVAR:
				st = templates.getInstanceOf("max");
				st.add("v", visit(child));
				break;
			case Type.SET:
				st = templates.getInstanceOf("maxs");
				st.add("s", visit(child));
				break;
			default:
				throw new VisitException(n);
			}
			break;
			
		case SubForm.MIN:
			switch (chins.getType()) {
			case Type.INTVAR:
				st = templates.getInstanceOf("min");
				st.add("v", visit(child));
				break;
			case Type.SET:
				st = templates.getInstanceOf("mins");
				st.add("s", visit(child));
				break;
			default:
				// Prints the enclosing method before failing, to show where the unsupported min
				// operand occurs.
				System.out.println(Printer.toStringln(n.getAncestorByForm(Form.METHOD)));
				throw new RuntimeException("Missing Form/subform/child case"
						+ instr.getForm() + "/" + instr.getSubform() + "/" + Helper.getTypeName(chins.getType()));
			}
			break;

		case SubForm.FIRST:
			st = templates.getInstanceOf("firstA");
			st.add("variables", visit(child));
			break;
		case SubForm.LAST:
			st = templates.getInstanceOf("lastA");
			st.add("variables", visit(child));
			break;
		case SubForm.B2I:
			st = templates.getInstanceOf("b2i");
			st.add("b", visit(child));
			break;
		case SubForm.LENGTH:
			st = templates.getInstanceOf("len");
			st.add("variables", visit(child));
			break;	
		case SubForm.ISEMPTY:
			st = templates.getInstanceOf("isempty");
			st.add("s", visit(child));
			break;	
		case SubForm.CHECKcheck: 
			st = templates.getInstanceOf("checkcheck");
			st.add("c", visit(child));
			break;	
		case SubForm.CHECKsatis: 
			st = templates.getInstanceOf("checksatis");
			st.add("c", visit(child));
			break;	
		case SubForm.CHECKentail: 
			st = templates.getInstanceOf("checkentail");
			st.add("c", visit(child));
			break;
		case SubForm.ARRAYDECL:
			st = visitArrayDecl(n);
			break;
		default:
			throw new VisitException(n);
		}
		return st;
	}

	/**
	 * The first child gives the array's index range.
	 */
	protected ST visitArrayDecl(Node n) {
		ST st = templates.getInstanceOf("arraydecl");
		Instruction instr = n.getInstruction(); 
		st.add("rng", visit(n.getChild(0)));
		// The instruction type carries the element type offset by ARRAY, e.g. type INTVARARRAY yields the
		// name for type INTVAR.
		st.add("type",  Helper.getTypeName((instr.getType() - Type.ARRAY)));
		return st;
	}
	
	/**
	 * Handles comprehension forms whose three children are a bound identifier, the set it ranges
	 * over and the expression (or, for FILTER, the condition). UNION and INTER use narySetOp; the
	 * remaining operators, including the boolean OR, AND and ALL, all use naryIntOp.
	 */
	protected ST visitNaryop(final Node n) {
		ST st = null;
		final Instruction instr = n.getInstruction();
		
		switch (instr.getSubform()) {
		case SubForm.UNION:
		case SubForm.INTER:
			st = templates.getInstanceOf("narySetOp");
			st.add("op", instr.getText());
			st.add("id", visit(n.getChild(0)));
			st.add("set", visit(n.getChild(1)));	
			st.add("expr", visit(n.getChild(2)));
			break;
		case SubForm.OR:
		case SubForm.AND:
		case SubForm.ALL:
		case SubForm.MIN:
		case SubForm.MAX:
		case SubForm.TIMES:
		case SubForm.FIRST:
		case SubForm.LAST:
		case SubForm.SUM:
			st = templates.getInstanceOf("naryIntOp");
			st.add("op", instr.getText());
			st.add("id", visit(n.getChild(0)));
			st.add("set", visit(n.getChild(1)));	
			st.add("expr", visit(n.getChild(2)));
			break;
		case SubForm.FILTER:
			st = templates.getInstanceOf("setRestriction");
			st.add("id", visit(n.getChild(0)));
			st.add("set", visit(n.getChild(1)));	
			st.add("cond", visit(n.getChild(2)));
			break;		
		default:
			throw new RuntimeException("Missing Form/subform case " + Helper.getFormName(instr.getForm())
					+ "/" + Helper.getSubFormName(instr.getSubform()));
		}
		return st;
	}
	
	/**
	 * The domain-changing indexicals pair the variable (first child) with a set or integer (second
	 * child). IDXentailed and IDXfailed read no children, and IDXpost renders a single argument.
	 */
	public ST visitIdx(final Node n) {
		ST st = null;
		final Instruction instr = n.getInstruction();
		
		switch (instr.getSubform()) {
		case SubForm.IDXpos:
			st = templates.getInstanceOf("baseindexical");
			st.add("var", visit(n.getChild(0)));
			st.add("set", visit(n.getChild(1)));
			break;
		case SubForm.IDXneg:
			st = templates.getInstanceOf("negindexical");
			st.add("var", visit(n.getChild(0)));
			st.add("set", visit(n.getChild(1)));
			break;
		case SubForm.IDXlb:
			st = templates.getInstanceOf("lbindexical");
			st.add("var", visit(n.getChild(0)));
			st.add("int", visit(n.getChild(1)));
			break;
		case SubForm.IDXub:
			st = templates.getInstanceOf("ubindexical");
			st.add("var", visit(n.getChild(0)));
			st.add("int", visit(n.getChild(1)));
			break;
		case SubForm.IDXassign:
			st = templates.getInstanceOf("assignindexical");
			st.add("var", visit(n.getChild(0)));
			st.add("int", visit(n.getChild(1)));
			break;
		case SubForm.IDXremove:
			st = templates.getInstanceOf("removeindexical");
			st.add("var", visit(n.getChild(0)));
			st.add("int", visit(n.getChild(1)));
			break;
		case SubForm.IDXentailed:
			st = templates.getInstanceOf("entail");
			break;
		case SubForm.IDXfailed:
			st = templates.getInstanceOf("failure");
			break;
		case SubForm.IDXpost: 
			st = templates.getInstanceOf("postindexical");
			st.add("arg", visit(n.getChild(0)));
			break;
		default:
			throw new RuntimeException("Missing Form/subform case" + instr.getForm() + "/" + instr.getSubform());	
		}
		return st;
	}
	/**
	 * Assignments and declarations with an initial value share the localVarDecl template. The
	 * first child is the target and the second is the value.
	 */
	protected ST visitAssign(Node n) {
		ST st = null;
		st = templates.getInstanceOf("localVarDecl");
		// Subform ASSIGNupdate passes an empty type string, so the template renders no type.
		if (n.getSubform() == SubForm.ASSIGNupdate)
			st.add("type", "");
		else
			st.add("type", Helper.getTypeName(n.getChild(0).getType()));
		st.add("id", visit(n.getChild(0)));
		st.add("val", visit(n.getChild(1)));
		return st;
	}
}
