/*
 * Holds every integer from -10000 to 10000; SetOps returns it where any value is possible.
 */
package ext;

import java.util.TreeSet;

public class UniverseSet extends TreeSet<Integer> {

	public UniverseSet() {
		for (int i=-10000; i<=10000; i++) {
			this.add(i);
		}
	}
}
