/*
 * Lets code that reads a SortedSet read a CPVarInt's current domain directly, so it can be passed
 * to set-based helpers. The range views return null and the two mutators throw, so only reading
 * works.
 */
package ext;

import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import scampi.cp.core.CPVarInt;

/**
 * Read-only sorted view of a CPVarInt: iteration, size, isEmpty, contains, first and last come
 * from the variable, not from the set's own storage.
 */
public class MyDomain extends TreeSet<Integer> {
	
	/**
	 * Every read goes through this variable; the inherited TreeSet storage is never filled by this
	 * class.
	 */
	private CPVarInt v;
	
	public MyDomain(CPVarInt v) {
		this.v = v;
	}
	
	public Iterator<Integer> iterator() {
		return v.iterator();
	}

	public int size() {
		return v.getSize();
	}		

	@Override
	public boolean isEmpty() {
		return size() == 0;
	}

	@Override
	public boolean contains(Object i) {
		return i instanceof Integer && v.hasValue((Integer) i);
	}
	
	@Override
	public Comparator<? super Integer> comparator() {
		// Ascending order, matching first() as the minimum and last() as the maximum.
		return new Comparator<Integer>() {
			@Override
			public int compare(Integer o1, Integer o2) {
				return o1 - o2;
			}
		};
	}

	@Override
	public Integer first() {
		return v.getMin();
	}

	@Override
	public Integer last() {
		return v.getMax();
	}

	@Override
	public SortedSet<Integer> headSet(Integer toElement) {
		return null;
	}

	@Override
	public SortedSet<Integer> subSet(Integer fromElement, Integer toElement) {
		return null;
	}

	@Override
	public SortedSet<Integer> tailSet(Integer fromElement) {
		return null;
	}

	/**
	 * Domains change only through the variable's own methods, so set mutation is refused.
	 */
	@Override
	public boolean add(Integer i) {
		throw new UnsupportedOperationException("Cannot modify a variable this way");
	}

	@Override
	public boolean remove(Object i) {
		throw new UnsupportedOperationException("Cannot modify a variable this way");
	}

}
