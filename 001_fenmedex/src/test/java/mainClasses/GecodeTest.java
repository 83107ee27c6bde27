/*
 * Generates C++ with -t gecode or -t gecode/fzn, builds it with g++ together with a handwritten
 * *_main.cpp from the resources, runs the binary and compares the domains it prints. The last
 * three tests only read the generated text for subscriptions, cost and the post function's switch
 * on the propagation level. The build tests need sh, g++ and the Gecode libraries on the machine.
 */
package mainClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** -t gecode and -t gecode/fzn: the generated C++ compiles against Gecode and propagates. */
public class GecodeTest {

	/**
	 * The leading space lets LIBS be appended straight after the source list; these libraries go
	 * into every build here.
	 */
	private static final String LIBS = " -lgecodeint -lgecodekernel -lgecodesupport";

	/** Runs a shell command in dir and returns what it prints; it must succeed. */
	private static String sh(File dir, String cmd) throws Exception {
		// sh -c lets a command chain steps with &&, so ./main runs only after g++ succeeds. stderr
		// is merged, so compiler errors show up in the assertion message.
		Process p = new ProcessBuilder("sh", "-c", cmd).directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	/**
	 * Compiles NAME.idx with -t gecode -o out/NAME, then NAME_main.cpp with it (and the sources
	 * already in dir), and runs it.
	 */
	private static String compileAndRun(File dir, String name, String... sources) throws Exception {
		// The out folder is created before the run, because the program writes its files under it.
		new File(dir, "out").mkdir();
		Cli r = Cli.run(dir, "-f", name + ".idx", "-t", "gecode", "-o", "out/" + name);
		assertEquals(r.out, 0, r.status);
		// -Iout lets the main file include what the program wrote under out; the text ./main
		// prints is the result.
		return sh(dir, "g++ -std=c++17 -Iout -o main " + name + "_main.cpp out/" + name + ".cpp " + String.join(" ", sources) + LIBS + " && ./main");
	}

	private static String compileAndRun(String name) throws Exception {
		// Copies NAME.idx and NAME_main.cpp into a new folder.
		return compileAndRun(Cli.folderWith(name + ".idx", name + "_main.cpp"), name);
	}

	@Test
	public void headerAndSourcePruneAsTheIndexicals() throws Exception {
		assertEquals("{1,3} [1..3] {[0..3], [2..3]} [2..3]\n{1,3} {1,3} {[0..3], [2..3]} [2..3]\n", compileAndRun("leq"));
	}

	@Test
	public void ifElsePrunesOnEachBranch() throws Exception {
		assertEquals("[2..4] [0..5]\n", compileAndRun("ite"));
	}

	@Test
	public void tablesFiltersUnionsAndCheckerOnlyConstraints() throws Exception {
		assertEquals("{1,3..4} {5,7} [3..13] {1..2,4,8..9} [4..9]\n2\n", compileAndRun("arrays"));
	}

	@Test
	public void setArithmeticAndSetsAsValues() throws Exception {
		File dir = Cli.folderWith("sets.idx", "leqr.idx", "sets_main.cpp");
		new File(dir, "out").mkdir();
		// leqr.idx is compiled first with a reified variant suffixed _r and generated propagators;
		// out/leqr.cpp is then linked into the sets program as an extra source.
		Cli r = Cli.run(dir, "-f", "leqr.idx", "--genReif", "_r", "--genProp", "-t", "gecode", "-o", "out/leqr");
		assertEquals(r.out, 0, r.status);
		assertEquals("{[8..12], [3..7], {12,14,18,21,27}, [2..4], [2..3], [0..1], [-50..50], [-50..50]} {11..12,21..22} [0..2]\n"
				+ "[0..9] [1..20] {4,100} [3..5] [0..2] 0 [1..5] [0..4]\n", compileAndRun(dir, "sets", "out/leqr.cpp"));
	}

	@Test
	public void fznPostersPostTheVariantOfTheArguments() throws Exception {
		File dir = Cli.folderWith("fzn.idx", "fzn_main.cpp");
		new File(dir, "out").mkdir();
		// The plain gecode run gives out/fzn.hh, forced into every unit with -include, and
		// out/fzn.cpp; the gecode/fzn run writes the posters into posters.cpp.
		assertEquals(0, Cli.run(dir, "-f", "fzn.idx", "-t", "gecode", "-o", "out/fzn").status);
		Cli r = Cli.run(dir, "-f", "fzn.idx", "-t", "gecode/fzn", "-o", "posters.cpp");
		assertEquals(r.out, 0, r.status);
		// The FlatZinc build links the FlatZinc, driver, minimodel, search, set and float
		// libraries on top of LIBS.
		String out = sh(dir, "g++ -std=c++17 -include out/fzn.hh -o main fzn_main.cpp posters.cpp out/fzn.cpp"
				+ " -lgecodeflatzinc -lgecodedriver -lgecodeminimodel -lgecodesearch -lgecodeset -lgecodefloat" + LIBS
				+ " && ./main");
		assertEquals("{2,4} {2,4} 7\n", out);
	}

	@Test
	public void propagatorsSubscribeToWhatTheyRead() throws Exception {
		// Each variable must subscribe with the expected propagation condition (domain, bounds or
		// value), and X must not subscribe at all.
		Cli r = Cli.run(Cli.folderWith("events.idx"), "-f", "events.idx", "-t", "gecode");
		assertTrue(r.out, r.out.contains("Y.subscribe(home, *this, Int::PC_INT_DOM);"));
		assertTrue(r.out, r.out.contains("Z.subscribe(home, *this, Int::PC_INT_BND);"));
		assertTrue(r.out, r.out.contains("W.subscribe(home, *this, Int::PC_INT_VAL);"));
		assertTrue(r.out, r.out.contains("A[_i_].subscribe(home, *this, Int::PC_INT_BND);"));
		assertFalse(r.out, r.out.contains("X.subscribe"));
	}

	@Test
	public void costSizesOnlyNamedSets() throws Exception {
		Cli r = Cli.run(Cli.folderWith("cost.idx"), "-f", "cost.idx", "-t", "gecode");
		// The cost must be linear in the size of X.
		assertTrue(r.out, r.out.contains("return PropCost::linear(PropCost::HI,(X).size());"));
	}

	@Test
	public void postFunctionChoosesThePropagatorByLevel() throws Exception {
		Cli r = Cli.run(Cli.folderWith("variants.idx"), "-f", "variants.idx", "-t", "gecode");
		// The post function switches on the propagation level to pick the dom, bnd or val variant;
		// the default case also posts the val variant.
		for (String c : new String[] { "case IPL_DOM:\n    GECODE_ES_FAIL(eq_vv_dom", "case IPL_BND:\n    GECODE_ES_FAIL(eq_vv_bnd",
				"case IPL_VAL:\n    GECODE_ES_FAIL(eq_vv_val", "default:\n    GECODE_ES_FAIL(eq_vv_val" })
			assertTrue(r.out, r.out.contains(c));
	}
}
