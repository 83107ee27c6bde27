package fenmedex.directinterpretation;

/**
 * Variable object are constraint variables: are labelled with domains. If this domain is empty this variable is failed.
 */
public class Variable{
	/**
	 * An empty domain means the variable has failed.
	 */
	private Set dom;

	public Variable(Set dom){
		this.dom = dom;
	}

	public Variable(int m, int M) {
		dom = Set.range(m, M);
	}


	public Variable(int v) {
		dom = Set.range(v, v);
	}

	/** Gives a failed variable. */
	public static Variable failedVariable(){
		return new Variable();
	}

	private Variable(){
		dom = new Set();
	}

	public Set dom(){
		return dom;
	}

	public boolean bound(){
		// size() throws on a universe domain, so bound() and failed() need a finite domain.
		if(dom.size() == 1)return true;
		return false;
	}

	public boolean failed(){
		if(dom.size() == 0)return true;
		return false;
	}

	public int val (){
		if(!bound()) throw new RuntimeException("Trying to access a val of a non fixed variable");
		return dom.first();
	}

	public int min(){
		// TreeSet.first throws NoSuchElementException on an empty domain, and the same holds for
		// max().
		return dom.first();
	}

	public int max(){
		return dom.last();
	}

	/** Turns this variable domain to the intersection of this domain and d, propagate a failure on this variable if necessary. */
	public void narrow(Set d){
		// inter may return d itself, so the domain can share d and a later remove() also changes
		// d.
		dom = dom.inter(d);
	}

	/** Removes all the elements of d from this variable's domain, propagate a failure on this variable if necessary. */
	public void removeAll(Set d){
		dom = dom.minus(d);
	}

	public void assign(int v) {
		// Assigning a value outside the domain empties it, which fails the variable.
		if(dom.contains(v)){
			dom = new Set();
			dom.add(v);
		}else
			dom = new Set();

	}

	public void remove(int v) {
		dom.remove(v);		
	}

	public void ub(int ub) {
		// The bound is inclusive and the view is copied: ub(5) on {3,5,8} gives {3,5}.
		dom = new Set(dom.headSet(ub, true));
	}

	public void empty() {
		dom = new Set();	
	}

	public void lb(int lb) {
		dom = new Set(dom.tailSet(lb, true));
	}
	
	public String toString(){
		return dom.toString();
	}

}
