/*
 * Decides whether two node trees are alike, at several strengths. match compares form, subform,
 * type and child count node by node and, at leaves, the text. matchInside searches a tree for any
 * subtree that match accepts, and matchWithVars adds a check that free variables resolve to equal
 * declarations in each node's scope. matchSem works like match but first replaces declared
 * variables by their values and pairs leaf variables consistently through a map shared across the
 * whole recursion.
 */
package fenmedex.tools;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.scopesAndVariables.FreeVariables;
import fenmedex.scopesAndVariables.Scope;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Matcher {
        
        public static boolean matchSem(Node n1, Node n2) {
        	return matchSem(n1,n2,new HashMap<Node,Node>());
        }
        
        // variables are also checked for coreference, using the map of matched declarations
        public static boolean matchSem(Node n1, Node n2, Map<Node,Node> map) {
                // a variable (form ID) declared by a declaration (form ASSIGN) is matched through its declared value
                if (n1.getForm() == Form.ID&&n1.resolveID().getParent().getForm()==Form.ASSIGN)
                        n1 = n1.resolveID().getParent().getChild(1);
                if (n2.getForm() == Form.ID&&n2.resolveID().getParent().getForm()==Form.ASSIGN)
                	n2 = n2.resolveID().getParent().getChild(1);

                
                int form1 = n1.getForm();
                int form2 = n2.getForm();
                if (form1 != form2) return false;
                int subf1 = n1.getSubform();
        		int subf2 = n2.getSubform();
        		if (subf1 != subf2) return false;
                int t1 = n1.getType();
                int t2 = n2.getType();
                if (t1 != t2) return false;
                List<Node> c1 = n1.getChildren();
                List<Node> c2 = n2.getChildren();
                if (c1.size()!=c2.size()) return false;
				if (c1.isEmpty()) {
					// The first time a declaration on n1's side is seen it is paired with n2's
					// declaration; later uses must resolve to that same partner, so x+x matches
					// y+y but not y+z.
					if (n1.getForm() == Form.ID) {
                		Node d1 = n1.resolveID();
                		Node d2 = n2.resolveID();
                		if (map.containsKey(d1)) return map.get(d1).equals(d2);
                		else {map.put(d1,d2); return true;}
            		}
                	return n1.text().equals(n2.text());
                }

                // Children are compared pairwise in order, all sharing the same map.
                Iterator<Node> i1 = c1.iterator();
                Iterator<Node> i2 = c2.iterator();
                while (i1.hasNext()) {
                        if (!matchSem(i1.next(),i2.next(),map)) return false;
                }
                return true;
        }
	
	public static boolean match(Node n1, Node n2) {
		int form1 = n1.getForm();
		int form2 = n2.getForm();
		if (form1 != form2) return false;
		int subf1 = n1.getSubform();
		int subf2 = n2.getSubform();
		if (subf1 != subf2) return false;
		int t1 = n1.getType();
		int t2 = n2.getType();
		if (t1 != t2) return false;
		List<Node> c1 = n1.getChildren();
		List<Node> c2 = n2.getChildren();
		if (c1.size()!=c2.size()) return false;
		if (c1.isEmpty()) return n1.text().equals(n2.text());

		Iterator<Node> i1 = c1.iterator();
		Iterator<Node> i2 = c2.iterator();
		while (i1.hasNext()) {
			if (!match(i1.next(),i2.next())) return false;
		}
		return true;
	}

	public static boolean matchWithVars(Node n1, Node n2) {
		// structural match first, then check that free variables resolve alike

		if (!match(n1,n2)) return false;
		Set<String> s1 = FreeVariables.getFreeIndices(n1);
		Set<String> s2 = FreeVariables.getFreeIndices(n2);
		// Both trees must have the same set of free indices before their resolutions are compared.
		if (!s1.equals(s2)) return false;
		Scope sc1 = n1.getInstruction().getScope();
		Scope sc2 = n2.getInstruction().getScope();
		for (String s : s1) {
			// Each free name is resolved in each node's own scope, and the two results must be
			// equal.
			if (!sc1.resolve(s).equals(sc2.resolve(s))) return false;
		}
		return true;
	}

	public static boolean matchInside(Node patt, Node targ) {
		// Pre-order search: the root of targ is tried first, then each child subtree in order,
		// stopping at the first match.
		if (match(patt,targ)) return true;
		for (Node targ2 : targ.getChildren()) {
			if (matchInside(patt,targ2)) return true;
		}
		return false;
	}


}
