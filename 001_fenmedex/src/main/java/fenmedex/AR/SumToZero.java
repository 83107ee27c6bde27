/*
 * Cancels opposite pairs in a sum: each operand's negation, as given by nr, is matched against
 * later operands and the pair is removed. An emptied sum becomes 0 in place.
 */
package fenmedex.AR;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.functions.boolrewrite.NotRewriting;
import fenmedex.tools.Copier;
import fenmedex.tools.Matcher;

public class SumToZero {
	public static boolean apply(Node n, NotRewriting nr) {
		if (n.getSubform() == SubForm.SUM && n.getForm() == Form.EXTOP) {
			boolean mod = false;
			
			for (int i = 0; i < n.getNChildren(); i++) {
				Node mn0 = nr.getMinus(n.getChild(i));
				
				for (int j = i+1; j < n.getNChildren(); j++) {
					Node n1 = n.getChild(j);
					
					if (Matcher.match(mn0, n1)) {
						// Removing the later index first keeps index i pointing at the same
						// operand.
						n.removeChild(j);
						n.removeChild(i);
						mod = true;
						break;
					}
				}
			}
			
			if (n.getNChildren() == 0)
				Copier.copyInto(NodeFactory.getFactory().create("0"), n);
			
			return mod;
		}
		else
			return false;
	}
}
