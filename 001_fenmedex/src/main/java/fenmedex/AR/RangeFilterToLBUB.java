/*
 * The Visitor calls after on each node once its children are done, so a parent finds its
 * children's bounds already in rangelb and rangeub; before and between do nothing. Bounds are
 * built from min, max, sum and minus nodes and are left unsimplified. apply clears both maps and
 * the mod flag on each call.
 */
package fenmedex.AR;

import fenmedex.Actor;
import fenmedex.Form;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.VisitException;
import fenmedex.Visitor;
import fenmedex.tools.Copier;
import fenmedex.tools.Matcher;

import java.util.HashMap;
import java.util.Map;

/**
 * Bottom-up pass that attaches lower and upper bound expressions to range nodes (type SET, form not
 * ID). Where bounds are known it rewrites the node into an explicit lb..ub range (form BINOP, subform
 * LBUB). apply returns whether any node was rewritten.
 */
public class RangeFilterToLBUB implements Actor {
	// for each node n, its lower bound and upper bound.
	private Map<Node,Node> rangelb;
	/**
	 * Every put into rangelb in after is paired with a put into rangeub for the same node, so
	 * checking rangelb alone tells whether both bounds exist.
	 */
	private Map<Node,Node> rangeub;
	private boolean mod;
	
	public boolean apply(Node n) {
		rangelb = new HashMap<Node,Node>();
		rangeub = new HashMap<Node,Node>();
		Visitor v = new Visitor(this);
		mod = false;
		v.visit(n);
		return mod;
	}
	
	public void before(Node n) {
		
	}

	public void between(Node n) {
		
	}

	public void after(Node n) {
		Instruction instr = n.getInstruction();
		// Only set-valued nodes that are not identifiers get bounds; any subform not listed below
		// throws VisitException.
		if (instr.getType()==Type.SET && instr.getForm()!=Form.ID) {
			switch (instr.getSubform()) {
				
			case SubForm.INTMINUS: 
				// Negating a range swaps and negates its bounds, e.g. -(2..5) becomes (-5)..(-2).
				if (instr.getForm()==Form.UNOP && rangeub.containsKey(n.getChild(0))) {
					Node min = new Node("-",Form.UNOP,SubForm.INTMINUS,Type.INT);
					Node max = new Node("-",Form.UNOP,SubForm.INTMINUS,Type.INT);
					min.addChild(rangeub.get(n.getChild(0)));
					max.addChild(rangelb.get(n.getChild(0)));
					n.removeAllChildren();
					instr.setForm(Form.BINOP);
					instr.setSubform(SubForm.LBUB);
					instr.setText("..");
					n.addChild(min);
					n.addChild(max);
					rangelb.put(n,min);
					rangeub.put(n,max);
					mod = true;
				}
				break;
				
			// These subforms record no bounds, so an enclosing node that needs their bounds is
			// left as it is.
			case SubForm.UNION:
			case SubForm.SETMINUS:
			case SubForm.DOM:
			case SubForm.ARRAYACCESS:
			case SubForm.TIMES:
			case SubForm.DIVTRUNC:
			case SubForm.DIVUR:
			case SubForm.DIVLR:
			case SubForm.DIVFILTER:
			case SubForm.MODULO:
			case SubForm.ITE:
				break;

			case SubForm.INTER:
				// An intersection runs from the largest lower bound to the smallest upper bound,
				// e.g. 1..5 and 3..8 give max(1,3)..min(5,8); one child without bounds blocks the
				// rewrite.
				if (instr.getForm() == Form.EXTOP) {
					boolean bnd = true;
					for (Node n2:n.getChildren()) {
						bnd = bnd && rangelb.containsKey(n2);
					}
					if (bnd) {
						Node min = new Node("min",Form.EXTOP,SubForm.MIN,Type.INT);
						Node max = new Node("max",Form.EXTOP,SubForm.MAX,Type.INT);
						for (Node n2:n.getChildren()) {
							min.addChild(rangeub.get(n2));
							max.addChild(rangelb.get(n2));
						}
						n.removeAllChildren();
						instr.setForm(Form.BINOP);
						instr.setSubform(SubForm.LBUB);
						instr.setText("..");
						n.addChild(max);
						n.addChild(min);
						rangelb.put(n,max);
						rangeub.put(n,min);
						mod = true;
					}
				} else if (instr.getForm() == Form.NARYOP) {
					// For the indexed form, copies of children 0 and 1 go into both new nodes,
					// followed by the bounds of the body, child 2, giving a max over the index of
					// the body's lower bounds up to a min over it of its upper bounds.
					if (rangeub.containsKey(n.getChild(2))) {
						Node min = new Node("min",Form.NARYOP,SubForm.MIN,Type.INT);
						Node max = new Node("max",Form.NARYOP,SubForm.MAX,Type.INT);
						min.addChild(Copier.copy(n.getChild(0)));
						max.addChild(Copier.copy(n.getChild(0)));
						min.addChild(Copier.copy(n.getChild(1)));
						max.addChild(Copier.copy(n.getChild(1)));
						min.addChild(rangeub.get(n.getChild(2)));
						max.addChild(rangelb.get(n.getChild(2)));
						n.removeAllChildren();
						instr.setForm(Form.BINOP);
						instr.setSubform(SubForm.LBUB);
						instr.setText("..");
						n.addChild(max);
						n.addChild(min);
						rangelb.put(n,max);
						rangeub.put(n,min);
						mod = true;
					}
				} else throw new RuntimeException("Not covered case");
				break;

			// range filtered by a comparison between the index and another expression
			case SubForm.FILTER:
				// Child 0 is the index, child 1 the filtered range and child 2 the condition; only
				// a bounded range is handled.
				if (rangeub.containsKey(n.getChild(1))) {
					Node ind = n.getChild(0);
					Node cond = n.getChild(2);
					// getBoundType hands back the other side of the condition through
					// otherNodeOfLastCall, so bnd must be read right after this call.
					int cas = getBoundType(cond,ind);
					Node bnd = otherNodeOfLastCall;
					Node min = null;
					Node max = null;
					switch (cas) {
					// Strict bounds shift by one, e.g. i < 4 over 0..10 gives 0..min(10, 4-1); the
					// bound expression bnd is reused without copying.
					case LT:
						rangelb.put(n,rangelb.get(n.getChild(1)));
						min = new Node("min",Form.EXTOP,SubForm.MIN,Type.INT);
						min.addChild(rangeub.get(n.getChild(1)));
						Node m1 = new Node("-",Form.BINOP,SubForm.INTMINUS,Type.INT);
						m1.addChild(bnd);
						m1.addChild(new Node("1",Form.VAL,SubForm.NUM,Type.INT));
						min.addChild(m1);
						rangeub.put(n,min);
						break;
					case GT:
						rangeub.put(n,rangeub.get(n.getChild(1)));
						max = new Node("max",Form.EXTOP,SubForm.MAX,Type.INT);
						max.addChild(rangelb.get(n.getChild(1)));
						Node p1 = new Node("+",Form.EXTOP,SubForm.SUM,Type.INT);
						p1.addChild(bnd);
						p1.addChild(new Node("1",Form.VAL,SubForm.NUM,Type.INT));
						max.addChild(p1);
						rangelb.put(n,max);
						break;
					case LEQ:
						rangelb.put(n,rangelb.get(n.getChild(1)));
						min = new Node("min",Form.EXTOP,SubForm.MIN,Type.INT);
						min.addChild(rangeub.get(n.getChild(1)));
						min.addChild(bnd);
						rangeub.put(n,min);
						break;
					case GEQ:
						rangeub.put(n,rangeub.get(n.getChild(1)));
						max = new Node("max",Form.EXTOP,SubForm.MAX,Type.INT);
						max.addChild(rangelb.get(n.getChild(1)));
						max.addChild(bnd);
						rangelb.put(n,max);
						break;
					default:
						break;
					}
					// When cas is 0 no bounds are recorded for n and the node stays a filter.
					if (cas!=0) {
						n.removeAllChildren();
						instr.setForm(Form.BINOP);
						instr.setSubform(SubForm.LBUB);
						instr.setText("..");
						n.addChild(rangelb.get(n));
						n.addChild(rangeub.get(n));
						mod = true;
					}
				}
				break;

			// EMPTYSET gets the inverted bounds sup..inf and UNIVERSE the widest inf..sup; neither is
			// rewritten.
			case SubForm.EMPTYSET :
				rangelb.put(n,new Node("sup",Form.VAL,SubForm.SUP,Type.INT));
				rangeub.put(n,new Node("inf",Form.VAL,SubForm.INF,Type.INT));
				break;
				
			case SubForm.UNIVERSE :
				rangelb.put(n,new Node("inf",Form.VAL,SubForm.INF,Type.INT));
				rangeub.put(n,new Node("sup",Form.VAL,SubForm.SUP,Type.INT));
				break;
				
			// the node bounds itself
			case SubForm.RANGE:
				// A RANGE keeps its form and leaves mod unchanged; its bounds are min and max
				// nodes over a copy of itself.
				Node min = new Node("min",Form.UNOP,SubForm.MIN,Type.INT);
				Node max = new Node("max",Form.UNOP,SubForm.MAX,Type.INT);
				min.addChild(Copier.copy(n));
				max.addChild(Copier.copy(n));
				rangelb.put(n,min);
				rangeub.put(n,max);
				break;
					
			// 0..3
			case SubForm.LBUB:
				// The bounds are the node's own children, not copies.
				rangelb.put(n,n.getChild(0));
				rangeub.put(n,n.getChild(1));
				break;

			case SubForm.SETEXTENSION :
				// Only a one-element extension has bounds, each a copy of that element; other
				// sizes get none.
				if (n.getNChildren()==1) {
					rangelb.put(n,Copier.copy(n.getChild(0)));
					rangeub.put(n,Copier.copy(n.getChild(0)));
				}
				break;
				
			// sum of ranges: bounds are the sums of the bounds
			case SubForm.SUM:
				// E.g. (0..2) + (1..3) becomes (0+1)..(2+3), each side an unsimplified SUM node.
				boolean bnd = true;
				for (Node n2:n.getChildren()) {
					bnd = bnd && rangelb.containsKey(n2);
				}
				if (bnd) {
					Node lb = new Node("+",Form.EXTOP,SubForm.SUM,Type.INT);
					Node ub = new Node("+",Form.EXTOP,SubForm.SUM,Type.INT);
					for (Node n2:n.getChildren()) {
						lb.addChild(rangelb.get(n2));
						ub.addChild(rangeub.get(n2));
					}
					n.removeAllChildren();
					instr.setForm(Form.BINOP);
					instr.setSubform(SubForm.LBUB);
					instr.setText("..");
					n.addChild(lb);
					n.addChild(ub);
					rangelb.put(n,lb);
					rangeub.put(n,ub);
					mod = true;
				}
				break;

				
			default: throw new VisitException(n);
			}
		}
	}
	
	/**
	 * Nonzero codes, so getBoundType can return 0 for no usable bound.
	 */
	private final int LT = 1;
	private final int GT = 2;
	private final int LEQ = 3;
	private final int GEQ = 4;
	/**
	 * Second result of getBoundType: the side of the condition opposite the index; it keeps its
	 * previous value when the call returns 0.
	 */
	private Node otherNodeOfLastCall = null;
	
	/**
	 * Classifies cond as a bound on ind, flipping the relation when ind is on the right, e.g. (< 5
	 * i) gives GT with other side 5; a condition without exactly two children, without ind on
	 * either side, or with another relation gives 0.
	 */
	private int getBoundType(Node cond, Node ind) {
		int cas = 0;
		if (cond.getChildren().size()!=2) return cas;
		Node c1 = cond.getChild(0);
		Node c2 = cond.getChild(1);
		if (cond.getSubform()==SubForm.LT) {
			if (Matcher.match(c1,ind)) {
				cas = LT;
				otherNodeOfLastCall = c2;
			} else if (Matcher.match(c2,ind)) {
				cas = GT;
				otherNodeOfLastCall = c1;
			}
		} else if (cond.getSubform()==SubForm.GT) {
			if (Matcher.match(c1,ind)) {
				cas = GT;
				otherNodeOfLastCall = c2;
			} else if (Matcher.match(c2,ind)) {
				cas = LT;
				otherNodeOfLastCall = c1;
			}
		} else if (cond.getSubform()==SubForm.LEQ) {
			if (Matcher.match(c1,ind)) {
				cas = LEQ;
				otherNodeOfLastCall = c2;
			} else if (Matcher.match(c2,ind)) {
				cas = GEQ;
				otherNodeOfLastCall = c1;
			}
		} else if (cond.getSubform()==SubForm.GEQ) {
			if (Matcher.match(c1,ind)) {
				cas = GEQ;
				otherNodeOfLastCall = c2;
			} else if (Matcher.match(c2,ind)) {
				cas = LEQ;
				otherNodeOfLastCall = c1;
			}
		}
		return cas;
	}

}
