/*
 * Runs the program in one shared temporary folder on a.idx, b.idx and simp.idx with various
 * options, and checks the printed text. It covers inlining, -c selection, --no-inline, -o output
 * read back by both parsers, -t list and -s statistics, simplification, a path containing a space,
 * and error messages.
 */
package mainClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The default job: read, simplify, inline and print .idx, with its options and error paths. */
public class DefaultJobTest {

	private static File dir;

	@BeforeClass
	public static void files() throws Exception {
		// The folder is made once for the whole class, so files a test writes there, such as
		// out.idx, stay visible to later tests.
		dir = Cli.folderWith("a.idx", "b.idx", "simp.idx");
	}

	@Test
	public void callsAreInlined() throws Exception {
		// After inlining, the three constraints are still printed but no post( or check( remains.
		// between's checker becomes the two comparisons, and its propagator bounds X by min(L) and
		// max(H).
		String out = Cli.run(dir, "-f", "a.idx").out;
		for (String c : new String[] { "constraint leq(", "constraint geq(", "constraint between(" })
			assertTrue(out, out.contains(c));
		assertFalse(out, out.contains("post("));
		assertFalse(out, out.contains("check("));
		assertFalse(out, out.contains("int k"));
		assertTrue(out, out.contains("checker { (val(L) <= val(X)) and (val(X) <= val(H)) }"));
		assertTrue(out, out.contains("X >= min(L);"));
		assertTrue(out, out.contains("X <= max(H);"));
	}

	@Test
	public void oneConstraintIsSelected() throws Exception {
		// -c prints only the chosen constraint, so the output starts with its header.
		String out = Cli.run(dir, "-f", "a.idx", "-c", "geq").out;
		assertTrue(out, out.startsWith("constraint geq(vint X, vint Y) {"));
		assertFalse(out, out.contains("constraint leq"));
	}

	@Test
	public void noInlineKeepsThePost() throws Exception {
		// With --no-inline, geq keeps its call to leq with the arguments swapped.
		String out = Cli.run(dir, "-f", "a.idx", "--no-inline", "-c", "geq").out;
		assertTrue(out, out.contains("post(leq(Y, X));"));
	}

	@Test
	public void outputReadsBackThroughBothParsers() throws Exception {
		String out = Cli.run(dir, "-f", "a.idx").out;
		// The -o file must hold the printed text, compared after trim; reading it back with either
		// parser must print the same output again.
		Cli.run(dir, "-f", "a.idx", "-o", "out.idx");
		assertEquals(out.trim(), new String(Files.readAllBytes(new File(dir, "out.idx").toPath())).trim());
		assertEquals(out, Cli.run(dir, "-f", "out.idx").out);
		assertEquals(out, Cli.run(dir, "-v4", "-f", "out.idx").out);
	}

	@Test
	public void listAndStatistics() throws Exception {
		// -t list prints each constraint's signature, then its checker and propagator names.
		String list = Cli.run(dir, "-f", "a.idx", "-t", "list").out;
		assertTrue(list, list.contains("between (INTVAR X, INTVAR L, INTVAR H)\n\tchecker: checker\n\tpropagator: prop"));
		// -t none with -s prints only statistics; the first line counts the 3 constraints of
		// a.idx.
		String stats = Cli.run(dir, "-f", "a.idx", "-t", "none", "-s").out;
		assertTrue(stats, stats.startsWith("# cstrs\t3\n"));
		assertFalse(stats, stats.contains("constraint"));
	}

	@Test
	public void simplificationRules() throws Exception {
		// The rewritings of simp.idx must leave no if and no fail in the output.
		String out = Cli.run(dir, "-f", "simp.idx").out;
		assertTrue(out, out.contains("checker { val(X) >= val(Y) }"));
		assertTrue(out, out.contains("Y in emptyset;"));
		assertTrue(out, out.contains("X in {};"));
		assertFalse(out, out.contains("if"));
		assertFalse(out, out.contains("fail"));
	}

	@Test
	public void aFolderNameWithASpace() throws Exception {
		// folderWith with no names gives an empty folder; "my dir" is made inside it and given
		// copies of a.idx and b.idx.
		File sub = new File(Cli.folderWith(), "my dir");
		sub.mkdir();
		for (String n : new String[] { "a.idx", "b.idx" })
			Files.copy(new File(dir, n).toPath(), new File(sub, n).toPath());
		String out = Cli.run(dir, "-f", "a.idx").out;
		// The path with a space is one argument and must give the same output as the plain run,
		// with both parsers.
		assertEquals(out, Cli.run(sub.getParentFile(), "-f", "my dir/a.idx").out);
		assertEquals(out, Cli.run(sub.getParentFile(), "-v4", "-f", "my dir/a.idx").out);
	}

	@Test
	public void errorPaths() throws Exception {
		// Each bad input must print its message; the exit status is not checked here.
		assertTrue(Cli.run(dir, "-f", "missing.idx").out.contains("does not exist"));
		assertTrue(Cli.run(dir, "-f", "a.idx", "-c", "foo").out.contains("foo is not a recognized constraint. Abort"));
		assertTrue(Cli.run(dir, "-f", "a.idx", "-t", "foo").out.contains("Choose a valid value for \"-t\""));
	}
}
