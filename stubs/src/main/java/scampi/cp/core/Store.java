// Stand-in for the solver core scampi.cp.core, which no registry serves: just what 002_ext and
// the generated constraints call.
package scampi.cp.core;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds the constraints woken by domain changes. Each post sets the constraint up and propagates
 * until no constraint is left to wake.
 */
public class Store {
	private final Set<Constraint> queue = new LinkedHashSet<>();

	public CPOutcome post(Constraint c) {
		if (c.setup() == CPOutcome.Failure)
			return CPOutcome.Failure;
		queue.add(c);
		return propagate();
	}

	void wake(List<Constraint> cs) {
		queue.addAll(cs);
	}

	/** Runs the woken constraints, in order, until none is left; stops on the first failure. */
	public CPOutcome propagate() {
		while (!queue.isEmpty()) {
			Constraint c = queue.iterator().next();
			queue.remove(c);
			if (c.propagate() == CPOutcome.Failure) {
				queue.clear();
				return CPOutcome.Failure;
			}
		}
		return CPOutcome.Success;
	}
}
