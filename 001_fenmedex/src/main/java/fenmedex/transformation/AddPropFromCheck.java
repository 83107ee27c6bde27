package fenmedex.transformation;

import fenmedex.AR.Simplification;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.compiler.Environment;
import fenmedex.functions.check2prop.Check2Prop;
import fenmedex.scopesAndVariables.ScopeFinder;
import fenmedex.verif.Assert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Generate propagators from checkers
 */
public class AddPropFromCheck {

	private Environment env;

	/**
	 * @param n  a constraint without any structure
	 */
	public AddPropFromCheck(Node n, boolean force, String pname, Environment env_) {
		this.env = env_;
		Assert.form(n, Form.CSTR);
		visitCstr(n, force, pname);
	}


	private void visitCstr(Node n, boolean force, String pname) {
		List<Node> c = new ArrayList<Node>();
		boolean hasProp = false;
		for (Iterator iterator = n.getChildren().iterator(); iterator.hasNext();) {
			Node n2 = (Node) iterator.next();
			if (n2.getForm() == Form.PROPAG) {
				hasProp = true;
				continue;
			}
			if (n2.getForm() == Form.CHECKER)
				c.add(n2);
		}
			
		// An existing PROPAG child blocks generation unless force is set. Otherwise one result is
		// added for each CHECKER child.
		if (!force && hasProp)
			return;
		for (int i = 0 ; i < c.size() ; i++ ) {
			Node ci = c.get(i);
			// Works on a copy, so the matcher and the simplification leave the original CHECKER
			// child unchanged.
			ci = fenmedex.tools.Copier.copy(ci);
			env.getMatchers().getMatcher("eqb2i2logic").apply(ci);
			Simplification.simplifyBinarize(ci);			
			// Without pname, each result takes the copy's text. With pname, names run pname,
			// pname1, pname2 by index.
			Node p = Check2Prop.getPropagator(ci, (pname == null || pname.equals("")) ? ci.getText() :
				(pname+(i>0 ? Integer.toString(i) : "")));
			p.getInstruction().addAnnotation("DR");
			n.addChild(p);
			new ScopeFinder(p, n.getScope());
			}
		return;
		}

}
