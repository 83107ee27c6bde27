package fenmedex.directinterpretation;

import fenmedex.Node;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used during the interpretation
 * to put temporary values for variables representing
 * the current state of propagation
 */
public class Environment {
	
	/** The values of each nodes */
	private Map<Node, Object> values;
	/** The parent env */
	private Environment parent;
	
	/**
	 * Construct a new environment: only containing parameter values.
	 * @param args the arguments of the environment
	 */
	public Environment(Map<Node, Object> args) {
		// The map is copied, so later puts do not reach the caller's map.
		values = new HashMap<Node, Object>(args);
		parent = null;
	}
	
	/**
	 * Construct a new empty environment extending another env.
	 * @param parent the parent environment
	 */
	public Environment(Environment parent) {
		// Starts empty: lookups fall back to the parent, and puts stay at this level, shadowing
		// the parent's value.
		values = new HashMap<Node, Object>();
		this.parent = parent;
	}
	
	/**
	 * Return the parent env.
	 * @return the parent env, <code>null</code>
	 * if no parent
	 */
	public Environment parent() {
		return parent;
	}

	/**
	 * Return the value of a node in the env.
	 * @param n the Node we search a value for
	 * @return the value, or <code>null</code> if not found for this node
	 */
	public Object get(Node n) {
		// A stored null counts as absent, so the lookup continues to the parent and a null cannot
		// hide the parent's value.
		if(values.get(n) != null) return values.get(n);
		else if(parent != null) return parent.get(n);
		else return null;
	}

	/**
	 * Put a value for a node.
	 * @param n the Node to set the value
	 * @param o the value to set
	 */
	public void put(Node n, Object o) {
		values.put(n, o);
	}
	
	@Override
	public String toString() {
		// This level's values come first, then the parent chain, joined with no separator.
		return values + (parent != null ? parent.toString() : "");
	}
}
