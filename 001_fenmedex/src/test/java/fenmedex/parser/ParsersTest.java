/*
 * Checks the two .idx parsers against each other and against fixed serialized trees. serialize
 * writes each top-level child of a parsed root on its own line, so parse.idx can be compared
 * constraint by constraint. Further tests pin operator nesting in the default parser, check that a
 * syntax error makes both parser paths of the program print a message and exit with 1, and check
 * that a bad pattern throws.
 */
package fenmedex.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import fenmedex.Node;
import fenmedex.pattern.PatternParser;
import fenmedex.tools.Serializer;
import mainClasses.Cli;

public class ParsersTest {

	private static String serialize(Node root) {
		StringBuilder sb = new StringBuilder();
		for (Node c : root.getChildren())
			sb.append(Serializer.toString(c)).append('\n');
		return sb.toString();
	}

	private static String path(String name) throws Exception {
		// The parsers take a file path, so the classpath resource under /idx/ is turned into one.
		return new File(ParsersTest.class.getResource("/idx/" + name).toURI()).getPath();
	}

	@Test
	public void bothParsersBuildTheSameTree() throws Exception {
		String v3 = serialize(IdxParser.readFenmedexFromFileWithIncludes(path("parse.idx")));
		String v4 = serialize(fenmedex.parserv4.IdxParser.readFenmedexFromFile(path("parse.idx")));
		assertEquals(v3, v4);
		// parse.idx must give exactly three top-level children, the last one a test command.
		String[] lines = v3.split("\n");
		assertEquals(3, lines.length);
		assertTrue(lines[0], lines[0].startsWith("('leq'[[1,0,-1]] ('PARAMS'[[40,0,0]] ('X'[[21,0,2]] ) ('Y'[[21,0,2]] )) (\"X <= Y\"[[52,0,0]] )"));
		assertTrue(lines[1], lines[1].contains("('forall'[[5,0,0]] ('i'[[21,0,1]] ) ('rng'[[22,22,-1]] ('X'[[21,0,-1]] ))"));
		assertTrue(lines[1], lines[1].contains("('ite'[[26,64,-1]] ('!='[[25,39,-1]] ('i'[[21,0,-1]] ) ('j'[[21,0,-1]] )) ('INSTRS'[[2,0,0]] ('IDXremove'[[6,50,0]]"));
		assertEquals("('test'[[51,0,0]] (\"alldiff([{1,2},{1,2},{1,2,3}])\"[[21,0,-1]] ))", lines[2]);
	}

	@Test
	public void operatorsFollowTheirPriorities() {
		// The chained getChild calls reach the first constraint, its node after PARAMS, and that
		// node's single expression.
		String t = Serializer.toString(IdxParser.readFenmedex(
				"constraint c(vint X, int a, int b) { checker { not val(X) + a * b - 1 > a or a mod b in 1..a + 1 } }").getChild(0).getChild(1).getChild(0));
		// In this tree, "or" is the root, ">" and "in" are its operands, "not" applies only to
		// val(X), and the upper bound of ".." is a + 1.
		assertEquals("('or'[[24,14,-1]] ('>'[[25,9,-1]] ('+'[[24,68,-1]] ('not'[[22,41,-1]] ('val'[[22,28,-1]] ('X'[[21,0,-1]] )))"
				+ " ('-'[[25,2,-1]] ('*'[[24,44,-1]] ('a'[[21,0,-1]] ) ('b'[[21,0,-1]] )) ('1'[[20,43,1]] ))) ('a'[[21,0,-1]] ))"
				+ " ('in'[[25,40,-1]] ('mod'[[25,61,-1]] ('a'[[21,0,-1]] ) ('b'[[21,0,-1]] )) ('..'[[25,23,-1]] ('1'[[20,43,1]] ) ('+'[[24,68,-1]] ('a'[[21,0,-1]] ) ('1'[[20,43,1]] )))))", t);
	}

	@Test
	public void aSyntaxErrorAbortsBothParsers() throws Exception {
		File dir = Cli.folderWith("syntax_error.idx");
		// The same file runs once through the default parser and once with -v4; each run must
		// print the message and end with status 1.
		for (String[] args : new String[][] { { "-f", "syntax_error.idx" }, { "-v4", "-f", "syntax_error.idx" } }) {
			Cli r = Cli.run(dir, args);
			assertTrue(r.out, r.out.contains("Syntax error. Aborting."));
			assertEquals(1, r.status);
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void aSyntaxErrorInPatternsIsNotSilent() {
		// Passes only if readPatternFenmedex throws IllegalArgumentException for this text.
		PatternParser.readPatternFenmedex("group g (+ (?x) (0)) -> (?x) end");
	}
}
