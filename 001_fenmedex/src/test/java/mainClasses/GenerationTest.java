/*
 * Runs the program on gen.idx, dom.idx and sat.idx, copied once into a shared folder, with the
 * generation options --genProp, --genPropForce, --genReif, --dom2bnd and the test flags. It checks
 * the printed or written .idx text.
 */
package mainClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** Reified versions, propagators from checkers, and domain to bounds reasoning. */
public class GenerationTest {

	private static File dir;

	@BeforeClass
	public static void files() throws Exception {
		dir = Cli.folderWith("gen.idx", "dom.idx", "sat.idx");
	}

	@Test
	public void genPropOnlyWhereNoPropagator() throws Exception {
		// --genProp adds a propagator named gen, marked @DR.
		String out = Cli.run(dir, "-f", "gen.idx", "--genProp").out;
		assertTrue(out, out.contains("    @DR\n    propagator gen {\n"));
		// lt already has a propagator, so its text must not be followed by a generated @DR one.
		assertFalse(out, out.substring(out.indexOf("constraint lt(")).startsWith("constraint lt(vint X, vint Y) {\n    checker { val(X) < val(Y) }\n    propagator {\n        X <= max(Y) - 1;\n        Y >= min(X) + 1;\n    }\n    @DR"));
		// With -c lt alone nothing named gen is printed, while --genPropForce generates one
		// anyway.
		String lt = Cli.run(dir, "-f", "gen.idx", "--genProp", "-c", "lt").out;
		assertFalse(lt, lt.contains("gen"));
		String forced = Cli.run(dir, "-f", "gen.idx", "--genPropForce", "-c", "lt").out;
		assertTrue(forced, forced.contains("propagator gen {"));
	}

	@Test
	public void generatedPropagatorsAreCorrectAndPrune() throws Exception {
		// With --activateTests and --testFullDomain the output must contain neither "uncorrect"
		// nor "not singleton-complete".
		String out = Cli.run(dir, "-f", "gen.idx", "--genProp", "--activateTests", "--testFullDomain", "-t", "none").out;
		assertFalse(out, out.contains("uncorrect"));
		assertFalse(out, out.contains("not singleton-complete"));
		// sum3: one indexical per variable, a failure test and an entailment test
		for (String s : new String[] { "Z in filter(", "X in filter(", "Y in filter(", "fail;", "entail;" })
			assertTrue(out, out.contains(s));
	}

	@Test
	public void reifiedVersionsReadBack() throws Exception {
		// The reified lt gets the suffix _reif and a Boolean B, and its checker ties B to b2i of
		// the original comparison. The written file must print back the same through both parsers.
		Cli r = Cli.run(dir, "-f", "gen.idx", "--genReif", "_reif", "-o", "reif.idx");
		String out = new String(Files.readAllBytes(new File(dir, "reif.idx").toPath()));
		assertTrue(r.out + out, out.contains("constraint lt_reif(vint X, vint Y, @Bool vint B) {\n"
				+ "    checker { (val(B) in (0 .. 1)) and (val(B) == b2i(val(X) < val(Y))) }\n}"));
		assertEquals(out, Cli.run(dir, "-f", "reif.idx").out);
		assertEquals(out, Cli.run(dir, "-v4", "-f", "reif.idx").out);
		// With --genReif and --genProp together, the reified constraint also gets a generated gen
		// propagator.
		String prop = Cli.run(dir, "-f", "gen.idx", "--genReif", "_reif", "--genProp").out;
		assertTrue(prop, prop.contains("b2i(val(X) < val(Y))) }\n    @DR\n    propagator gen {"));
	}

	@Test
	public void satisfiableAndEntailedBecomeConditionsOnTheDomains() throws Exception {
		// ltmaybe's checker is printed as conditions on min(X) and max(Y) instead of values.
		String out = Cli.run(dir, "-f", "sat.idx", "-c", "ltmaybe").out;
		assertTrue(out, out.contains("checker { (min(X) < max(Y)) or (max(Y) < min(X)) }"));
	}

	@Test
	public void domainToBounds() throws Exception {
		// the command in the file
		String cmd = Cli.run(dir, "-f", "dom.idx").out;
		// The file's own command makes its propagator @BR and removes every dom(X).
		assertTrue(cmd, cmd.contains("@BR\n    propagator dom {"));
		assertFalse(cmd, cmd.contains("DR"));
		assertFalse(cmd, cmd.contains("dom(X)"));
		// the option, on a generated propagator
		String opt = Cli.run(dir, "-f", "gen.idx", "--genProp", "--dom2bnd", "-c", "sum3").out;
		assertTrue(opt, opt.contains("@BR\n    propagator gen {"));
		assertTrue(opt, opt.contains("Z >= min(filter(ii0 in min(Z) .. max(Z) : "));
		for (String v : new String[] { "X", "Y", "Z" })
			assertFalse(opt, opt.contains("\n        " + v + " in "));
	}
}
