package fenmedex.transformation;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.compiler.Environment;
import fenmedex.pattern.PatternInstantiation;
import fenmedex.scopesAndVariables.ScopeFinder;
import fenmedex.verif.Assert;

/**
 * For a given constraint, generate the corresponding reified constraint(s)
 */
public class GenerateReifiedConstraint {
	
	private Environment env;
	private boolean force;
	private String suffix;

	//TODO: reprendre de generateBinarization et limiter aux parties utiles
	public GenerateReifiedConstraint(Node n, boolean force, String suffix, Environment env_) {
		Assert.form(n, Form.CSTR);
		this.env = env_;
		this.force = force;
		this.suffix = suffix;
		visitCstr(n);
		}
	
	
	private void visitCstr(Node n) {
		// Names already ending in suffix are skipped, so running this on its own output adds
		// nothing.
		if (n.getText().endsWith(suffix))
			return;
		String rname = n.getText()+suffix;			

		Node c = fenmedex.tools.Copier.copy(n);
		c.getInstruction().setText(rname);		

		//generate and attach an extra parameter	
		Node bparam = NodeFactory.getFactory().create("B", Form.ID, SubForm.NOSUB, Type.INTVAR);
		bparam.getInstruction().addAnnotation("Bool");
		c.getChild(0).addChild(bparam);
		
		//the new left or right hand side of declarations
		Node bid = NodeFactory.getFactory().create("B", Form.ID, SubForm.NOSUB, Type.INTVAR);
		
		//process the declarations
		for (int i = 1 ; i < c.getNChildren() ; ) {
			Node p = c.getChild(i);
			if (p.getForm() != Form.CHECKER) {
				//remove the other children
				c.removeChild(i);
				continue;
				}
			Node f = p.getChild(0);
			// F is wrapped so that B must lie in 0..1 and equal b2i(F).
			PatternInstantiation pi =
				NodeFactory.getFactory().createPattern(
						"(andE (memberof (val (?B)) (.. (0) (1))) (== (val (?B)) (b2i (?F))))");
			pi.addMatch("?B", bid);
			pi.addMatch("?F", f);
			p.replaceChild(pi.instantiate(), f);
			i++;
			}
				
		// the copy gets its own scope, where the new parameter is defined
		new ScopeFinder(c, n.getScope().getEnclosingScope());
		if (force || !env.getConstraints().hasSameConstraint(c))
			env.getConstraints().addConstraints(c, true);
		return;
		}
}
