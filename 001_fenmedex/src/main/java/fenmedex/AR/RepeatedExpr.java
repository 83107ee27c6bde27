package fenmedex.AR;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.tools.Matcher;

public class RepeatedExpr {

	// removes every child that matches an earlier child
	public static boolean applyOnINSTRS(Node n) {
		// Keeps the first occurrence and preserves order; the work is quadratic in the child
		// count.
		if (n.getForm()!=Form.INSTRS) return false;
		boolean mod = false;
		// The bound is re-read on each pass because removals shrink the list.
		for (int i = 0; i<n.getNChildren()-1; i++) {
			Node n1 = n.getChild(i);
			int j = i+1;
			while (j<n.getNChildren()) {
				Node n2 = n.getChild(j);
				if (Matcher.match(n1,n2)) {
					n.removeChild(j);
					mod = true;
				} else {
					j = j+1;
				}
			} 
		}
		return mod;
	}
	
	public static boolean apply(Node n) {
		if (n.getForm()!=Form.EXTOP) return false;
		int sf = n.getSubform();
		if (!(sf==SubForm.AND || sf==SubForm.OR || sf==SubForm.SETEXTENSION || sf==SubForm.UNION ||
			  sf==SubForm.INTER || sf==SubForm.MIN || sf==SubForm.MAX)) return false;
		int i = 0;
		boolean mod = false;
		
		// Type BOOL nodes lose every later duplicate. Others only collapse adjacent runs, e.g. (a a b
		// a) becomes (a b a).
		if (n.getType()==Type.BOOL) {
			for (i = 0; i<n.getNChildren()-1; i++) {
				Node n1 = n.getChild(i);
				int j = i+1;
				while (j<n.getNChildren()) {
					Node n2 = n.getChild(j);
					if (Matcher.match(n1,n2)) {
						n.removeChild(j);
						mod = true;
					} else {
						j = j+1;
					}
				}
			}
		} else {
			// only adjacent duplicates are removed
			while (i<n.getNChildren()-1) {
				Node n1 = n.getChild(i);
				Node n2 = n.getChild(i+1);
				if (Matcher.match(n1,n2)) {
					n.removeChild(i+1);
					mod = true;
				} else {
					i = i+1;
				}
			}
		}		
		return mod;
	}
}
