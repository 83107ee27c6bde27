/*
 * Builds a working environment from a parsed input tree. The constructor sorts the top-level nodes
 * into registered constraints and deferred STATEMENT commands, infers types, and runs a sanitary
 * check on the input that stops the program when it fails. It then lets subclasses set up their
 * own state through initInterpreter and applies the "pass1" matcher to the whole tree. The other
 * methods run single transformations on one CSTR node, each first asserting that form, and print
 * through three streams, of which only out is ever redirected, by changeOutput.
 */
package fenmedex.compiler;

import fenmedex.AR.Simplification;
import fenmedex.Constraints;
import fenmedex.Form;
import fenmedex.InputException;
import fenmedex.Node;
import fenmedex.pattern.MatchAndReplace;
import fenmedex.pattern.Matchers;
import fenmedex.scopesAndVariables.ScopeFinder;
import fenmedex.transformation.AddChecker;
import fenmedex.transformation.AddPropFromCheck;
import fenmedex.transformation.CheckSatisEntailReplacement;
import fenmedex.transformation.CstrTmplRemover;
import fenmedex.transformation.GenerateReifiedConstraint;
import fenmedex.transformation.GroundPowerSet;
import fenmedex.transformation.GroundVarToBool;
import fenmedex.transformation.GroundVarToInt;
import fenmedex.transformation.LocalVarReplacement;
import fenmedex.transformation.PostReplacement;
import fenmedex.verif.Assert;
import fenmedex.verif.SanitaryCheck;
import fenmedex.verif.TypeInference;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Environment {
	/**
	 * Static, so the patterns are loaded once and shared by every environment.
	 */
	private static Matchers m = new Matchers("compiler/patterns.idx");

	/**
	 * Results go to out and messages to msg, and both start on standard output; only out is
	 * redirected to files.
	 */
	public PrintStream out = System.out;
	public PrintStream err = System.err;
	public PrintStream msg = System.out;
	public String outdir = ".";

	protected Constraints c = new Constraints();
	protected TargetsV4 t = new TargetsV4(this);
	public SanitaryCheck sc;
	/**
	 * STATEMENT nodes collected by fillConstraints, in the order they appear in the input, so they
	 * can be replayed later.
	 */
	protected Collection<Node> commands = new ArrayList<Node>();

	public Environment(Node n) {
		n.getInstruction().setScope(c);
		fillConstraints(n);
		TypeInference ti = new TypeInference();
		// Type errors are not reported here; bad input is left to the sanitary check that follows.
		ti.reportError = false;
		ti.inferTypes(n, c);

		sc = new SanitaryCheck();
		sc.reportError = true;
		sc.checkInput = true;
		sc.throwError = true;
		boolean ok = sc.check(n);
		if (!ok) {
			System.out.println("Error in the input. Aborting.");
			System.exit(1);
		}
		// With the input check done, later checks in this object run on transformed constraints
		// with checkInput off and returnError on.
		sc.checkInput = false;
		sc.returnError = true;

		// This runs inside the superclass constructor, before any subclass field initializer. A
		// subclass that allocates its state here must not also give those fields initializers, or
		// the values set here would be overwritten.
		initInterpreter();

		getMatchers().getMatcher("pass1").apply(n);
	}

	protected void initInterpreter() {
	}

	private void fillConstraints(Node n) {
		switch (n.getForm()) {
		case Form.CONTAINER:
		case Form.CSTRS:
			// Loops over a snapshot of the children, so a change to the child list during the walk
			// cannot disturb the loop.
			for (Node child : new ArrayList<Node>(n.getChildren())) {
				fillConstraints(child);
			}
			break;
		// Form STATEMENT is kept as a command for later, form INCLUDE is ignored, form CSTR is registered as a
		// constraint, and any other form raises InputException.
		case Form.STATEMENT:
			commands.add(n);
			break;
		case Form.INCLUDE:
			break;
		case Form.CSTR:
			getConstraints().addConstraint(n);
			break;
		default:
			throw new InputException(n,
					"Should not be given to the interpreter: " + n.toString());
		}
	}

	public Constraints getConstraints() {
		return c;
	}

	public Matchers getMatchers() {
		return m;
	}

	public void msg(String message) {
		msg.println("> " + message);
	}

	public void prompt() {
		msg.print("? ");
	}

	public void warning(String message) {
		msg.println(">>> " + message);
	}

	public void print(String text) {
		out.print(text);
	}

	/**
	 * Joins the node texts with single spaces. For example, nodes a, b and c give "a b c", and an
	 * empty list gives "".
	 */
	protected String paramToString(List<Node> nodes) {
		String res = "";
		boolean first = true;
		for (Node n : nodes) {
			if (first) {
				first = false;
			} else {
				res += " ";
			}
			res += n.getText();
		}
		return res;
	}

	/**
	 * Closes the current file first, unless out is standard output. A null or empty name restores
	 * standard output, which is how callers end a redirection. A quoted name loses its first and
	 * last characters, so "\"res.txt\"" opens res.txt, and an existing file is truncated. If the
	 * open fails, the stack trace is printed and output falls back to standard output.
	 */
	public void changeOutput(String fname) {
		if (out != System.out) {
			out.close();
		}
		if (fname == null || fname.equals("")) {
			out = System.out;
		} else {
			if (fname.startsWith("\"")) {
				fname = fname.substring(1, fname.length() - 1);
			}
			try {
				out = new PrintStream(new FileOutputStream(fname, false));
			} catch (Exception e) {
				e.printStackTrace();
				out = System.out;
			}
		}
	}

	/**
	 * Scopes are recomputed before the replacements run. onlymeta is passed to both replacement
	 * passes, and constraint templates are removed last.
	 */
	public void replaceCstrCalls(Node n, boolean onlymeta) {
		Assert.form(n, Form.CSTR);
		new ScopeFinder(n, c);
		new PostReplacement(n, c, onlymeta);
		new CheckSatisEntailReplacement(n, c, onlymeta);
		new CstrTmplRemover(n);
	}

	/**
	 * Scopes are refreshed first, so local variables are replaced against the current scope tree.
	 */
	public void replaceLocalVars(Node n) {
		Assert.form(n, Form.CSTR);
		new ScopeFinder(n, c);
		new LocalVarReplacement(n);
	}

	public void generateReifiedConstraint(Node n, boolean force, String suffix) {
		Assert.form(n, Form.CSTR);
		new GenerateReifiedConstraint(n, force, suffix, this);
	}

	public void generatePropagatorFromAChecker(Node n, boolean force,
			String pname) {
		Assert.form(n, Form.CSTR);
		new AddPropFromCheck(n, force, pname, this);
	}

	public void generateCheckerFromAPropagator(Node n, boolean force) {
		Assert.form(n, Form.CSTR);
		AddChecker.add(n, force);
	}

	/**
	 * The grounded constraint is simplified right away, in the same way for boolean grounding
	 * below.
	 */
	public void groundVarToInt(Node n, String varname) {
		Assert.form(n, Form.CSTR);
		new GroundVarToInt(n, varname);
		Simplification.simplify(n);
	}

	public void groundVarToBool(Node n, String varname) {
		Assert.form(n, Form.CSTR);
		new GroundVarToBool(n, varname);
		Simplification.simplify(n);
	}

	public void addGroundPowerSet(Node n, boolean useBoolAnnot) {
		Assert.form(n, Form.CSTR);
		GroundPowerSet.apply(n, useBoolAnnot, this);
	}
	
	/**
	 * An unknown matcher name raises a RuntimeException instead of being skipped.
	 */
	public void applyMatcher(String mname, Collection<Node> n) {
		MatchAndReplace ma = m.getMatcher(mname);
		if (ma != null) {
			ma.apply(n);
		} else {
			throw new RuntimeException("No matcher with such name: " + mname);
		}
	}
	
	/**
	 * Returns whatever the matcher's single-node apply reports.
	 */
	public boolean applyMatcher(String mname, Node n) {
		MatchAndReplace ma = m.getMatcher(mname);
		if (ma != null) {
			return ma.apply(n);
		} else {
			throw new RuntimeException("No matcher with such name: " + mname);
		}
	}
}
