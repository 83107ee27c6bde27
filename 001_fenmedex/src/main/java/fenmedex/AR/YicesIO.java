/*
 * Checks a term with an external solver process. sat binarizes n in place, then getText walks the
 * tree to build the input: a preamble, one int declaration per identifier and one prefix-form
 * assertion. The fields defs, text and textOK hold that walk's state and are overwritten on each
 * call. sat returns -1 for unsat, 0 on an untranslatable term or a process failure, and 1
 * otherwise.
 */
package fenmedex.AR;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.tools.Printer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

public class YicesIO {
	private static String yicesPath = "/home/someuser/programs/yices-1.0.34/bin/yices";
	
	public int sat(Node n) {
		Simplification.binarizeExtOps(n);
		
		String txt = getText(n);
		
		// A term that cannot be translated is never sent to the solver.
		if (!textOK)
			return 0;
	
		boolean unsat = false;
		try {
				ProcessBuilder pb = new ProcessBuilder(yicesPath);
				// Merged error output arrives as unexpected lines and is echoed below.
				pb.redirectErrorStream(true);
				Process p = pb.start();
				
				OutputStream os = p.getOutputStream();
				PrintStream out = new PrintStream(os);
				out.print(txt);
				out.flush();
				// Closing the input stream ends the solver's input so it can answer and exit.
				out.close();
				BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line;

				while ((line = br.readLine()) != null)
					if (line.startsWith("unsat"))
						unsat = true;
					else if (line.startsWith("sat"))
						unsat = false;
					else {
						System.err.println(line);
						System.out.println(txt);
						System.out.println(Printer.toString(n));
					}
	
				int res = p.waitFor();
				if (res != 0) {
					System.out.println("external command returned with error code " + res);
					return 0;
				}
		} catch(IOException e) {
			e.printStackTrace();
			return 0;
		} catch (InterruptedException e) { 
			e.printStackTrace();
			return 0;
		}
		// The last verdict line wins, and output with no verdict line counts as satisfiable.
		return unsat? -1 : 1;
	}
	
	/**
	 * Declares val and chek, and defines B2I, max and min, so nodes printed under those names need
	 * no translation.
	 */
	private static String preamble = "" +
"(define val::(-> int int))\n" +
"(define chek::(-> int bool))\n" +
"(define B2I::(-> bool int) (lambda (b::bool) (ite b 1 0)))\n" +
"(define max::(-> int int int) (lambda (a::int b::int) (ite (<= a b) b a)))\n" +
"(define min::(-> int int int) (lambda (a::int b::int) (ite (<= a b) a b)))\n";
	
	private Set<String> defs;
	private String text; 
	private boolean textOK;
	/**
	 * Each call resets the state. Every form ID identifier is declared once as an int, in HashSet
	 * order, before the single assertion.
	 */
	private String getText(Node n) {
		defs = new HashSet<String>();
		text = "";
		textOK = true;
		visit(n);
		
		String res = preamble;
		
		for (String id : defs)
			res += "(define " + id + "::int)\n";
		
		res += "(assert " + text + ")";
		
		return res;
	}
	
	private void visit(Node n) {
		// Once a node fails, the remaining nodes add nothing; the partial text is discarded by
		// sat.
		if (!textOK)
			return;
		
		if (n.getNChildren() > 0)
			text += "(";
		
		if (n.getForm() == Form.ID)
			defs.add(n.getText());
		
		// Some subforms don't have a yices equivalent
		switch (n.getSubform()) {
		case SubForm.NOSUB:
		case SubForm.LT:
		case SubForm.GT:
		case SubForm.GEQ:
		case SubForm.LEQ:
		case SubForm.TRUE:
		case SubForm.FALSE:
		case SubForm.MIN:
		case SubForm.MAX:
		case SubForm.VAL:
		case SubForm.B2I:
		case SubForm.NOT:
		case SubForm.NUM:
		case SubForm.DIVTRUNC:
		case SubForm.DIVUR:
		case SubForm.DIVLR:
		case SubForm.DIVFILTER:
			text += n.getText();
			break;
			
		case SubForm.INTMINUS:
		{
			if (n.getForm() == Form.UNOP) {
				// A unary minus gets 0 as its first operand, so it is written as a binary
				// subtraction from 0.
				text += n.getText() + " 0";
			}
			else
				text += n.getText();
		} break;
		case SubForm.OR:
		case SubForm.AND:
		case SubForm.SUM:
			// These subforms translate only as n-ary form EXTOP nodes.
			if (n.getForm() == Form.EXTOP)
				text += n.getText();
			else {
				textOK = false;
			} break;
		case SubForm.CHECKcheck:
			text += "chek";
			break;
		case SubForm.NEQ:
			text += "/=";
			break;
		case SubForm.SETEQ:
		case SubForm.INTEQ:
		case SubForm.BOOLEQ:
			text += "=";
			break;
		case SubForm.FILTER:
			textOK = false;
			break;
		default:
			text += n.getText();
		}
		
		// Form CSTRCALL makes the term untranslatable; its children are not visited.
		if (n.getForm() == Form.CSTRCALL) {
			textOK = false;
			return;
		}
		
		for (Node n2 : n.getChildren()) {
			text += " ";
			visit(n2);
		}
		
		
		// Leaves end with a space, so an equality between x and 3 becomes "(= x  3 )".
		if (n.getNChildren() > 0)
			text += ")";
		else
			text += " ";
	}
}
