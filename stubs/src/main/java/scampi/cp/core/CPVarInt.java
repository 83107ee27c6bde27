// Stand-in for the solver core scampi.cp.core, which no registry serves: just what 002_ext and
// the generated constraints call.
package scampi.cp.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * An integer variable with a finite domain. Each change returns Failure when the domain becomes
 * empty, Success when it becomes a single value, and Suspend otherwise.
 */
public class CPVarInt implements Iterable<Integer> {
	private final TreeSet<Integer> dom = new TreeSet<>();
	private final Store s;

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
		int size = dom.size();
		dom.headSet(v).clear();
		return outcome(size);
	}

	public CPOutcome updateMax(int v) {
		int size = dom.size();
		dom.tailSet(v, false).clear();
		return outcome(size);
	}

	public CPOutcome removeValue(int v) {
		int size = dom.size();
		dom.remove(v);
		return outcome(size);
	}

	public CPOutcome assign(int v) {
		int size = dom.size();
		boolean in = dom.contains(v);
		dom.clear();
		if (in)
			dom.add(v);
		return outcome(size);
	}

	/** Ascending, over a snapshot, so that values may be removed while iterating. */
	public Iterator<Integer> iterator() {
		return new ArrayList<>(dom).iterator();
	}

	private CPOutcome outcome(int oldSize) {
		if (dom.size() != oldSize)
			s.changes++;
		return dom.isEmpty() ? CPOutcome.Failure : isBound() ? CPOutcome.Success : CPOutcome.Suspend;
	}

	@Override
	public String toString() {
		return dom.toString();
	}
}
