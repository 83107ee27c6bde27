/*
 * Runs the command line with tests activated on three prepared index files and checks each
 * constraint's printed report: on singleton domains only wrong is flagged uncorrect, on full
 * domains plus is flagged for not enforcing GAC, and malformed or empty test arguments end with
 * status 1.
 */
package mainClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** The file's test commands, run by direct interpretation. */
public class TestCommandsTest {

	private static File dir;

	@BeforeClass
	public static void files() throws Exception {
		dir = Cli.folderWith("tests.idx", "bad_args.idx", "empty_args.idx");
	}

	/**
	 * Names in output order; report finds where a section ends by looking for the next name.
	 */
	private static final String[] NAMES = { "leq", "wrong", "plus", "differ", "scale", "md" };

	/** What the run printed for one constraint's test: from its name line to the next test. */
	private static String report(String out, String name) {
		// For "plus" k is 2, so the slice runs from "\nplus\n" to "\ndiffer\n"; for "md", the last
		// name, it runs to the end of the output.
		int k = java.util.Arrays.asList(NAMES).indexOf(name);
		// A name missing from the output gives -1 here, and substring then throws, failing the
		// test.
		int start = out.indexOf("\n" + name + "\n");
		int end = k + 1 < NAMES.length ? out.indexOf("\n" + NAMES[k + 1] + "\n") : out.length();
		return out.substring(start, end);
	}

	@Test
	public void singletonDomains() throws Exception {
		Cli r = Cli.run(dir, "-f", "tests.idx", "--activateTests", "-t", "none");
		String out = r.out;
		assertEquals(out, 0, r.status);
		assertTrue(out, out.contains("constraint wrong(vint X, vint Y) {"));
		assertTrue(out, report(out, "wrong").contains("is uncorrect with respect to the checker on singleton domains"));
		// A set argument U (the universe) in set arithmetic, and a divisor 0 for mod.
		for (String ok : new String[] { "leq", "plus", "differ", "scale", "md" })
			assertFalse(out, report(out, ok).contains("The propagator"));
	}

	@Test
	public void fullDomains() throws Exception {
		String out = Cli.run(dir, "-f", "tests.idx", "--activateTests", "--testFullDomain", "-t", "none").out;
		assertTrue(out, report(out, "plus").contains("does not enforce GAC."));
		assertFalse(out, report(out, "plus").contains("uncorrect"));
		assertFalse(out, report(out, "leq").contains("The propagator"));
	}

	@Test
	public void malformedArgumentsAreRefused() throws Exception {
		Cli r = Cli.run(dir, "-f", "bad_args.idx", "--activateTests");
		assertTrue(r.out, r.out.contains("Syntax error in the test arguments \"{1,2}, {1,2\""));
		assertEquals(1, r.status);
		r = Cli.run(dir, "-f", "empty_args.idx", "--activateTests");
		assertTrue(r.out, r.out.contains("Syntax error in the test arguments \"\""));
		assertEquals(1, r.status);
	}
}
