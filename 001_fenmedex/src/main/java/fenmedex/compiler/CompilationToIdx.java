package fenmedex.compiler;

import fenmedex.AR.Simplification;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.outputv4.GeneralOutput;
import fenmedex.outputv4.IndexicalOutput;
import fenmedex.tools.Copier;
import fenmedex.tools.Helper;

public class CompilationToIdx {
	/**
	 * Created on the first call and reused by every later call.
	 */
	private static GeneralOutput co = null;

	public static String toIdx(Node n) {
		return toIdx(n, false);
	}
	public static String toIdx(Node n, boolean removeGuards) {
		if (co == null) {
			co = new IndexicalOutput();
		}
		if (removeGuards) {
			removeGuards(n);
		}
		return co.getOutput(n, null);
	}

	protected static void removeGuards(Node n) {
		// Simplification runs only when at least one guarded node was replaced.
		if (rgrec(n)) {
			Simplification.simplify(n);
		}
	}

	// Replaces every guarded node by the constant "true"; returns whether anything changed.
	private static boolean rgrec(Node n) {
		if (n.getSubform() == SubForm.BOUND) {
			// The node is overwritten in place, so the parent's reference stays valid; its subtree
			// is not visited further.
			Copier.copyInto(new Node("true", Form.VAL, SubForm.TRUE, Type.BOOL), n);
			return true;
		} else {
			boolean mod = false;
			for (Node child : n.getChildren()) {
				mod |= rgrec(child);
			}
			return mod;
		}
	}

	/**
	 * Forms CONTAINER and CSTRS are walked through, form CSTR adds a header line, and CHECKER/PROPAG add one line each;
	 * any other form adds nothing.
	 */
	public static String getList(Node n) {
		String res = "";
		switch(n.getForm()) {
			case Form.CONTAINER:
			case Form.CSTRS:
				for (Node child : n.getChildren()) {
					res += getList(child);
				}
			break;
			case Form.CSTR:
				res += n.getText() + " (" + getArgs(n) + ")\n";
				for (Node child : n.getChildren()) {
					res += getList(child);
				}
			break;
			case Form.CHECKER:
				res += "\tchecker: " + n.getText() + "\n";
			break;
			case Form.PROPAG:
				res += "\tpropagator: " + n.getText() + "\n";
			break;		
		}
		return res;
	}
	
	private static String getArgs(Node n) {
		String res = "";
		boolean first = true;
		// Parameters are read from child 0, so a CSTR node needs at least one child.
		for (Node child : n.getChild(0).getChildren()) {
			if (first) {
				first = false;
			} else {
				res += ", ";
			}
			res += Helper.getTypeName(child.getType()) + " " + child.text();
		}
		return res;
	}
}
