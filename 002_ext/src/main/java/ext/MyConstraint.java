/*
 * Wraps domain-narrowing calls on CPVarInt so a subclass constraint records, in one shared flag,
 * whether any call changed a domain. Each helper skips the variable call when the request would
 * remove nothing, then reports Success if the variable is bound and Suspend otherwise. A Failure
 * from the variable is passed straight back to the caller.
 */
package ext;

import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;

import scampi.cp.core.CPOutcome;
import scampi.cp.core.CPVarInt;
import scampi.cp.core.Constraint;
import scampi.cp.core.Store;

abstract public class MyConstraint extends Constraint {
	/**
	 * Set to true by each helper that narrows a domain; nothing in this class resets it.
	 */
	private Boolean changed = false;
	
	public MyConstraint(Store s) {
		super(s);
	}
	
	public MyConstraint(Store s, String name) {
		super(s,name);
	}
	
	/**
	 * Only raises the lower bound: with min 3, val 5 calls updateMin(5), while val 2 touches
	 * nothing.
	 */
	public CPOutcome updateMinX(CPVarInt v, int val) {
		if (val>v.getMin()) {
			changed = true;
			return v.updateMin(val);
		}
		return v.isBound()? CPOutcome.Success : CPOutcome.Suspend;
	}
	
	public CPOutcome updateMaxX(CPVarInt v, int val) {
		if (val<v.getMax()) {
			changed = true;
			return v.updateMax(val);
		}
		return v.isBound()? CPOutcome.Success : CPOutcome.Suspend;
	}

	public CPOutcome removeValueX(CPVarInt v, int val) {
		if (v.hasValue(val)) {
			changed = true;
			return v.removeValue(val);
		}
		return v.isBound()? CPOutcome.Success : CPOutcome.Suspend;
	}

	/**
	 * The flag is set only for an unbound variable, but assign is called either way, so its
	 * outcome decides the result.
	 */
	public CPOutcome bindValueX(CPVarInt v, int val) {
		if (!v.isBound()) {
			changed = true;
		} 
		return v.assign(val);
	}
	
	/**
	 * Bounds are clipped to the smallest and largest of vals first, then inner values missing from
	 * vals are removed; an empty vals makes Collections.min throw NoSuchElementException.
	 */
	public CPOutcome doInSetX(CPVarInt v, Set<Integer> vals) {
		if (updateMinX(v,Collections.min(vals)) == CPOutcome.Failure ) return CPOutcome.Failure;
		if (updateMaxX(v,Collections.max(vals)) == CPOutcome.Failure ) return CPOutcome.Failure;

		for (Integer i : v) 
			if (!vals.contains(i)) { 
				changed = true;
				if (v.removeValue(i) == CPOutcome.Failure) {
					return CPOutcome.Failure;
				}
			}
		return v.isBound()? CPOutcome.Success : CPOutcome.Suspend;
	}

	/**
	 * Takes the bounds from first() and last() instead; with vals {2,5} on domain 0..6, the domain
	 * ends as {2,5}.
	 */
	public CPOutcome doInSetX(CPVarInt v, SortedSet<Integer> vals) {
		if (updateMinX(v,vals.first()) == CPOutcome.Failure) return CPOutcome.Failure;
		if (updateMaxX(v,vals.last()) == CPOutcome.Failure) return CPOutcome.Failure;

		for (Integer i : v) 
			if (!vals.contains(i)) { 
				changed = true;
				if (v.removeValue(i) == CPOutcome.Failure) {
					return CPOutcome.Failure;
				}
			}
		return v.isBound()? CPOutcome.Success : CPOutcome.Suspend;
	}

	/**
	 * Values of vals not in the domain are skipped and do not set the flag.
	 */
	public CPOutcome notInSetX(CPVarInt v, Set<Integer> vals) {
		for (Integer i : vals) 
			if (v.hasValue(i)) { 
				changed = true;
				if (v.removeValue(i) == CPOutcome.Failure) {
					return CPOutcome.Failure;
				}
			}
		return v.isBound()? CPOutcome.Success : CPOutcome.Suspend;
	}

}
