/*
 * Prepares every constraint when it is built. It simplifies each one, replaces constraint calls,
 * either all of them or only the meta ones, replaces local variables, and then rechecks the
 * result. The public methods work on a named constraint group, where a null name means "allcstrs".
 * Transformations change the stored constraints and then rerun the sanitary check. Output methods
 * pass the group through getCompilableCopy, compile it with t, print it to a file or to standard
 * output, and then restore standard output. Stored statements are replayed by executeCommands, for
 * dom2bnd, and by executeTests, for test.
 */
package fenmedex.compiler;

import fenmedex.AR.Simplification;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.directinterpretation.TestRunner;
import fenmedex.directinterpretation.parser.ParseArguments;
import fenmedex.functions.monotonicity.ValGuarding;
import fenmedex.scopesAndVariables.Scope;
import fenmedex.scopesAndVariables.ScopeFinder;
import fenmedex.tools.Copier;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;

public class Interpreter extends Environment {

	public Interpreter(Node n) {
		this(n, true);
	}
	
	public Interpreter(Node n, boolean inline) {
		super(n);
		sc.throwError = true;
		// Each pass runs over every constraint before the next pass starts: all simplifications
		// first, then all call replacements, then all local-variable replacements.
		Collection<Node> cstrs = c.getAllCstrs();
		for (Node cstr : cstrs) {
			Simplification.simplify(cstr);
		}
		// inline true replaces every constraint call, while false passes onlymeta and limits the
		// replacement to meta calls.
		if (inline) {
			for (Node cstr : cstrs) {
				replaceCstrCalls(cstr, false);
			}
		} else {
			for (Node cstr : cstrs) {
				replaceCstrCalls(cstr, true);
			}
		}
		for (Node cstr : cstrs) {
			replaceLocalVars(cstr);
		}
		sc.check(c.getAllCstrs());
	}
	
	public void generateReifiedConstraint(boolean force, String cname,
			String suffix) {
		Collection<Node> ns = c.getConstraints(cname == null ? "allcstrs"
				: cname);
		for (Node n : ns) {
			generateReifiedConstraint(n, force, suffix);
		}
		sc.check(ns);
	}

	public void generatePropagators(boolean force, String pname, String cname) {
		Collection<Node> ns = c.getConstraints(cname == null ? "allcstrs"
				: cname);
		// The "removeEmptyProp" matcher is applied to the group before any propagator is
		// generated.
		getMatchers().getMatcher("removeEmptyProp").apply(ns);

		for (Node n : ns) {
			generatePropagatorFromAChecker(n, force, pname);
		}
		sc.check(ns);
	}

	public void dom2bounds(String cname) {
		Collection<Node> n = c.getConstraints(cname == null ? "allcstrs"
				: cname);

		// Goes through applyMatcher, so a missing "AC2BC" matcher raises an exception instead of
		// being skipped.
		applyMatcher("AC2BC", n);

		for (Node n2 : n) {
			Simplification.simplify(n2);
		}
		// After AC2BC and simplification, every PROPAG child has its "DR" annotation replaced by
		// "BR".
		for (Node cstr : n) {
			for (Node prop : cstr.getChildren()) {
				if (prop.getForm() == Form.PROPAG) {
					prop.getInstruction().removeAnnotation("DR");
					prop.getInstruction().addAnnotation("BR");
				}
			}
		}
		sc.check(n);
	}

	/**
	 * A null or empty fname writes to standard output, and the final changeOutput(null) closes the
	 * file and restores standard output.
	 */
	public void outputIdxTo(String fname, String cname) {
		changeOutput(fname);
		Node n;
		n = t.getCompilableCopy(c.getConstraints(cname == null ? "allcstrs"
				: cname));
		print(t.compileToIdx(n));
		changeOutput(null);
	}

	/**
	 * withRanges and withEntail are passed straight to compileToIdxWithPrepa.
	 */
	public void compileIdxTo(String fname, String cname, boolean withRanges,
			boolean withEntail) {
		changeOutput(fname);
		Node n;
		n = t.getCompilableCopy(c.getConstraints(cname == null ? "allcstrs"
				: cname));
		print(t.compileToIdxWithPrepa(n, withRanges, withEntail));
		changeOutput(null);
	}

	/**
	 * The header and source names come from fname plus ".hh" and ".cpp". The last path segment of
	 * the header name is given to the generator, so "out/foo" writes out/foo.hh and out/foo.cpp
	 * and passes "foo.hh". Without a name, both texts go to standard output and a placeholder
	 * header name is passed. res[0] is the header and res[1] the source.
	 */
	public void outputGecodeTo(String fname, String cname) {
		String hname = (fname == null || fname.equals("")) ? null : fname
				+ ".hh", sname = (fname == null || fname.equals("")) ? null
				: fname + ".cpp";
		String[] hnames = (hname != null) ? hname.split("/")
				: new String[] { "ENTER NAME OF YOUR HEADER" };
		Node n;
		n = t.getCompilableCopy(c.getConstraints(cname == null ? "allcstrs"
				: cname));
		String[] res = t.compileToGecodeSourceAndHeader(n, true,
				hnames[hnames.length - 1]);
		changeOutput(hname);
		print(res[0]);
		changeOutput(sname);
		print(res[1]);
		changeOutput(null);
	}

	/**
	 * Only the first constraint of the group is drawn, so an empty group makes iterator().next()
	 * throw NoSuchElementException.
	 */
	public void outputDotTo(String fname, String cname) {
		changeOutput(fname);
		Node n;
		n = c.getConstraints(cname == null ? "allcstrs" : cname).iterator()
				.next();
		print(t.compileToDot(n));
		changeOutput(null);
	}

	/**
	 * Writes tmpFile.dot in the working directory, renders it to tmpFile.png and opens the image.
	 * Both steps need the named external programs to be on the search path.
	 */
	public void showDot(String cname) {
		final String fname = "tmpFile";
		changeOutput(fname+".dot");
		Node n;
		n = c.getConstraints(cname == null ? "allcstrs" : cname).iterator()
				.next();
		print(t.compileToDot(n));
		changeOutput(null);
		execute("dot -Tpng "+fname+".dot -o "+fname+".png");
		execute("eog "+fname+".png");
	}

	/**
	 * Splits the command on spaces and copies the merged output of the process to out. A non-zero
	 * exit code is reported on err.
	 */
	private void execute(String command) {
		String[] commandParts = command.trim().split(" +");
		ProcessBuilder pb;
		try {
			pb = new ProcessBuilder(commandParts);
			pb.redirectErrorStream(true);
			Process p = pb.start();
			BufferedReader br = new BufferedReader(new InputStreamReader(p
					.getInputStream()));
			String line;
			while ((line = br.readLine()) != null) {
				out.println(line);
			}
			int res = p.waitFor();
			if (res != 0) {
				err.println("external command returned with error code "
								+ res);
			}
		} catch (IOException e) {
			e.printStackTrace(err);
		} catch (InterruptedException e) {
			e.printStackTrace(err);
		}
	}
	
	public void outputGecodeFZNTo(String fname, String cname) {
		changeOutput(fname);
		Node n;
		n = t.getCompilableCopy(c.getConstraints(cname == null ? "allcstrs"
				: cname));
		print(t.compileToGecodeFlatZinc(n));
		changeOutput(null);
	}

	public void outputGecodeTestTo(String fname, String cname) {
		changeOutput(fname);
		Node n;
		n = t.getCompilableCopy(c.getConstraints(cname == null ? "allcstrs"
				: cname));
		print(t.compileToGecodeTest(n));
		changeOutput(null);
	}

	public void addGroundedConstraintsPowerSet(String cname, boolean useBoolAnnot) {
		Collection<Node> ns = c.getConstraints(cname == null ? "allcstrs"
				: cname);
		for (Node n : ns) {
			addGroundPowerSet(n, useBoolAnnot);
		}
		sc.check(ns);
	}

	public void updateScope(String cname) {
		Collection<Node> ns = c.getConstraints(cname == null ? "allcstrs"
				: cname);
		for (Node n : ns) {
			new ScopeFinder(n, c);
		}
	}

	public void outputCometTo(String fname, String cname) {
		changeOutput(fname);
		Node n;
		n = t.getCompilableCopy(c.getConstraints(cname == null ? "allcstrs"
				: cname));
		print(t.compileToComet(n, true));
		changeOutput(null);
	}

	/**
	 * Points outdir at dname, or "." when dname is empty, for the whole call. It creates the cstrs
	 * subdirectory, opens cstrs/Constraints.java as out, and lets printInRespectiveFiles write the
	 * compiled result. Then it restores standard output and the previous outdir.
	 */
	public void outputOscarTo(String dname, String cname) {
		String tmp = outdir;
		if (dname == null || dname.equals("")) {
			outdir = ".";
		} else {
			outdir = dname;
		}
		new File(outdir + "/cstrs/").mkdirs();
		changeOutput(outdir + "/cstrs/Constraints.java");
		Node n;
		n = t.getCompilableCopy(c.getConstraints(cname == null ? "allcstrs"
				: cname));
		t.printInRespectiveFiles(t.compileToOscar(n, true));
		changeOutput(null);
		outdir = tmp;
	}

	/**
	 * The same steps as outputOscarTo, with the other target compiler.
	 */
	public void outputJacopTo(String dname, String cname) {
		String tmp = outdir;
		if (dname == null || dname.equals("")) {
			outdir = ".";
		} else {
			outdir = dname;
		}
		new File(outdir + "/cstrs/").mkdirs();
		changeOutput(outdir + "/cstrs/Constraints.java");
		Node n;
		n = t.getCompilableCopy(c.getConstraints(cname == null ? "allcstrs"
				: cname));
		t.printInRespectiveFiles(t.compileToJacop(n, true));
		changeOutput(null);
		outdir = tmp;
	}

	public void outputListTo(String fname, String cname) {
		changeOutput(fname);
		Node n;
		n = t.getCompilableCopy(c.getConstraints(cname == null ? "allcstrs"
				: cname));
		print(t.compileToList(n));
		changeOutput(null);
	}

	/**
	 * Replays the stored statements in input order. test is skipped here because executeTests
	 * handles it. dom2bnd uses its first argument with the first and last characters removed as
	 * the group name, so "\"foo\"" gives foo. Any other statement is ignored.
	 */
	public void executeCommands() {
		for (Node n : commands) {
			if (n.getText().equals("test")) {
			} else if (n.getText().equals("dom2bnd")) {
				String arg = n.getChild(0).getText();
				arg = arg.substring(1, arg.length() - 1);
				dom2bounds(arg);
			}
		}
	}

	/**
	 * The quotes are removed from the argument and the rest is split on parentheses with limit -1,
	 * so "foo(1,2)" gives the constraint name "foo" and the parameter text "1,2". For each
	 * matching constraint, the enclosing scope is taken from the stored node, and the guarding
	 * runs on the node returned by Copier.copy. Scopes are then rebuilt against that enclosing
	 * scope, and the node is printed in idx form before the test runs.
	 */
	public void executeTests(boolean all) {
		for (Node n : commands) {
			if (n.getText().equals("test")) {
				String arg = n.getChild(0).getText();
				arg = arg.substring(1, arg.length() - 1);
				String[] parts = arg.split("[()]", -1);
				Collection<Node> cstrs = this.c.getConstraints(parts[0]);
				Object[] params = ParseArguments.parseArgs(parts[1]);
				System.out.println(parts[1]);
				for (Node c : cstrs) {
					// Inside this loop, c and sc are locals that hide the fields of the same
					// names.
					Scope sc = c.getScope().getEnclosingScope();
					c = Copier.copy(c);
					System.out.println(c.getText());
					ValGuarding vg = new ValGuarding();
					vg.guardAllPropagators(c);
					new ScopeFinder(c, sc);
					System.out.println(CompilationToIdx.toIdx(c));
					TestRunner.executeTest(c, params, all);
				}
			}
		}
	}
}
