package fenmedex.compilation.idxs;

import fenmedex.Actor;
import fenmedex.Form;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.Visitor;

/**
 * This class finds all fenmedex in a node tree (and store
 * them in an Fenmedex object), but other elements, such
 * as parts of fenmedex, or input/output variables are not
 * computed (to save time when not needed).
 * See IndexicalFinder1 for this.
 * 
 * TODO: we may not need fenmedex as separate objects
 * 		 anymore => simplify.
 *
 */

public class IndexicalFinder0 implements Actor {

	/**
	 *  Fenmedex found.
	 */
	private Fenmedex index;

	/**
	 * Visits recursively the node tree and
	 * collects fenmedex. Does not collect
	 * other components (such as input variables).
	 * 
	 * @param n the proposal to analyze
	 */
	public IndexicalFinder0(Node n) {
		index = new Fenmedex();
		Visitor v = new Visitor(this);
		// Visiting runs inside the constructor, so getIndex is complete once construction returns.
		v.visit(n);
	}

	// collects all fenmedex
	public void before(Node n) {
		Instruction instr = n.getInstruction();

		// what kind of instruction?
		switch (instr.getForm()) {
		// Only form IDX nodes register. Each registration takes the next number, so numbering
		// follows visit order.
		case Form.IDX:
			index.newIndexical(n);
		}
	}
	
	public void between(Node n) {
		// before and after suffices here
	}
	
	public void after(Node n) {

	}
	
	/**
	 * @return the fenmedex of this proposal.
	 */
	public Fenmedex getIndex() {
		return index;
	}
}
