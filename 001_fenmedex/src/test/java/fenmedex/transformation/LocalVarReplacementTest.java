/*
 * Parses two constraints, runs Environment.replaceLocalVars on the second, and compares its
 * printed tree.
 */
package fenmedex.transformation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import fenmedex.Node;
import fenmedex.compiler.Environment;
import fenmedex.parser.IdxParser;
import fenmedex.tools.Printer;

/** Local definitions are inlined at their uses and removed. */
public class LocalVarReplacementTest {

	@Test
	public void aLocalTemplateIsInlinedAtItsUses() {
		Node root = IdxParser.readFenmedex("constraint leq(vint X, vint Y) { checker { val(X) <= val(Y) } }"
				+ " constraint c(vint X, vint Y) { propagator {"
				+ " cstr* T(vint A) = leq(A, Y); post(T(X)); } }");
		Node c = root.getChild(1);
		new Environment(root).replaceLocalVars(c);
		// T(X) becomes a post of leq over X and Y, with A replaced by X, and no definition of T is
		// left in the instructions.
		assertEquals("(c (PARAMS (X ) (Y )) (prop (INSTRS (post (leq (leq ) (PARAMS (X ) (Y )))))))", Printer.toString(c));
	}
}
