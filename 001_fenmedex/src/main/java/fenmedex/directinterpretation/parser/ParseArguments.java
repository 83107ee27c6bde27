/*
 * Reads test-command arguments with a recursive-descent parser that shares one cursor, pos, over
 * the text. parseArgs reads comma-separated values and then requires the end of the text. value
 * looks at the next literal to choose between an array, a braced set, the universe, a Boolean or
 * an integer, and an integer followed by ".." becomes a range set. accept, expect and integer each
 * skip whitespace first, and pos moves only past what they consume. On any mismatch, error prints
 * the text and the position reached.
 */
package fenmedex.directinterpretation.parser;

import fenmedex.directinterpretation.Set;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Reads the arguments of a test command, one value per constraint parameter:
 * an int ("3"), a bool ("true"), a set or a domain ("{1,3..5}", "1..4", "U"),
 * or an array of values ("[{1,2},{3}]").
 * A syntax error ends the process with status 1, as the .idx parsers do.
 */
public class ParseArguments {

	private final String text;
	/**
	 * The one cursor for all readers; each step starts from where the previous one stopped.
	 */
	private int pos = 0;

	private ParseArguments(String text) {
		this.text = text;
	}

	public static Object[] parseArgs(String text) {
		ParseArguments p = new ParseArguments(text);
		List<Object> res = new ArrayList<>();
		// At least one value is required: for empty text, value falls through to integer, which
		// parses "" and reports "a value expected".
		do {
			res.add(p.value());
		} while (p.accept(","));
		// An empty literal here means the end of the text, so "1]" fails at the "]" with "the end
		// expected".
		p.expect("");
		return res.toArray();
	}

	private Object value() {
		if (accept("["))
			return array();
		if (accept("{"))
			return set();
		if (accept("U"))
			return Set.Universe();
		if (accept("true"))
			return Boolean.TRUE;
		if (accept("false"))
			return Boolean.FALSE;
		// A bare integer is returned boxed; only "lb..ub" written outside braces turns it into a
		// set.
		int i = integer();
		if (!accept(".."))
			return i;
		// "2..4" gives {2,3,4}; "4..2" gives an empty set, because addRange adds nothing when lb
		// exceeds ub.
		TreeSet<Integer> s = new TreeSet<>();
		addRange(s, i, integer());
		return s;
	}

	private List<Object> array() {
		List<Object> res = new ArrayList<>();
		// "[]" returns an empty list before any value is read.
		if (accept("]"))
			return res;
		do {
			res.add(value());
		} while (accept(","));
		expect("]");
		return res;
	}

	private TreeSet<Integer> set() {
		TreeSet<Integer> s = new TreeSet<>();
		if (accept("}"))
			return s;
		do {
			int i = integer();
			// A lone element adds only itself, so "{1, 4..6}" gives {1,4,5,6}; duplicates merge in
			// the TreeSet.
			addRange(s, i, accept("..") ? integer() : i);
		} while (accept(","));
		expect("}");
		return s;
	}

	private static void addRange(TreeSet<Integer> s, int lb, int ub) {
		for (int i = lb; i <= ub; i++)
			s.add(i);
	}

	private int integer() {
		skipSpaces();
		int start = pos;
		// Only one leading minus is taken; "-" alone leaves the substring "-", which parseInt
		// rejects.
		if (pos < text.length() && text.charAt(pos) == '-')
			pos++;
		while (pos < text.length() && Character.isDigit(text.charAt(pos)))
			pos++;
		try {
			return Integer.parseInt(text.substring(start, pos));
		} catch (NumberFormatException e) {
			// Resetting pos makes the reported position the start of the bad token; an
			// out-of-range number such as "99999999999" also ends here.
			pos = start;
			return error("a value");
		}
	}

	private boolean accept(String s) {
		skipSpaces();
		// Matches the literal at the cursor; on a miss pos stays after the skipped spaces.
		if (text.startsWith(s, pos)) {
			pos += s.length();
			return true;
		}
		return false;
	}

	private void expect(String s) {
		skipSpaces();
		// With the empty literal, any character left after the spaces is an error; otherwise the
		// literal must come next.
		if (s.isEmpty() ? pos < text.length() : !accept(s))
			error(s.isEmpty() ? "the end" : "\"" + s + "\"");
	}

	private void skipSpaces() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	/**
	 * Returning int lets integer return error(...) directly; System.exit does not return normally,
	 * so the 0 only satisfies the compiler.
	 */
	private int error(String expected) {
		System.out.println("Syntax error in the test arguments \"" + text + "\": " + expected
				+ " expected at position " + pos + ". Aborting.");
		System.exit(1);
		return 0;
	}
}
