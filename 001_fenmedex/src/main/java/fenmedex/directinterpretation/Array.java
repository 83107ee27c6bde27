package fenmedex.directinterpretation;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents an array which handles,
 * possibly interval based indexing.
 * 
 *
 * @param <Type> the type of elements in the array
 */
public class Array<Type> {
	
	/** the actual array */
	private Map<Integer, Type> array;
	/** The range of the array, acceptable indices */
	private Set range;
	
	/**
	 * Construct a new extensible array.
	 * @param range the range of indices
	 */
	public Array(Set range) {
		// The range is kept as given, not copied, and decides which indices set and get accept.
		this.range = range;
		array = new HashMap<Integer, Type>();
	}
	
	/**
	 * Assign a value to an index of the array.
	 * @param i the index
	 * @param v the value
	 * @throws RuntimeException if i is not in range
	 */
	public void set(int i, Type v) {
		// Only indices in range are ever stored, so the map's keys stay inside the range.
		if(!range.contains(i)) throw new ArrayIndexOutOfBoundsException();
		array.put(i, v);
	}
	
	/**
	 * Get the value at the given index.
	 * @param i the index
	 * @return the value
	 * @throws RuntimeException if i is not in range
	 */
	public Type get(int i) {
		if(!range.contains(i)) throw new ArrayIndexOutOfBoundsException();
		// An index in range that was never set gives null.
		return array.get(i);
	}
	
	/**
	 * Return the index range of this array.
	 * @return the set of index
	 */
	public Set getRange() {
		return range;
	}
	
	@Override
	public String toString() {
		String res = "[";
		boolean first = true;
		// Follows the range's iteration order, and unset slots print as "null": range 0..2 with
		// only 0 set to 5 gives "[5, null, null]".
		for(int i : range) {
			if(first) first = false;
			else res += ", ";
			res += array.get(i);
		}
		return res+"]";
	}
}
