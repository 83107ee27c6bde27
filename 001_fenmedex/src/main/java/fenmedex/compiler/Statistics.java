package fenmedex.compiler;

import fenmedex.Constraints;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.actors.VerifySingletonCorrectness;
import fenmedex.functions.monotonicity.Monotonicity;
import fenmedex.verif.Assert;

import java.io.PrintStream;
import java.util.Collection;

/**
 * Gathers stats about a program.
 */
public class Statistics {
	/**
	 * Prints the statistics for the given constraints to the given PrintStream.
	 * 
	 * @param c the constraints to analyze
	 * @param out the stream to print to
	 */
	public static void printStats(Constraints c, PrintStream out) {
		printStats(c.getAllCstrs(), out);
	}

	/**
	 * Prints the statistics for the given collection of Nodes, which are
	 * assumed to represent Fenmedex constraints, to the given PrintStream.
	 * 
	 * @param c the collection of constraints to analyze
	 * @param out the stream to print to
	 */
	public static void printStats(Collection<Node> c, PrintStream out) {
		Assert.form(c,Form.CSTR);
		int nbCstrs          = 0;
		int nbMeta           = 0;
		int nbGlobal         = 0;
		int nbProp           = 0;
		int nbCheck          = 0;
		int nbMono           = 0;
		int nbSingCorrect    = 0;
		int nbSingComplete   = 0;
		int nbSingSound      = 0;
		int nbCorrect        = 0;
		
		// One instance serves every propagator in the collection.
		Monotonicity monotonicity = new Monotonicity();
		
		for (Node node : c) {
			nbCstrs++;
			if (Constraints.isMetaConstraint(node)) {
				nbMeta++;
			} else if (Constraints.getFullType(node).contains("av")) {
				nbGlobal++;
			}
			// Only direct children are inspected; children with a form other than PROPAG or CHECKER add to
			// neither count.
			for (Node child : node.getChildren()) {
				// form PROPAG: propagator, form CHECKER: checker
				if (child.getForm() == Form.PROPAG) {
					nbProp++;

					// Held as 0 or 1 so it can be summed and combined with the other flags by
					// Math.min.
					final int monoFlag = (monotonicity.isPropagatorMonotone(child)?1:0);
					nbMono          += monoFlag;
					final int soundFlag = VerifySingletonCorrectness.check(child,true,false,true);
					final int completeFlag = VerifySingletonCorrectness.check(child,false,true,true);
					nbSingComplete  += completeFlag;
					nbSingSound     += soundFlag;
					// With flags of 0 or 1, the minimum is 1 only when both hold, so this counts
					// propagators that are both sound and complete.
					nbSingCorrect   += Math.min(completeFlag,soundFlag);
					nbCorrect       += Math.min(soundFlag,monoFlag);
				} else if (child.getForm() == Form.CHECKER) {
					nbCheck++;
				}
			}
		}
		out.println("# cstrs\t"+nbCstrs);
		out.println("#  metas\t"+nbMeta);
		out.println("#  globs\t"+nbGlobal);
		// The else-if keeps meta and global counts disjoint, so this subtraction counts each
		// remaining constraint once.
		out.println("#  other\t"+(nbCstrs-nbGlobal-nbMeta));
		out.println("# cheks\t"+nbCheck);
		out.println("# props\t"+nbProp);
		out.println("#  monotonic\t"+nbMono);
		out.println("#  singl-sound\t"+nbSingSound);
		out.println("#  singl-compl\t"+nbSingComplete);
		out.println("#  checking\t"+nbSingCorrect);
		out.println("#  correct\t"+nbCorrect);
	}
}
