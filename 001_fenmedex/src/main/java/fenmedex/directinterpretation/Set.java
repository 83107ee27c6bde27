package fenmedex.directinterpretation;

import java.util.Collection;
import java.util.TreeSet;

/**
 * Class to represent constraint variable domain. 
 * Represents set of Integer with some particularities,
 * as, for example, allowing to have a universe set containing all Integers. 
 */

public class Set extends TreeSet<Integer>{
	/**
	 * When true the set stands for all integers and its stored elements are ignored; Universe()
	 * creates it with none.
	 */
	private boolean isUniverse;

	/** Build an empty set. */ 
	public Set(){
		isUniverse = false;
	}

	public Set(Collection<Integer> s) {
		// The universe's size() throws, so its (empty) elements are not copied from it.
		super(s instanceof Set && ((Set) s).isUniverse ? new Set() : s);
		// Copying keeps the universe flag, so a copy of the universe is not an empty set.
		if(s instanceof Set && ((Set) s).isUniverse) isUniverse = true;
	}

	/** The universe set, containing all integers. */
	public static Set Universe(){
		Set s = new Set();
		s.isUniverse = true;
		return s;
	}

	public int size(){
		// The universe has no finite size, so this throws instead of returning the empty tree's 0.
		if(isUniverse) throw new RuntimeException("Not supported");
		return super.size();
	}

	public boolean isUniverse(){
		return isUniverse;
	}

	public boolean contains(Object o){
		return isUniverse || super.contains(o);
	}
	
	public boolean isSubsetOf(Set s){
		if(isUniverse) return s.isUniverse;
		if(s.isUniverse) return true;
		return s.containsAll(this);
	}

	public Set minus(Set s){
		if(isUniverse) throw new RuntimeException("Not supported");
		if(s.isUniverse) return new Set();
		Set tmp = new Set(this);
		tmp.removeAll(s);
		return tmp;
	}

	public Set inter(Set s){
		// Returns the operand itself, not a copy, so the result can share state with s or this.
		if(isUniverse) return s;
		if(s.isUniverse) return this;
		Set tmp = new Set(this);
		tmp.retainAll(s);
		return tmp;
	}

	public Set union(Set s){
		if(isUniverse) return this;
		if(s.isUniverse) return s;
		Set tmp = new Set(this);
		tmp.addAll(s);
		return tmp;
	}

	public boolean equals(Object o){
		if(o instanceof Set){
			Set s = (Set) o;
			if(isUniverse != s.isUniverse) return false;
			// Two universe sets are equal whatever elements they store.
			if(isUniverse) return true;
		}
		return super.equals(o);
	}

	public boolean isEmpty(){
		if(isUniverse || !super.isEmpty())return false;
		return true;
	}

	/** Domain representing an interval of integer. */
	public static Set range(int lb, int ub){
		Set s = new Set();
		// Gives an empty set when lb > ub; range(2,4) gives {2,3,4}.
		for(int i = lb; i <= ub; i++)
			s.add(i);
		return s;
	}
	

	/**
	 * Every pairwise sum, so an empty operand gives an empty result; {1,2} plus {10} is {11,12}.
	 * A universe operand beside a non-empty one gives the universe, here as in times (where it
	 * may hold more than the products), intminus and the divisions.
	 */
	public Set plus(Set s){
		if((isUniverse || s.isUniverse) && !isEmpty() && !s.isEmpty()) return Universe();
		Set res = new Set();
		for(int i : this)
			for(int j : s)
				res.add(i+j);
		return res;
	}

	public Set times(Set s){
		if((isUniverse || s.isUniverse) && !isEmpty() && !s.isEmpty()) return Universe();
		Set res = new Set();
		for(int i : this)
			for(int j : s)
				res.add(i*j);
		return res;
	}

	public Set intminus(Set s){
		if((isUniverse || s.isUniverse) && !isEmpty() && !s.isEmpty()) return Universe();
		Set res = new Set();
		for(int i : this)
			for(int j : s)
				res.add(i-j);
		return res;
	}
	
	/** Divides only if division result is entire, else skips the pair. */ 
	public Set divFilter(Set s){
		// A zero divisor can give any quotient, so the result is the universe; {6,7} by {2} gives
		// {3}.
		if(s.contains(0))return Universe();
		if(isUniverse && !s.isEmpty())return Universe();
		Set res = new Set();
		for(int i : this)
			for(int j : s)
				if(i%j == 0)
					res.add(i/j);
		return res;
	}
	
	/** Division truncated. */
	public Set divTruncate(Set s){
		// Java int division truncates toward zero: {7,-7} by {2} gives {3,-3}.
		if(s.contains(0))return Universe();
		if(isUniverse && !s.isEmpty())return Universe();
		Set res = new Set();
		for(int i : this)
			for(int j : s)
				res.add(i/j);
		return res;	
	}

	public Set mod(Set s){
		Set res = new Set();
		for(int i : this)
			for(int j : s)
				if(j != 0) res.add(i % j);
		return res;
	}
}
