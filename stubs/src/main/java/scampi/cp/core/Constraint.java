// Stand-in for the solver core scampi.cp.core, which no registry serves: just what 002_ext and
// the generated constraints call.
package scampi.cp.core;

/** A constraint whose propagate narrows the domains of its variables, called again when they change. */
public abstract class Constraint {
	protected final Store s;
	private final String name;

	public Constraint(Store s) {
		this(s, "Constraint");
	}

	public Constraint(Store s, String name) {
		this.s = s;
		this.name = name;
	}

	/** Registers the constraint on its variables and does the pruning needed once, when posted. */
	public abstract CPOutcome setup();

	public abstract CPOutcome propagate();

	@Override
	public String toString() {
		return name;
	}
}
