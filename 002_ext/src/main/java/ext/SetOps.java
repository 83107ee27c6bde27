/*
 * Static operations on integer sets. The set-algebra methods copy s1 before changing it, so
 * neither argument is modified. The arithmetic methods apply an operator to every pair from s1 and
 * s2 and collect the distinct results, so an empty argument gives an empty set. Undefined
 * divisions are either dropped or answered with a UniverseSet meaning any value.
 */
package ext;

import java.util.TreeSet;

public class SetOps {
	
	public static TreeSet<Integer> union(TreeSet<Integer> s1,TreeSet<Integer> s2) {
		// Copying s1 first keeps both arguments unchanged.
		TreeSet<Integer> s0 = new TreeSet<Integer>(s1);
		s0.addAll(s2);
		return s0;
	}

	public static TreeSet<Integer> inter(TreeSet<Integer> s1,TreeSet<Integer> s2) {
		TreeSet<Integer> s0 = new TreeSet<Integer>(s1);
		s0.retainAll(s2);
		return s0;
	}

	public static TreeSet<Integer> setminus(TreeSet<Integer> s1,TreeSet<Integer> s2) {
		TreeSet<Integer> s0 = new TreeSet<Integer>(s1);
		s0.removeAll(s2);
		return s0;
	}

	public static boolean seteq(TreeSet<Integer> s1,TreeSet<Integer> s2) {
		return s1.equals(s2);
	}

	/**
	 * True when every element of s1 is in s2; an empty s1 is a subset of any set.
	 */
	public static boolean subseteq(TreeSet<Integer> s1,TreeSet<Integer> s2) {
		return s2.containsAll(s1);
	}

	/**
	 * {1,2} plus {10,20} gives {11,12,21,22}.
	 */
	public static TreeSet<Integer> plus(TreeSet<Integer> s1,TreeSet<Integer> s2) {
		TreeSet<Integer> s0 = new TreeSet<Integer>();
		for (Integer i1 : s1)
			for (Integer i2 : s2)
				s0.add(i1+i2);
		return s0;
	}
	
	public static TreeSet<Integer> minus(TreeSet<Integer> s1,TreeSet<Integer> s2) {
		TreeSet<Integer> s0 = new TreeSet<Integer>();
		for (Integer i1 : s1)
			for (Integer i2 : s2)
				s0.add(i1-i2);
		return s0;
	}
	
	public static TreeSet<Integer> times(TreeSet<Integer> s1,TreeSet<Integer> s2) {
		TreeSet<Integer> s0 = new TreeSet<Integer>();
		for (Integer i1 : s1)
			for (Integer i2 : s2)
				s0.add(i1*i2);
		return s0;
	}
	
	/**
	 * Only exact quotients are kept: {6,7} div {2,3} gives {2,3}, since 7/2 and 7/3 leave
	 * remainders; a zero divisor is skipped unless the dividend is 0.
	 */
	public static TreeSet<Integer> div(TreeSet<Integer> s1,TreeSet<Integer> s2) {
		TreeSet<Integer> s0 = new TreeSet<Integer>();
		for (Integer i1 : s1)
			for (Integer i2 : s2) 
				if (i2 != 0) {
					int i0 = i1/i2;
					if (i1 == i0*i2) s0.add(i0);
				} else {
					if (i1 == 0) {
						// 0/0 is undetermined, so any value is possible
						return new UniverseSet();
					}
				}
		return s0;
	}
	
	/**
	 * Truncated quotients: {6,7,9} divTruncate {2,3} gives {2,3,4}; a divisor set that holds 0
	 * gives any value.
	 */
	public static TreeSet<Integer> divTruncate(TreeSet<Integer> s1,TreeSet<Integer> s2) {
		if (s2.contains(0)) return new UniverseSet();
		TreeSet<Integer> s0 = new TreeSet<Integer>();
		for (Integer i1 : s1)
			for (Integer i2 : s2)
				s0.add(i1/i2);
		return s0;
	}

	/**
	 * Remainders of the truncated division, a divisor 0 giving none: {6,7,9} mod {2,3} gives {0,1}.
	 */
	public static TreeSet<Integer> mod(TreeSet<Integer> s1,TreeSet<Integer> s2) {
		TreeSet<Integer> s0 = new TreeSet<Integer>();
		for (Integer i1 : s1)
			for (Integer i2 : s2)
				if (i2 != 0) s0.add(i1%i2);
		return s0;
	}

	/**
	 * Unary negation of each element: {1,-2} gives {-1,2}.
	 */
	public static TreeSet<Integer> minus(TreeSet<Integer> s1) {
		TreeSet<Integer> s0 = new TreeSet<Integer>();
		for (Integer i1 : s1)
				s0.add(-i1);
		return s0;
	}


		
}
