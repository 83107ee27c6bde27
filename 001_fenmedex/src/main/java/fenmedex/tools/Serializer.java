/*
 * Writes a node tree as parenthesised text showing each node's quoted instruction text and its
 * form, subform and type, as numbers or as names from Helper. Visitor drives before, between and
 * after for whole trees; toNamedStringRoot calls before and after itself to render one node.
 */
package fenmedex.tools;

import fenmedex.Actor;
import fenmedex.Node;
import fenmedex.Visitor;

public class Serializer implements Actor {

	private String output;
	private boolean names;

	private Serializer() {
		this.names = false;
		this.output = "";
	}
	
	private Serializer(boolean names) {
		this.names = names;
		this.output = "";
	}
	
	public void after(Node n) {
		output += ")";
	}
	
	public void before(Node n) {
		output += "(";
		// Text already starting with a double quote is kept as is; other text is wrapped in single
		// quotes, e.g. f becomes 'f'.
		if (!n.getInstruction().getText().startsWith("\""))
			output += "'" + n.getInstruction().getText()+ "'" ;
		else output += n.getInstruction().getText();
		if (names) output += "[[" + Helper.getFormName(n.getForm()) + "," + Helper.getSubFormName(n.getSubform()) + "," + Helper.getTypeName(n.getType()) + "]]" + " "; 
		else output += "[[" + n.getForm() + "," + n.getSubform() + "," + n.getType() + "]]" + " ";
	}

	public void between(Node n) {output += " ";}

	public static String toString(Node n) {
		Serializer p = new Serializer();
		Visitor v = new Visitor(p);
		v.visit(n);
		return p.output;
	}

	public static String toNamedString(Node n) {
		Serializer p = new Serializer(true);
		Visitor v = new Visitor(p);
		v.visit(n);
		return p.output;
	}

	public static String toNamedStringRoot(Node n) {
		Serializer p = new Serializer(true);
		p.before(n);
		p.after(n);
		return p.output;
	}

}
