package fenmedex.transformation;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.verif.Assert;

import java.util.Iterator;

/**
 * Add a checker for a given constraint
 */
public class AddChecker {
	
	/**
	 * @param n  a constraint without any structure
	 */
	public static void add(Node n, boolean force) {
		Assert.form(n, Form.CSTR);

		Node p = null;
		boolean hascheck = false;
		for (Iterator iterator = n.getChildren().iterator(); iterator.hasNext();) {
			Node n2 = (Node) iterator.next();
			if (n2.getForm() == Form.CHECKER) {
				hascheck = true;
				continue;
				}
			if (p == null && n2.getForm() == Form.PROPAG)
				p = n2;
			}
		// Returns when a CHECKER child exists and force is false, or when there is no PROPAG
		// child. Only the first PROPAG child is used.
		if (!force && hascheck || p == null)
			return;
		n.addChild(CheckCreator.getChecker(p));
		return;
		}
}
