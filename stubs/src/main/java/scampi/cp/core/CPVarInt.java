// Stand-in for the solver core scampi.cp.core, which no registry serves: just what 002_ext and
// the generated constraints call.
package scampi.cp.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * An integer variable with a finite domain. Each change returns Failure when the domain becomes
 * empty, Success when it becomes a single value, and Suspend otherwise, and wakes the constraints
 * registered on the variable for that kind of change (bind, bounds, domain).
 */
public class CPVarInt implements Iterable<Integer> {
	private final TreeSet<Integer> dom = new TreeSet<>();
	private final Store s;
	private final List<Constraint> onBind = new ArrayList<>(), onBounds = new ArrayList<>(), onDomain = new ArrayList<>();

	public CPVarInt(Store s, int min, int max) {
		this.s = s;
		for (int i = min; i <= max; i++)
			dom.add(i);
	}

	public int getMin() {
		return dom.first();
	}

	public int getMax() {
		return dom.last();
	}

	public int getSize() {
		return dom.size();
	}

	public boolean isBound() {
		return dom.size() == 1;
	}

	public boolean hasValue(int v) {
		return dom.contains(v);
	}

	public CPOutcome updateMin(int v) {
		return change(() -> dom.headSet(v).clear());
	}

	public CPOutcome updateMax(int v) {
		return change(() -> dom.tailSet(v, false).clear());
	}

	public CPOutcome removeValue(int v) {
		return change(() -> dom.remove(v));
	}

	public CPOutcome assign(int v) {
		return change(() -> dom.retainAll(Collections.singleton(v)));
	}

	public void callPropagateWhenBind(Constraint c) {
		onBind.add(c);
	}

	public void callPropagateWhenBoundsChange(Constraint c) {
		onBounds.add(c);
	}

	public void callPropagateWhenDomainChanges(Constraint c) {
		onDomain.add(c);
	}

	/** Ascending, over a snapshot, so that values may be removed while iterating. */
	public Iterator<Integer> iterator() {
		return new ArrayList<>(dom).iterator();
	}

	/** Runs the change on the domain and wakes the constraints registered for what it changed. */
	private CPOutcome change(Runnable r) {
		int size = dom.size(), min = dom.first(), max = dom.last();
		r.run();
		if (dom.size() != size) {
			s.wake(onDomain);
			if (dom.isEmpty() || dom.first() != min || dom.last() != max)
				s.wake(onBounds);
			if (dom.size() == 1)
				s.wake(onBind);
		}
		return dom.isEmpty() ? CPOutcome.Failure : isBound() ? CPOutcome.Success : CPOutcome.Suspend;
	}

	@Override
	public String toString() {
		return dom.toString();
	}
}
