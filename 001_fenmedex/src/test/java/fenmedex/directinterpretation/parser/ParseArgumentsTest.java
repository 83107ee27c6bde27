/*
 * Checks that one mixed argument text yields ints, Booleans, TreeSets and Lists in order, and that
 * "U" yields a universe Set.
 */
package fenmedex.directinterpretation.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

import fenmedex.directinterpretation.Set;

public class ParseArgumentsTest {

	private static TreeSet<Integer> set(Integer... v) {
		return new TreeSet<>(Arrays.asList(v));
	}

	@Test
	public void eachKindOfArgument() {
		// Spaces around tokens, an empty "{}" and a range written outside braces ("2..3" becomes a
		// set) are all covered here.
		Object[] a = ParseArguments.parseArgs(" -3, true, {1, 4..6}, 2..3, {}, [{1},{2,3}], [1, -2], [false] ");
		assertArrayEquals(new Object[] { -3, true, set(1, 4, 5, 6), set(2, 3), set(),
				Arrays.asList(set(1), set(2, 3)), Arrays.asList(1, -2), Arrays.asList(false) }, a);
		assertTrue(((Set) ParseArguments.parseArgs("U")[0]).isUniverse());
	}
}
