package fenmedex.transformation;

import fenmedex.AR.Simplification;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.VisitException;
import fenmedex.tools.Copier;

/**
 * Generate a checker (generate corresponding preliminary subcontext)
 * replace var by val, remove delayTill subcontexts... 
 * creates the corresponding preliminary subcontext 
 * transforms what is below a propagator (call) so as to return a constraint (true, false, orElse...)
 * works fine (finds a contradiction) wi constraints in canonical forms 
 */
public class CheckCreator {

	/**
	 * Reassigned on every getChecker call. toCheck and its helpers rely on it being set.
	 */
	private static fenmedex.NodeFactory fact;
	
	/**
	 * @param n  a constraint without any structure
	 */
	public static Node getChecker(Node n) {
		fact = fenmedex.NodeFactory.getFactory();
		if (n.getForm() == Form.PROPAG) {
			// Copies first so the rewriting below does not reach the caller's node.
			n = Copier.copy(n);
			new LocalVarReplacement(n);
			Node res = toCheck(n);
			Simplification.simplify(res);
			return res;			
			}
		throw new RuntimeException("Node is not a propagator : "+n.getText());
		}
	
	
	private static Node toCheck(Node n) {
		Node res = null;
		switch (n.getForm()) {
			// More than one child becomes an andE of their checks. A single child is checked
			// directly. No child yields true.
			case Form.INSTRS: //TODO: to revise (andE vs and)
				if (n.getChildren().size() > 1) {
					res = fact.create("andE");
					for (Node n2 : n.getChildren())
						res.addChild(toCheck(n2));
					break; }
				if (n.getChildren().size() == 1) {
					res = toCheck(n.getChild(0));
					break;
					}
				res = fact.create("true");
				break;
			case Form.ASSIGN:
				res = fact.create("true");
				break;
			// Children a and b become orE(not(check a), check b).
			case Form.COND: {
				res = fact.create("orE");
				Node not = fact.create("not");
				not.addChild(toCheck(n.getChild(0)));
				res.addChild(not);
				res.addChild(toCheck(n.getChild(1)));
				break; }
			case Form.FORALL:
				res = fact.create("andN");
				res.addChild(toCheck(n.getChild(0)));
				res.addChild(toCheck(n.getChild(1)));
				res.addChild(toCheck(n.getChild(2)));
				break;
			case Form.IDX:  //TODO: revise idx (is that still a good way for replacing idx 
				res = toCheckIdx(n); 
				break;
			case Form.UNOP:
				res = toCheckUnop(n);
				break;
			case Form.TERNARYOP:
				res = fenmedex.tools.Copier.copyRoot(n);
				if (n.getSubform() == SubForm.ITE && n.getType() == Type.VOID)
					res.getInstruction().setType(Type.BOOL);
				for (Node n2 : n.getChildren())
					res.addChild(toCheck(n2));
				break;
			case Form.PROPAG: 
				res = fact.create("checker");
				res.addChild(toCheck(n.getChild(0)));
				break;
			default:
				res = fenmedex.tools.Copier.copyRoot(n);
				for (Node n2 : n.getChildren())
					res.addChild(toCheck(n2));		
				break;
			
			}
		return res;
	}
	
	private static Node toCheckUnop(Node n) {
		Node res = null;
		switch (n.getSubform()) {
			case SubForm.BOUND:
				res = fact.create("true");
				break;
			case SubForm.MIN:
			case SubForm.MAX:
				if (n.getChild(0).getType() == Type.INTVAR) {
					res = fact.create("val");
					res.addChild(toCheck(n.getChild(0)));
					break;
					}
			// Subforms MIN and MAX fall through to here when the operand's type is not INTVAR.
			default:
				res = fenmedex.NodeFactory.getFactory().copyRoot(n);
				res.addChild(toCheck(n.getChild(0))); //TOTO return true, false
				break;
			case SubForm.DOM: 
				res = fact.create("{}");
				res.addChild(fact.create("val"));
				res.getChild(0).addChild(toCheck(n.getChild(0)));
				break;
			//creation of temporary vars
			case SubForm.CHECKentail:
			case SubForm.CHECKsatis:
				res = fact.create("check");
				res.addChild(n.getChild(0));
				break;
			}
		return res;
	}
	
	
	
	private static Node toCheckIdx(Node n) {
		Node res = null;
		// A node with no children is accepted only for subforms IDXentailed and IDXfailed. Any other subform
		// throws.
		if (n.getChildren().size() == 0) {
			switch (n.getSubform()) {
				case SubForm.IDXentailed:
					res = fact.create("true");
					break;
				case SubForm.IDXfailed:
					res = fact.create("false");
					break;
				default:
					throw new VisitException(n);
				}
			return res;
			}
		// Any child count other than two, or subform IDXpost, becomes a check on the first child.
		if (n.getChildren().size() != 2 || n.getSubform() == SubForm.IDXpost) {
			res = fact.create("check");
			res.addChild(n.getChild(0));
			return res;
			}
		Node test1 = null;
		switch (n.getSubform()) {
			case SubForm.IDXpos: 
				res = NodeFactory.getFactory().create("inset");
				break;
			case SubForm.IDXneg: 
				res = NodeFactory.getFactory().create("not");
				test1 = NodeFactory.getFactory().create("inset");
				res.addChild(test1);
				break;
			case SubForm.IDXub: 
				res = NodeFactory.getFactory().create("<=");
				break;
			case SubForm.IDXlb: 
				res = NodeFactory.getFactory().create(">=");
				break;
			case SubForm.IDXassign:
				res = NodeFactory.getFactory().create("==");
				break;
			case SubForm.IDXremove:
				res = NodeFactory.getFactory().create("!=");
				break;
			default:
				throw new VisitException(n);
			}
		// For subform IDXneg, operands go into the inner inset and res stays the outer not. For
		// example, (x, s) becomes not(inset(val x, check s)).
		if (test1 == null)
			test1 = res;
		Node val = fact.create("val");
		val.addChild(toCheck(n.getChild(0)));
		test1.addChild(val);
		test1.addChild(toCheck(n.getChild(1)));
		return res;
	}
	
}
