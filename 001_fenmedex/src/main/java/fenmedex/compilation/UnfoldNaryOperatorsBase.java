package fenmedex.compilation;

import fenmedex.AR.Simplification;
import fenmedex.Actor;
import fenmedex.Form;
import fenmedex.Instruction;
import fenmedex.NaryopBehavior;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.Visitor;
import fenmedex.pattern.PatternInstantiation;
import fenmedex.tools.Copier;
import fenmedex.tools.Helper;
import fenmedex.tools.Printer;

import java.util.ArrayList;
import java.util.List;

/*
 * TODO: handle properly all nary Ops
 */

public class UnfoldNaryOperatorsBase implements Actor {

	private List<Node> nodes, nodesAll, nodesFL, nodesFilter;
	private boolean mod;

	/**
	 * Rewrites are applied after the visit, grouped by kind. Returns whether any node was
	 * collected; subform INTER is only reported and never counts.
	 */
	public boolean apply(Node n) {
		nodes = new ArrayList<Node>();
		nodesAll = new ArrayList<Node>();
		nodesFL = new ArrayList<Node>();
		nodesFilter = new ArrayList<Node>();

		mod=false;
		Visitor v = new Visitor(this);
		v.visit(n);

		for (Node node : nodes)
			modify(node);
		for (Node node : nodesAll)
			modifyAll(node);
		for (Node node : nodesFL)
			modifyFL(node);
		for (Node node : nodesFilter)
			modifyFilter(node);

		if (mod)
			Simplification.simplifyBinarize(n);

		return mod;
	}


	@Override
	public void before(Node n) {
		Instruction instr = n.getInstruction();

		if (instr.getForm() == Form.NARYOP
				&& n.getParent().getForm()==Form.ASSIGN) {
			switch (instr.getSubform()) {		
			case SubForm.UNION:
			case SubForm.OR:
			case SubForm.AND:
			case SubForm.MIN:
			case SubForm.MAX:
			case SubForm.TIMES:
			case SubForm.SUM:
				nodes.add(n);
				mod = true;
				break;

			case SubForm.ALL:
				nodesAll.add(n);
				mod = true;
				break;
			case SubForm.INTER:
				System.out.println("TODO unfolding for Subform "+Helper.getSubFormName(instr.getSubform()));
				Printer.println(n.getParent());
				break;
			case SubForm.FILTER:
				nodesFilter.add(n);
				mod = true;
				break;
			case SubForm.FIRST:
			case SubForm.LAST:
				nodesFL.add(n);
				mod = true;
				break;
			default:
				Printer.println(n);
				throw new RuntimeException("forgotten case for unfolding "+Helper.getSubFormName(instr.getSubform()));
			}

		}
	}

	/**
	 * The target starts at the operator's neutral value for its type, and a loop placed after the
	 * assignment does target = target OP body for each index. For example, summing i over 1..3
	 * gives 0, then 1, 3, 6.
	 */
	protected void modify(Node n) {
		Node assign = n.getParent();
		assert assign.getForm()==Form.ASSIGN;
		Node instrs  = assign.getParent();
		Node indice = n.getChild(0);
		Node range = n.getChild(1);
		Node op    = n.getChild(2);
		int subform = n.getSubform();

		assign.replaceChild(NaryopBehavior.getNeuter(subform, assign.getChild(0).getType()), 1);

		// Forall children are, in order: index, range, instructions.
		Node forall = new Node("forall", Form.FORALL, Type.VOID); 
		forall.addChild(indice);
		forall.addChild(range);

		Node forallinstrs = new Node("INSTRS", Form.INSTRS, Type.VOID );
		forall.addChild(forallinstrs);

		Node reassign = new Node("=", Form.ASSIGN, SubForm.ASSIGNupdate, Type.VOID);
		forallinstrs.addChild(reassign);
		// copy the left hand node
		Node var = Copier.copy(assign.getChild(0));
		reassign.addChild(var);

		// acc = acc OP x where OP is add or fun(acc, x)
		Node acc = new Node(NaryopBehavior.getBinop(subform),
				Form.EXTOP, subform, n.getType());
		reassign.addChild(acc);
		acc.addChild(Copier.copy(assign.getChild(0)));
		acc.addChild(op);

		instrs.addChildAfter(forall, assign);
	}


	/**
	 * Only indices whose condition holds are stored, so after the loop the target holds the last
	 * match visited. Subform FIRST runs the loop in reverse so the lowest match is kept. With no
	 * match, the target keeps its neutral value.
	 */
	protected void modifyFL(Node n) {
		// first and last
		Node assign = n.getParent();
		assert assign.getForm()==Form.ASSIGN;
		Node instrs  = assign.getParent();
		Node var = assign.getChild(0);
		Node indice = n.getChild(0);
		Node rng = n.getChild(1);
		Node cond = n.getChild(2);

		assign.replaceChild(NaryopBehavior.getNeuter(n.getSubform(), assign.getChild(0).getType()), 1);

		Node forall = new Node("forall", Form.FORALL, Type.VOID); 
		forall.addChild(indice);
		forall.addChild(rng);
		if (n.getSubform()==SubForm.FIRST)
			forall.getInstruction().addAnnotation("reverse");

		Node forallinstrs = new Node("INSTRS", Form.INSTRS, Type.VOID );
		forall.addChild(forallinstrs);

		Node ifnode = new Node("IF", Form.COND, Type.VOID);
		forallinstrs.addChild(ifnode);

		Node ifinstrs = new Node("INSTRS", Form.INSTRS, Type.VOID );

		ifnode.addChild(cond);
		ifnode.addChild(ifinstrs);

		Node reassign = new Node("=", Form.ASSIGN, SubForm.ASSIGNupdate, Type.VOID);
		ifinstrs.addChild(reassign);

		reassign.addChild(Copier.copy(var));
		reassign.addChild(Copier.copy(indice));
		instrs.addChildAfter(forall, assign);

	}


	/**
	 * Builds an empty-set assignment (using "=:" when the parent has subform ASSIGNupdate), then a loop
	 * adding each index whose condition holds. The generated nodes go in before the original
	 * assignment is removed, so they take its position.
	 */
	protected void modifyFilter(Node n) {

		NodeFactory nf = NodeFactory.getFactory();
		PatternInstantiation pi = nf.createPattern("(! (" + 
				(n.getParent().getSubform()==SubForm.ASSIGNupdate ?   "=:" : "=")
				+ "(?V) (e)) "
				+ "(forall (?i) (?rng) "
				+ "(INSTRS (if (?cond) (INSTRS (add (?V) (?i)))))))");
		pi.addMatch("?V",  n.getParent().getChild(0));
		pi.addMatch("?i",  n.getChild(0));
		pi.addMatch("?rng",   n.getChild(1));
		pi.addMatch("?cond",   n.getChild(2));
		Node nn = pi.instantiate();

		n.getParent().getParent().addChildrenBefore(nn.getChildren(), n.getParent());
		n.getParent().getParent().removeChild(n.getParent());
	}

	/**
	 * The target becomes an array declared over the range, and the loop assigns element [i] for
	 * each index. The element type is one array level (ARRAY) below the array type. The declaration
	 * gets a copy of the range, since the range node itself goes into the loop.
	 */
	protected void modifyAll(Node n) {
		Node assign = n.getParent();
		assert assign.getForm()==Form.ASSIGN;
		Node instrs = assign.getParent();
		Node var = assign.getChild(0);
		Node i1 = n.getChild(0);
		Node rng1 = n.getChild(1);
		Node op = n.getChild(2);
		int type = n.getType();

		Node arraydecl = new Node("arraydecl", Form.UNOP, SubForm.ARRAYDECL, type);

		// A body of form NARYOP and subform UNION marks the declaration with "union".
		if (op.getSubform()==SubForm.UNION && op.getForm()==Form.NARYOP)
			arraydecl.getInstruction().addAnnotation("union");

		arraydecl.addChild(Copier.copy(rng1));
		assign.replaceChild(arraydecl, n);

		Node forall = new Node("forall", Form.FORALL, Type.VOID); 
		forall.addChild(i1);
		forall.addChild(rng1);

		Node forallinstrs = new Node("INSTRS", Form.INSTRS, Type.VOID );
		forall.addChild(forallinstrs);

		Node reassign = new Node("=", Form.ASSIGN, SubForm.ASSIGNupdate, Type.VOID);
		forallinstrs.addChild(reassign);

		Node varind = new Node("[]", Form.BINOP, SubForm.ARRAYACCESS, type-Type.ARRAY);
		varind.addChild(Copier.copy(var));
		varind.addChild(Copier.copy(i1));

		reassign.addChild(varind);
		reassign.addChild(op);

		instrs.addChildAfter(forall, assign);
	}

	@Override
	public void after(Node n) {
		// nothing to do
	}

	@Override
	public void between(Node n) {
		// nothing to do
	}

}
