package fenmedex.AR;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.scopesAndVariables.FreeVariables;
import fenmedex.tools.Copier;

public class NaryopIndepBody {

	// a binder whose body does not depend on its bound variable is replaced by the body
	public static boolean apply(Node n) {
		int f = n.getForm();
		int sf = n.getSubform();
		
		if (f != Form.NARYOP) return false;
		if  (!(sf==SubForm.INTER || sf==SubForm.UNION || sf==SubForm.AND || sf==SubForm.OR)) return false;
		
		// Child 0 holds the bound variable name and child 2 the body; child 1 is not checked and
		// is dropped by the replacement.
		if (!FreeVariables.isIndependantOf(n.getChild(2),n.getChild(0).getText())) return false;
		
		Copier.replace(n.getChild(2),n);
		return true;
	}
	
}
