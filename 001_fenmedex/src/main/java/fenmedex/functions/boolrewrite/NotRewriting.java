package fenmedex.functions.boolrewrite;

import fenmedex.AR.NodeComparator;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.NodeFactory;
import fenmedex.functions.Rule;
import fenmedex.functions.RuleApplicator;
import fenmedex.pattern.Matching;
import fenmedex.tools.Copier;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for negating an instruction or applying the minus 
 * operator on a node.
 */

public class NotRewriting {
	
	/**
	 * Shared by every instance and built once by the first constructor call, so later instances
	 * reuse the same rules.
	 */
	private static RuleApplicator ra;
	
	
	public NotRewriting(){
		if(ra==null){
			ra = new RuleApplicator();
			ra.addRules("functions/boolrewrite/boolfunctions.idx");
			// Folds the minus of a numeric literal: the text is parsed as an int and negated, so
			// "5" yields "-5".
			ra.addRule(new Rule("Minus",NodeFactory.getFactory().create("(?N:num)")){
				@Override
				public List<Node> apply(Matching m, RuleApplicator ra) {
					Node n = m.getMatch("?N");
					Integer i = -Integer.parseInt(n.getText());
					List<Node> res = new ArrayList<Node>(1);
					res.add(NodeFactory.getFactory().create(i.toString()));
					return res;
				}
			});
		}
	}
	
	
	/**
	 * Negate an instruction
	 * @param n the instruction
	 * @return false if the negation is identical to the 
	 * original instruction, true otherwisei.
	 */
	public boolean negate(Node n){
		// Any other node is left unchanged and reported as false.
		if(n.getType()!=Type.BOOL||n.getSubform()!=SubForm.NOT)
			return false;
		// The operand is rewritten, but the result is compared against the whole node n. Only a
		// differing result takes the place of n.
		List<Node> res = ra.apply(n.getChild(0),"Not");
		if(NodeComparator.get().compare(n,res.get(0))==0)
			return false;
		else{
			Copier.replace(res.get(0), n);
			return true;}
	}
	
	
	/**
	 * Transform the instruction, somehow containing
	 * a Minus operator into an instruction somehow
	 * refering to a search domain (as supported by Comet)
	 * @param n the instruction
	 * @return false if the negation is identical to the 
	 * original instruction, true otherwisei.
	 */
	public boolean minus(Node n){
		// Only nodes of type INT or SET with this form and subform are rewritten; all others return
		// false.
		if((n.getType()!=Type.SET&&n.getType()!=Type.INT)||n.getSubform()!=SubForm.INTMINUS||n.getForm()!=Form.UNOP)
			return false;
		List<Node> res = ra.apply(n.getChild(0),"Minus");
		if(NodeComparator.get().compare(n,res.get(0))==0)
			return false;
		else{
			Copier.replace(res.get(0), n);
			return true;}
	}
	
	/**
	 * Unlike minus, this leaves n untouched and returns the first rewrite result.
	 */
	public Node getMinus(Node n){
		List<Node> res = ra.apply(n,"Minus");
		return res.get(0);
	}

}
