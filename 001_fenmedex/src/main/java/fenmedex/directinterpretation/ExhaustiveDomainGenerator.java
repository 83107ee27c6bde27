package fenmedex.directinterpretation;

import fenmedex.Node;

import java.util.TreeSet;

/**
 * This class is a domain generator. It can be parameterized using the its constructor
 * to give a list of possible domains. The user then call next
 * to generate a new set of domains, using those domains through the getArgs method.
 * This one generates all possible combinations of variables, take each of their value
 * to extract all possible instances of parameters.
 * 
 *
 * @see DomainGenerator
 */
public class ExhaustiveDomainGenerator extends DomainGenerator {
	
	
	/**
	 * Construct the generator with some domain as arguments. Each domain is
	 * represented using a Collection, and each array of domain is represented
	 * as an array of collections.
	 * Other params can be directly initialized in args.
	 * @param init the initial list of args
	 * @param constraint the constraint Node
	 */
	public ExhaustiveDomainGenerator(Object[] init, Node constraint) {
		super(init, constraint);
	}
	
	/**
	 * Update the use list.
	 * @return <code>false</code> if there is no other values
	 * (stops the enumeration), <code>true</code> else
	 */
	@Override
	public boolean next() {
		// Advances like an odometer over the non-empty sub-domains, with position 0 turning fastest;
		// positions that wrap reset to their smallest value. For domains {1,2} and {5,6,7}, 3 * 7
		// states are visited from ({1},{5}), and the 21st call returns false with every position
		// back at its first value.
		int i;
		for(i = 0 ; i < cur.size() ; i++) {
			if(next(cur.get(i), out.get(i))) {
				break;
			}
		}
		if(i == cur.size()) return false;
		else return true;
	}
	
	/**
	 * Increment one variable.
	 * @param c the current var domain
	 * @param remaining the remaining values
	 * @return <code>true</code> if possible to add a new one,
	 * <code>false</code> else
	 */
	private boolean next(TreeSet<Integer> c, TreeSet<Integer> remaining) {
		// c counts in binary, the smallest value being the lowest bit ({1}, {2}, {1,2}, {3}, ...
		// for 1..3): the values it holds from the smallest up are removed, and the first one it
		// lacks is added, or m is null if it held them all.
		Integer m = remaining.first();
		while(m != null && c.contains(m)) {
			c.remove(m);
			m = remaining.higher(m);
		}
		if(m == null) {
			// Wraps to the smallest value so the caller carries to the next position.
			c.add(remaining.first());
			return false;
		} else {
			c.add(m);
			return true;
		}
	}
}
