package fenmedex.transformation;

import fenmedex.Constraints;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.functions.check2prop.Check2Satis;
import fenmedex.scopesAndVariables.ScopeFinder;
import fenmedex.tools.Copier;

/**
 * Replace satis/entail within constraint calls by the corresponding instructions  
 */
public class CheckSatisEntailReplacement extends CallReplacement {
	
	private Constraints c;
	
	/**
	 * @param n call node of a constraint
	 * @param c  the set of constraints where search data for cstr
	 */
	public CheckSatisEntailReplacement(Node n, Constraints c, boolean onlymeta) {
		super(n,c, onlymeta);
		this.c = c;
		apply();
		}
	
	protected void collectInto(Node n) {
		if (n.getSubform() == SubForm.CHECKentail) 
			collect(n);
		else if (n.getSubform() == SubForm.CHECKsatis)
			collect(n);
		else if (n.getSubform() == SubForm.CHECKcheck)
			collect(n);
		else
			for (Node n2 : n.getChildren())
				collectInto(n2);
		return;
		}

	
	protected boolean distrib() {
		return false;
		}
	
	
	protected Node getReplacement(Node cstr, Node cstrcall) {
		Node n = cstrcall.getParent();
		String[] names = null;
		// Names are the call's second child text, if present, then the nearest CHECKER ancestor's
		// text. The PROPAG ancestor is used when there is no CHECKER one.
		if (n.getAncestorByForm(Form.CHECKER) != null) { 
			if (n.getChildren().size() > 1) 
				names = new String[] {n.getChild(1).getText(), n.getAncestorByForm(Form.CHECKER).getText()};
			else
				names = new String[] {n.getAncestorByForm(Form.CHECKER).getText()};
			}
		else if (n.getChildren().size() > 1) 
			names = new String[] {n.getChild(1).getText(), n.getAncestorByForm(Form.PROPAG).getText()};
		else
			names = new String[] {n.getAncestorByForm(Form.PROPAG).getText()};
		Node res = null;
		Node check = Constraints.getChecker(cstr, true, names).getChild(0);
		// collectInto collects only subforms CHECKentail, CHECKsatis and CHECKcheck, so apply never reaches the null
		// branch.
		int subform = cstrcall.getParent().getSubform();
		if (subform == SubForm.CHECKcheck) {
			res = Copier.copy(check);
			}
		else if (subform == SubForm.CHECKentail) 
			res = Check2Satis.getEntailment(check);
		else if (subform == SubForm.CHECKsatis)
			res = Check2Satis.getSatisfaction(check);
		else
			return null;
		
		//Should not be possible to do the ScopeFinder on cstr directly  ? CheckSatis cannot be a subtree of cstr
		//   possible for the DECL/DEF levels, not enough for leafs   
		//   a DECL/DEF node cannot have more than one child, no the igc
		Node tmp = fenmedex.NodeFactory.getFactory().create("checker");
		cstr.addChild(tmp);
		tmp.addChild(res);
		new ScopeFinder(cstr, c); //TODO CallReplacement (passer cstrcall.getInstruction().getScope() ?)
		tmp.removeChild(res);
		cstr.removeChild(tmp);
		if (res.getInstruction().getScope() == null)
			res.getInstruction().setScope(tmp.getInstruction().getScope());
		return res;
		}
	
}
