// Stand-in for the solver core scampi.cp.core, which no registry serves: just what 002_ext and
// the generated constraints call.
package scampi.cp.core;

/** A constraint whose propagate narrows the domains of its variables, called again when they change. */
public abstract class Constraint {
	protected final Store s;

	public Constraint(Store s) {
		this.s = s;
	}

	/** The name is not kept. */
	public Constraint(Store s, String name) {
		this(s);
	}

	/** Registers the constraint on its variables and does the pruning needed once, when posted. */
	public abstract CPOutcome setup();

	public abstract CPOutcome propagate();
}
