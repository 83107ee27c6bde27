/*
 * Counts a constraint node's parameters, which are the children of its first child: either all of
 * them or only those of one type.
 */
package fenmedex.outputv4;

import fenmedex.Form;
import fenmedex.Node;

public class GenericOutput {

	protected int getNbParamsOfType(Node n, int type){
		assert(n.getForm() == Form.CSTR);
		int nb = 0;
		for (Node param : n.getChild(0).getChildren()){
			if (param.getType() == type) nb++;
		}
		return nb;
	}
	
	protected int getNbParams(Node n) {
		assert(n.getForm() == Form.CSTR);
		return n.getChild(0).getChildren().size();
	}

}
