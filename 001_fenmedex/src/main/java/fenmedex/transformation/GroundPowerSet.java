package fenmedex.transformation;

import fenmedex.AR.Simplification;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.Type;
import fenmedex.compiler.Environment;
import fenmedex.tools.Copier;
import fenmedex.verif.Assert;

import java.util.ArrayList;
import java.util.List;

/**
 * For a given constraint, generate the binarized constraint(s) and associate redefinitions (i2v)
 */
//TODO: Tester l'utilisation du bit 1 pour les bool
public class GroundPowerSet {
	
	private Environment env;
	private boolean useAnnot;

	//TODO: reprendre de generateBinarization et limiter aux parties utiles
	private GroundPowerSet(Environment env_, boolean useBoolAnnot) {
		this.env = env_;
		this.useAnnot = useBoolAnnot;
		}
	
	public static void apply(Node n, boolean useBoolAnnot, Environment env_) {
		Assert.form(n, Form.CSTR);
		(new GroundPowerSet(env_,useBoolAnnot)).visitCstr(n);
		}
	
	
	private void visitCstr(Node n) {

		List<Node> res = new ArrayList<Node>();
		res.add(n);
		for (Node param : n.getChild(0).getChildren()) {
			// Only the last two digits of the type count, so types INTVAR and INTVARARRAY both qualify.
			if (param.getType() % Type.ARRAY != Type.INTVAR)
				continue;
			// ni is fixed before the loop so copies made in this pass are not copied again. Each
			// qualifying parameter doubles res; three give 8 constraints.
			int ni = res.size();
			for (int i = 0 ; i < ni ; i++) {
				Node cp = Copier.copy(res.get(i));
				if (useAnnot && param.getInstruction().hasAnnotation("Bool")) 
					new GroundVarToBool(cp, param.getText());
				else
					new GroundVarToInt(cp, param.getText());
				env.sc.checkNoStop(cp);
				Simplification.simplify(cp);
				res.add(cp);
				}
			}
		for (Node n2 : res)
			env.getConstraints().addConstraints(n2, true);
		return;
		}
}
