/*
 * Collects the names of integer-typed identifiers that occur free in a Node tree, recursing
 * through children and dropping names bound by FORALL and NARYOP nodes. isIndependantOf is true
 * when the given name is not in that set.
 */
package fenmedex.scopesAndVariables;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.Type;

import java.util.HashSet;
import java.util.Set;

public class FreeVariables {
	
	public static boolean isIndependantOf(Node n, String id) {
		return !getFreeIndices(n).contains(id);
	}

	public static Set<String> getFreeIndices(Node n) {
		Set<String> fi = new HashSet<String>();
		
		if(n.getForm()!=Form.ID) {
			for(Node n2:n.getChildren())
				fi.addAll(getFreeIndices(n2));
			// binding forms: the variable named by the first child is not free
			if(n.getForm()==Form.NARYOP)
				fi.remove(n.getChild(0).getText());
			if(n.getForm()==Form.FORALL)
				fi.remove(n.getChild(0).getText());
		} else {
			// Identifiers of any other type are never reported as free.
			if(n.getType()==Type.INT)
				fi.add(n.getText());
		}
		return fi;
	}


}
