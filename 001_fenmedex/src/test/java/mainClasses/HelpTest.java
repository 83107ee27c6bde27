/*
 * Runs the command line with -h, expecting status 0 and each listed option in its output, and with
 * no arguments, expecting a missing-input message.
 */
package mainClasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class HelpTest {

	@Test
	public void helpListsTheOptions() throws Exception {
		Cli r = Cli.run(new File("."), "-h");
		assertEquals(0, r.status);
		// Short options keep a trailing space so that they match only as separate tokens.
		for (String opt : new String[] { "-f ", "-o ", "-t ", "-c ", "--genReif", "--genProp", "--dom2bnd",
				"--activateTests", "--testFullDomain", "-v4", "--bench" })
			assertTrue(opt, r.out.contains(opt));
	}

	@Test
	public void noInputFileIsRefused() throws Exception {
		Cli r = Cli.run(new File("."));
		assertTrue(r.out, r.out.contains("No input file given"));
	}
}
