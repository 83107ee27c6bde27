/*
 * Renders a node tree as parenthesised instruction text, driven by Visitor through before, between
 * and after. The flat mode separates siblings with spaces; the line mode puts nodes with children
 * on their own lines, indented four spaces per level held in ind.
 */
package fenmedex.tools;

import fenmedex.Actor;
import fenmedex.Node;
import fenmedex.Visitor;

public class Printer implements Actor {

	private String res;
	private boolean ln;
	private int ind;

	public Printer(boolean ln) {this.ln = ln; this.ind = 0; res = "";}

	public void after(Node n) {
		// In line mode a root f with one leaf child x gives "(f \n    (x )\n)\n".
		if (ln) {ind--;if (n.getNChildren()>0) {for (int i = 0; i < ind; i++) {res += "    ";}}}
		res += ")";
		if (ln) {res += "\n";}
	}

	public void before(Node n) {
		if (ln) {for (int i = 0; i < ind; i++) {res += "    ";}}
		res += "(" + n.getInstruction().getText() + " ";
		if (ln) {if (n.getNChildren()>0) res += "\n";ind++;}
	}

	public void between(Node n) {if (!ln) {res += " ";}}

	public static void println(Node n) {System.out.println(toString(n));}

	public static void print(Node n) {System.out.print(toString(n));}

	public static String toString(Node n) {
                if (n==null) return "null";
		Printer p = new Printer(false);
		Visitor v = new Visitor(p);
		v.visit(n);
		return p.res;
	}

	public static String toStringln(Node n) {
		Printer p = new Printer(true);
		Visitor v = new Visitor(p);
		v.visit(n);
		return p.res;
	}
}
