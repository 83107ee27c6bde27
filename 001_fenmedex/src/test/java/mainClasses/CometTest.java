/*
 * Runs the program with -t comet on .idx resources and checks the printed Comet text. check takes
 * triples of a class name, its expected update calls in order, and its expected subscriptions. It
 * cuts each class out of the output and matches its update lines against UPDATE. Other tests
 * compare -o output with stdout and check that each set helper called is defined in the same
 * output.
 */
package mainClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class CometTest {

	/** The called function (and the updated variable of a helper call) in an update line. */
	private static final Pattern UPDATE = Pattern.compile("^\\s*if \\((\\w+\\([^,)]+(?=,)|[^(]+).*== Failure\\) return Failure;$");

	@Test
	public void aClassPerPropagatorWithItsUpdatesAndSubscriptions() throws Exception {
		// class, its updates in order, its subscriptions
		check("comet1.idx",
				"plus_vvv_bnd", "Z.updateMin Z.updateMax X.updateMin X.updateMax", "X.addBounds Y.addBounds Z.addBounds",
				"plus_vvv_dom", "restrictTo(Z", "X.addDomain Y.addDomain",
				"alldiff_av_fc", "X[j].removeValue", "X[_i_].addBind");
		// An update that calls a helper is named by the text before its first comma, e.g.
		// "restrictTo(X"; a plain call such as "X.removeValue(v)" is named "X.removeValue".
		check("comet2.idx",
				"member_vvsi_prop", "restrictTo(X X.removeValue Y.bind", "X.addBind",
				"within_avv_prop", "removeAll(A[i] A[i].updateMax V.updateMin", "A[_i_].addBounds V.addBounds");
	}

	@Test
	public void theOFileGetsTheSameText() throws Exception {
		File dir = Cli.folderWith("comet1.idx");
		Cli r = Cli.run(dir, "-f", "comet1.idx", "-t", "comet");
		// The second run writes to out.co; its bytes must equal the first run's stdout, so -o
		// writes exactly what would be printed.
		Cli.run(dir, "-f", "comet1.idx", "-t", "comet", "-o", "out.co");
		assertTrue(r.out, r.out.contains("cp.post(new "));
		assertEquals(r.out, new String(Files.readAllBytes(new File(dir, "out.co").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void setArithmeticCallsHelpersOfTheFile() throws Exception {
		Cli r = Cli.run(Cli.folderWith("sets.idx"), "-f", "sets.idx", "-t", "comet");
		assertEquals(r.out, 0, r.status);
		// Each set-operator result variable must be restricted through its own helper function.
		for (String u : new String[] { "P, setPlus(", "M, setMinus(", "T, setTimes(", "D, setDiv(", "F, setDivExact(", "R, setMod(" })
			assertTrue(r.out, r.out.contains("restrictTo(" + u));
		// Every setXxx( call found anywhere in the output must have a matching "function set{int}"
		// definition in that output.
		Matcher m = Pattern.compile("\\b(set[A-Z]\\w*)\\(").matcher(r.out);
		while (m.find())
			assertTrue(m.group(1), r.out.contains("function set{int} " + m.group(1) + "("));
	}

	private static void check(String idx, String... classes) throws Exception {
		Cli r = Cli.run(Cli.folderWith(idx), "-f", idx, "-t", "comet");
		assertEquals(r.out, 0, r.status);
		// Splitting on "\nclass " with limit -1 gives one more piece than there are matches, so
		// the count of classes must equal the number of triples.
		assertEquals(r.out, classes.length / 3, r.out.split("\nclass ", -1).length - 1);
		for (int c = 0; c < classes.length; c += 3) {
			String name = classes[c];
			int start = r.out.indexOf("class " + name + " extends UserConstraint<CP> {");
			assertTrue(r.out, start >= 0);
			// A class's block runs from its header to the first "\n}\n" after it, the closing
			// brace at the start of a line.
			String block = r.out.substring(start, r.out.indexOf("\n}\n", start));
			List<String> updates = new ArrayList<>();
			for (String line : block.split("\n")) {
				Matcher m = UPDATE.matcher(line);
				if (m.find())
					updates.add(m.group(1));
			}
			// The updates are joined with spaces and compared as one string, so their order and
			// count both matter.
			assertEquals(block, classes[c + 1], String.join(" ", updates));
			for (String s : classes[c + 2].split(" "))
				assertTrue(block, block.contains(s + "(this);"));
			assertTrue(r.out, r.out.contains("cp.post(new " + name + "("));
		}
	}
}
