package fenmedex.AR;

import fenmedex.Node;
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
	
	/**
	 * Returns -1 when the solver answers unsat, 1 otherwise, and 0 when the term cannot be
	 * translated or the run fails. n is binarized in place first. A run that exits with 0 but
	 * prints no verdict counts as 1.
	 */
	public int sat(Node n) {
		Simplification.binarizeExtOps(n);
		
		String txt = getText(n);
		
		if (!textOK)
			return 0;
	
		String command = yicesPath;
		
		boolean unsat = false;
		try {
				ProcessBuilder pb = new ProcessBuilder(command);
				// Solver errors arrive on the stream read below instead of on a separate pipe that
				// nothing reads.
				pb.redirectErrorStream(true);
				Process p = pb.start();
				
				OutputStream os = p.getOutputStream();
				PrintStream out = new PrintStream(os);
				out.print(txt);
				out.flush();
				// Closing the input lets the solver see end of input and finish.
				out.close();
				BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line;

				// The last verdict line wins; any other line is reported along with the query and
				// the term.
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
	
				// A non-zero exit gives 0 even when a verdict was read.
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
		return unsat? -1 : 1;
	}
	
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
	 * Each call resets the state. Every form 21 identifier is declared once as an int, in HashSet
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
	
	/**
	 * Writes prefix notation: a node with children becomes "(op c1 c2)", a leaf its text plus a
	 * space, e.g. "(op x  y )". Once textOK is false nothing more is written and sat discards the
	 * text.
	 */
	private void visit(Node n) {
		if (!textOK)
			return;
		
		if (n.getNChildren() > 0)
			text += "(";
		
		if (n.getForm() == 21)
			defs.add(n.getText());
		
		// Some subforms don't have a yices equivalent
		switch (n.getSubform()) {
		case 0:
		case 8:
		case 9:
		case 10:
		case 11:
		case 18:
		case 19:
		case 24:
		case 25:
		case 28:
		case 29:
		case 41:
		case 43:
		case 45:
		case 46:
		case 47:
		case 48:
			text += n.getText();
			break;
			
		case 2:
		{
			if (n.getForm() == 22) {
				text += n.getText() + " 0";
			}
			else
				text += n.getText();
		} break;
		case 14:
		case 15:
		case 68:
			// These subforms translate only as n-ary form 24 nodes.
			if (n.getForm() == 24)
				text += n.getText();
			else {
				textOK = false;
			} break;
		case 63:
			text += "chek";
			break;
		case 39:
			text += "/=";
			break;
		case 6:
		case 12:
		case 13:
			text += "=";
			break;
		case 17:
			textOK = false;
			break;
		default:
			text += n.getText();
		}
		
		// Form 55 makes the term untranslatable; its children are not visited.
		if (n.getForm() == 55) {
			textOK = false;
			return;
		}
		
		for (Node n2 : n.getChildren()) {
			text += " ";
			visit(n2);
		}
		
		
		if (n.getNChildren() > 0)
			text += ")";
		else
			text += " ";
	}
}
