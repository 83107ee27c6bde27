// Stand-in for the solver core scampi.cp.core, which no registry serves: just what 002_ext and
// the generated constraints call.
package scampi.cp.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the posted constraints. Each post propagates all of them until no domain changes.
 */
public class Store {
	private final List<Constraint> constraints = new ArrayList<>();
	/** Counts the domain changes of the variables of this store. */
	int changes = 0;

	public CPOutcome post(Constraint c) {
		constraints.add(c);
		return propagate();
	}

	/** Runs every constraint again while any of them changes a domain; stops on the first failure. */
	public CPOutcome propagate() {
		int before;
		do {
			before = changes;
			for (Constraint c : constraints)
				if (c.propagate() == CPOutcome.Failure)
					return CPOutcome.Failure;
		} while (before != changes);
		return CPOutcome.Success;
	}
}
