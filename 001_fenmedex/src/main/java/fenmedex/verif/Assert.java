/*
 * Static checks that throw an InputException naming the node when its type, form or subform is not
 * the expected one. Each check has a single-value overload and a varargs overload that accepts any
 * of several values. A call with exactly one int picks the single-value overload, because Java
 * prefers it to the varargs one.
 */
package fenmedex.verif;

import fenmedex.InputException;
import fenmedex.Node;
import fenmedex.tools.Helper;

import java.util.Collection;

public class Assert {
	
	public static void type(Node n, int t){
		if(n.getType() != t)
			throw new InputException(n,"The node should have type "+Helper.getTypeName(t)+ " but has type "+Helper.getTypeName(n.getType()));
	}

	/**
	 * Every value is visited even after a match, because all the names are needed for the message.
	 * With no values given, found stays false and the check always throws.
	 */
	public static void type(Node n, int ...t){
		boolean found = false;
		String types = "";
		for(int i = 0; i<t.length; i++){
			if(n.getType() == t[i])
				found = true;
			// The loop builds ",A,B" from values A and B. replaceFirst turns that into "{A,B", and
			// the appended "}" closes it.
			types += ","+Helper.getTypeName(t[i]);
		}
		if(!found)
			throw new InputException(n,"The node should have type one of "+types.replaceFirst(",","{")+"} but has type "+Helper.getTypeName(n.getType()));
	}

	/**
	 * Nodes are checked in iteration order, and the first mismatch throws, so no later node is
	 * checked.
	 */
	public static void form(Collection<Node> ns, int t){
		for(Node n:ns){
			form(n,t);
		}
	}
	public static void form(Node n, int t){
		if(n.getForm() != t)
			throw new InputException(n,"Assert: The node should have form "+Helper.getFormName(t)+ " but has form "+Helper.getFormName(n.getForm()));
	}
	public static void form(Node n, int ...t){
		boolean found = false;
		String types = "";
		for(int i = 0; i<t.length; i++){
			if(n.getForm() == t[i])
				found = true;
			types += ","+Helper.getFormName(t[i]);
		}
		if(!found)
			throw new InputException(n,"The node should have form one of "+types.replaceFirst(",","{")+"} but has form "+Helper.getFormName(n.getForm()));
	}

	public static void subform(Node n, int t){
		if(n.getSubform() != t)
			throw new InputException(n,"The node should have subform "+Helper.getSubFormName(t)+ " but has subform "+Helper.getSubFormName(n.getSubform()));
	}
	public static void subform(Node n, int ...t){
		boolean found = false;
		String types = "";
		for(int i = 0; i<t.length; i++){
			if(n.getSubform() == t[i])
				found = true;
			types += ","+Helper.getSubFormName(t[i]);
		}
		if(!found)
			throw new InputException(n,"The node should have subform one of "+types.replaceFirst(",","{")+"} but has subform "+Helper.getSubFormName(n.getSubform()));
	}
}
