package fenmedex.directinterpretation;

import fenmedex.Node;

import java.util.TreeSet;

/** Return all possible singleton domains combinations inside given domains array. */
public class SingletonDomainGenerator extends DomainGenerator {

	public SingletonDomainGenerator(Object[] init, Node c) {
		super(init, c);
	}
	
	/**
	 * Works like an odometer over singleton domains: position 0 advances fastest and a wrap
	 * carries to the next. Returns false once every position has wrapped, leaving every domain
	 * back at its first value.
	 */
	public boolean next(){
		int i = 0;
		while(i < cur.size()){
			if(next(cur.get(i), out.get(i)))break;
			i++;
		}
		if(i == cur.size())return false;
		return true;
	}

	/**
	 * Replaces the value of the singleton c by the next higher value of o and returns true; when there is none,
	 * resets c to the first value of o and returns false.
	 * 
	 * @param c current singleton domain.
	 * @param o full domain to iterate over.
	 */
	private boolean next(TreeSet<Integer> c, TreeSet<Integer> o){
		Integer m = c.first();
		// Removing before adding keeps c a single value.
		c.remove(m);
		m = o.higher(m);
		if(m != null){
			c.add(m);
			return true;
		}
		c.add(o.first());
		return false;
	}
}
