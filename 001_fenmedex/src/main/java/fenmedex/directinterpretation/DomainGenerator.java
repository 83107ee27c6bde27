package fenmedex.directinterpretation;

import fenmedex.Node;
import fenmedex.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/**
 * This class is a domain generator. It can be parameterized using the its constructor
 * to give a list of possible domains. The user then call next
 * to generate a new set of domains, using those domains through the getArgs method.
 * 
 */
public abstract class DomainGenerator {
	
	/** the actual arg values used on every call to next */
	private Object[] use;
	/** The domains for each variables */
	protected List<TreeSet<Integer>> out;
	/** current values */
	protected List<TreeSet<Integer>> cur;

	/**
	 * Construct the generator with some domain as arguments. Each domain is
	 * represented using a Collection, and each array of domain is represented
	 * as an array of collections.
	 * Other params can be directly initialized in args.
	 * @param init the initial list of args
	 * @param constraint the constraint Node
	 */
	public DomainGenerator(Object[] init, Node constraint) {
		// out and cur are flat and parallel: each variable and each array element gets one entry,
		// in argument order. With arguments (x, an array of 3, y), x is at 0, the array at 1 to 3,
		// and y at 4.
		use = new Object[init.length];
		out = new ArrayList<TreeSet<Integer>>();
		cur = new ArrayList<TreeSet<Integer>>();
		for(int i = 0 ; i < init.length ; i++) {
			// init[i] is matched to the constraint's i-th argument by position.
			int type = constraint.getChild(0).getChild(i).getType();
			switch(type) {
			case Type.INTVAR : // variable
				// Sorted copy; first() throws on an empty domain, so every domain needs at least
				// one value.
				TreeSet<Integer> s = new TreeSet<Integer>((Collection<Integer>)init[i]);
				out.add(s);
				// use[i] and cur share the same one-value set, so a subclass changing cur changes
				// what getArgs returns.
				use[i] = new TreeSet<Integer>();
				((TreeSet<Integer>)use[i]).add(s.first());
				cur.add(((TreeSet<Integer>)use[i]));
				break;
			case Type.INTVARARRAY : // array of variables
				TreeSet<Integer>[] ss = null;
				// Only an array of collections or an ArrayList of collections is handled here.
				if(init[i] instanceof Collection[]) {
					Collection<Integer>[] ss0 = (Collection<Integer>[])init[i];
					ss = new TreeSet[ss0.length];
					for(int j = 0 ; j < ss.length ; j++) {
						ss[j] = new TreeSet<Integer>(ss0[j]);
					}
				} else if(init[i] instanceof ArrayList) {
					ArrayList<Collection<Integer>> ss0 = (ArrayList<Collection<Integer>>)init[i];
					ss = new TreeSet[ss0.size()];
					for(int j = 0 ; j < ss.length ; j++) {
						ss[j] = new TreeSet<Integer>(ss0.get(j));
					}
				}
				TreeSet<Integer>[] ss2 = new TreeSet[ss.length];
				for(int j = 0 ; j < ss.length ; j++) {
					out.add(ss[j]);
					ss2[j] = new TreeSet<Integer>();
					ss2[j].add(ss[j].first());
					cur.add(ss2[j]);
				}
				use[i] = ss2;
				break;
			default:
				// Other parameters are passed through as given, and the same object is returned on
				// every call.
				use[i] = init[i];
			}
		}
	}
	
	/**
	 * Get the arg list.
	 * Each array of variable param is represented
	 * using an array of treesets.
	 * Each variable param is encoded using a treeset.
	 * @return the arg list
	 */
	public Object[] getArgs() {
		// The live array, not a copy: its sets change on every call to next.
		return use;
	}
	
	/**
	 * Update the use list.
	 * @return <code>false</code> if there is no other values
	 * (stops the enumeration), <code>true</code> else
	 */
	public abstract boolean next();
}
