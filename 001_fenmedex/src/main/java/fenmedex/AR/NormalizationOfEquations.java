package fenmedex.AR;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.tools.Matcher;

public class NormalizationOfEquations {

	// replace (R a b) with (R (a-b) 0) if neither a nor b is a 0.
	public static boolean apply(Node n) {
		if (n.getType()!=Type.BOOL) return false;
		int s = n.getSubform();
		if (s==SubForm.INTEQ || s==SubForm.NEQ ||
			s==SubForm.LEQ || s==SubForm.GEQ ||
			s==SubForm.LT || s==SubForm.GT) {
			Node n1 = n.getChild(0);
			Node n2 = n.getChild(1);
			Node z = NodeFactory.getFactory().create("0");
			// Nothing changes when either side already matches 0.
			if (!Matcher.match(n1,z) && !Matcher.match(n2,z)) {
				Node m = NodeFactory.getFactory().create("-");
				m.addChild(n1);
				m.addChild(n2);
				n.addChild(m);
				n.addChild(z);
				return true;
			} else return false;
		} else return false;
	}
	
	// replace (R a 0) and (R 0 a) with  (negativeside R) 
	// where negativeside contains a only-negative monome.
	public static boolean apply2(Node n) {
		// Applies only when one side matches 0; if both do, the right side becomes par. It fires
		// only if par has a negated term ordered by NodeComparator before every non-negated term.
		// That side is then wrapped in "--" in its own place.
		if (n.getType()!=Type.BOOL) return false; 
		int s = n.getSubform();
		if (s==SubForm.INTEQ || s==SubForm.NEQ ||
			s==SubForm.LEQ || s==SubForm.GEQ ||
			s==SubForm.LT || s==SubForm.GT) {
			Node n1 = n.getChild(0);
			Node n2 = n.getChild(1);
			Node z = NodeFactory.getFactory().create("0");
			Node par = null;
			if (Matcher.match(n1,z)) {
				par = n2;
			} else {
				if (!Matcher.match(n2,z)) return false;
				par = n1;
			}
			Node mp = null;
			Node mn = null;
			NodeComparator comp = NodeComparator.get();
			for (Node nn:par.getChildren()) {
				if (nn.getSubform()==SubForm.INTMINUS && nn.getForm()==Form.UNOP) {
					if (mn==null || comp.compare(mn, nn.getChild(0))>0) mn = nn.getChild(0);
				} else {
					if (mp==null || comp.compare(mp, nn)>0) mp = nn;
				}
			}
			if (mn==null) return false;
			if (mp!=null && comp.compare(mp, mn)<=0) return false;
			Node neg = NodeFactory.getFactory().create("--");
			n.replaceChild(neg, par);
			neg.addChild(par);
			// negating one side reverses the relation
			switch (s) {
			// INTEQ and NEQ stay as they are, while LT and GT, GEQ and LEQ swap, matching valueOfEquation
			// where 8 is < and 9 is >.
			case SubForm.LEQ :
				n.getInstruction().setSubform(SubForm.GEQ);
				break;
			case SubForm.GEQ :
				n.getInstruction().setSubform(SubForm.LEQ);
				break;
			case SubForm.LT :
				n.getInstruction().setSubform(SubForm.GT);
				break;
			case SubForm.GT :
				n.getInstruction().setSubform(SubForm.LT);
				break;
			}
			return true;
		} else return false;
		
		
	}
}
