/*
 * Runs the program with --bench in the working folder; no file may be missing and the summary must
 * read 0 failed out of 16.
 */
package mainClasses;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class BenchTest {

	@Test
	public void everyExampleFilePassesBothTests() throws Exception {
		Cli r = Cli.run(new File("."), "--bench");
		assertFalse(r.out, r.out.contains("File not found"));
		assertTrue(r.out, r.out.trim().endsWith("\n0 failed tests out of 16"));
	}
}
