package fenmedex.compilation;

import fenmedex.Actor;
import fenmedex.Form;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.VisitException;
import fenmedex.Visitor;
import fenmedex.pattern.PatternInstantiation;
import fenmedex.scopesAndVariables.FreeVariables;
import fenmedex.scopesAndVariables.Scope;
import fenmedex.tools.Copier;
import fenmedex.tools.Helper;
import fenmedex.tools.Printer;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the n-ary operators whose body is independant of the looping variable.
 * In this case, we replace the n-ary op with its body, or with the product of the range cardinal and the body
 */
public class SimplifyNaryWithIndependantBody implements Actor {

	private List<Node> nodes, nodesAll, nodesFilter;
	private List<Node> nodesSum;

	/**
	 * Rewrites are applied only after the full traversal, so the visitor never walks a tree being
	 * changed.
	 */
	public SimplifyNaryWithIndependantBody(Node n) {
		nodes = new ArrayList<Node>();
		nodesSum = new ArrayList<Node>();
		nodesAll = new ArrayList<Node>();
		nodesFilter = new ArrayList<Node>();

		Visitor v = new Visitor(this);
		v.visit(n);

		for (Node node : nodes)
			modify(node);
		for (Node node : nodesSum)
			modifySum(node);
		for (Node node : nodesAll)
			modifyAll(node);
		for (Node node : nodesFilter)
			modifyFilter(node);

	}

	/**
	 * The body does not depend on the index, so its value alone replaces the operator. For first
	 * and last the body is the condition: the first or last element of the range if it holds,
	 * else the neutral value.
	 */
	private void modify(Node node) {
		if (node.getSubform()==SubForm.FIRST || node.getSubform()==SubForm.LAST) {
			PatternInstantiation pi = NodeFactory.getFactory().createPattern(node.getSubform()==SubForm.FIRST ? "(ite:int (?c) (minS (?rng)) (sup))" : "(ite:int (?c) (maxS (?rng)) (inf))");
			pi.addMatch("?c", node.getChild(2));
			pi.addMatch("?rng", node.getChild(1));
			Copier.copyInto(pi.instantiate(), node);
		}
		else
			Copier.copyInto(node.getChild(2), node);
	}

	private void modifySum(Node n) {
		NodeFactory nf = NodeFactory.getFactory();
		// The body counts once per element, e.g. a 4-element range with body 5 gives 20.
		PatternInstantiation pi = nf.createPattern("(* (card (?rng)) (?body))");
		pi.addMatch("?rng", n.getChild(1));
		pi.addMatch("?body", n.getChild(2));

		Copier.copyInto(pi.instantiate(), n);
	}

	private void modifyFilter(Node node) {
	}

	/**
	 * The built array collapses to its body, so the target loses one array level (ARRAY in the type
	 * code). Each indexed use becomes the variable itself, each RANGE parent of a use takes
	 * the range, and any other use aborts.
	 */
	private void modifyAll(Node node) {
		Node rng = node.getChild(1);
		Copier.copyInto(node.getChild(2), node);
		Node var = node.getParent().getChild(0);
		var.getInstruction().setType(var.getType()-Type.ARRAY);
		Scope sc = var.getInstruction().getScope();
		for (Node use : sc.getUses(var.getText())) {
			if (use.getParent().getSubform()==SubForm.ARRAYACCESS) {
				use.getInstruction().setType(use.getType()-Type.ARRAY);
				Copier.copyInto(use, use.getParent());
			}
			else if (use.getParent().getSubform()==SubForm.RANGE)
				Copier.copyInto(rng, use.getParent());
			else
				throw new VisitException(node);
		}
	}

	@Override
	public void before(Node n) {
		Instruction instr = n.getInstruction();

		if (instr.getForm() == Form.NARYOP
				&& n.getParent().getForm()==Form.ASSIGN
				&& FreeVariables.isIndependantOf(n.getChild(2), n.getChild(0).getText()) 
				) {
			switch (instr.getSubform()) {		
			case SubForm.UNION:
			case SubForm.INTER:
			case SubForm.OR:
			case SubForm.AND:
			case SubForm.MIN:
			case SubForm.MAX:
			case SubForm.FIRST:
			case SubForm.LAST:
				nodes.add(n);
				break;

			case SubForm.ALL:
				nodesAll.add(n);
				break;
			case SubForm.FILTER:
				nodesFilter.add(n);
				break;
			case SubForm.TIMES:
				System.out.println("TODO");
				break;
			case SubForm.SUM:
				nodesSum.add(n);
				break;
			default:
				Printer.println(n);
				throw new RuntimeException("forgotten case for unfolding "+Helper.getSubFormName(instr.getSubform()));
			}

		}

	}


	@Override
	public void after(Node n) {
	}

	@Override
	public void between(Node n) {
	}
}
