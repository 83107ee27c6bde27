package fenmedex.directinterpretation;

import fenmedex.Constraints;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.Type;
import fenmedex.VisitException;
import fenmedex.verif.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * This class can be used to test a particular instance
 * of a constraint on an instance, provided as a map
 * of pair (arg node, value).
 * The user can fully check the instance
 * or run specific propagators/checkers
 * 
 */
public class ConstraintInterpreter {
	
	/** Constraint tested */
	private Node cstr;
	/** Instance given by its parameters */
	private Map<Node, Object> values;

	/**
	 * Create a new interpreter for a given constraint.
	 * @param n the constraint parsetree
	 */
	public ConstraintInterpreter(Node n) {
		Assert.form(n, Form.CSTR);
		cstr = n;
		// Starts empty, so evaluation refuses to run until every argument has been given a value.
		values = new HashMap<Node, Object>();
	}
	
	/**
	 * Test if the given instance of the constraint fulfills
	 * a given subset of the fenmedex.
	 * @param checker the encapsulation of the fenmedex
	 * to check
	 * @return <code>true</code> if the checker is verified,
	 * <code>false</code> else
	 * @throws RuntimeException if the checker does not
	 * belong to the constraint (parent node) or if not
	 * able to evaluate the checker (some args are missing
	 * or not ground)
	 */
	public boolean evaluateChecker(Node checker) {
		Assert.form(checker, Form.CHECKER);
		// Compared by identity: the checker must be the very child node of this constraint, not an
		// equal copy.
		if(checker.getParent() != cstr) throw new RuntimeException(
				"The given checker does not belong to the given constraint");
		// The presence test must come first: the ground test reads each argument's value and calls
		// methods on it, so a missing one would fail there.
		if(!allArgsHaveAValue() || !allArgsAreGround()) throw new RuntimeException(
				"Some args missing or not ground");
		return Interpreter.check(checker, values);
	}
	
	/**
	 * Test if the given instance of the constraint fulfills
	 * the constraint globally.
	 * @return <code>true</code> if the constraint is verified,
	 * <code>false</code> else
	 * @throws RuntimeException if not
	 * able to evaluate the constraint (some args are missing
	 * or not ground, or no checker) 
	 */
	public boolean evaluateChecker() {
		// A null result means the constraint has no checker to evaluate.
		Node ch = Constraints.getChecker(cstr, false, new String[]{});
		if(ch == null) throw new RuntimeException(
				"Cannot evaluate a checker if no checker");
		return evaluateChecker(ch);
	}
	
	/**
	 * Compute the state after the execution of the given propagator.
	 * @param p the propagator Node
	 * @return the state resulting from the evaluation
	 * of the propagator
	 * @throws RuntimeException if the propagator
	 * does not belong to the constraint or if not
	 * able to evaluate the constraint (some args are missing)
	 */
	public State evaluatePropagator(Node p) {
		Assert.form(p, Form.PROPAG);
		if(p.getParent() != cstr) throw new RuntimeException(
				"The given propagator does not belong to the given constraint");
		// Unlike checking, propagation only needs every argument present, not ground.
		if(!allArgsHaveAValue()) throw new RuntimeException(
				"Some args missing");
		Map<Node, Object> res = Interpreter.propagate(p, values);
		return new State(cstr, res);
	}
	
	/**
	 * Build the initial state from the current argument values.
	 * @return the initial state
	 * @throws RuntimeException if some args are missing
	 */
	public State getInitState() {
		if(!allArgsHaveAValue()) throw new RuntimeException(
				"Some args missing");
		return new State(cstr, values);
	}
	
	/**
	 * Compute the state after the execution of a given checker,
	 * keeping for each variable only the values that take part
	 * in a solution accepted by the checker (GAC).
	 * @param checker the checker Node
	 * @return a globally propagated state
	 * @throws RuntimeException if the checker does not belong
	 * to the constraint or some args are missing
	 */
	public State evaluateGAC(Node checker) {
		Assert.form(checker, Form.CHECKER);
		if(checker.getParent() != cstr) throw new RuntimeException(
				"The given checker does not belong to the given constraint");
		if(!allArgsHaveAValue()) throw new RuntimeException(
				"Some args missing");
		// The result starts with an empty domain for each variable and each array element, and gac
		// adds every value that takes part in an accepted full assignment. Other parameters are
		// copied through unchanged.
		State state = new State();
		// init supplies the domains that gac enumerates; state only collects the supported values.
		State init = new State(cstr, values);
		for(Node n : cstr.getChild(0).getChildren()) {
			if(n.getType() == Type.INTVAR) { // variable
				state.domains.put(n, new Set());
			} else if(n.getType() == Type.INTVARARRAY) { // array of variables
				Array<Variable> arr = (Array<Variable>)values.get(n);
				// One set per array position, indexed from 0 like the arrays gacArray builds.
				Set[] sets = new Set[arr.getRange().size()];
				for(int i = 0 ; i < sets.length ; i++) {
					sets[i] = new Set();
				}
				state.domains.put(n, sets);
			} else {
				state.domains.put(n, values.get(n));
			}
		}
		// A copy, so non-variable parameters already hold their value, and replacing variable
		// entries during enumeration leaves values untouched.
		Map<Node, Object> cur = new HashMap<Node, Object>(values);
		// Tries every combination of all variable domains: three variables with 4 values each give
		// 64 checker calls.
		gac(checker, state, init, cur, 0, cstr.getChild(0).getNChildren());
		// Every accepted assignment adds a value to every domain, so the domains are either all
		// empty (no solution) or all non-empty. fail() may be called once per empty domain.
		for(Node n : cstr.getChild(0).getChildren()) {
			if(n.getType() == Type.INTVAR) {
				if(((Set)state.domains.get(n)).isEmpty()) state.fail();
			} else if(n.getType() == Type.INTVARARRAY) {
				Set[] sets = (Set[])state.domains.get(n);
				for(int i = 0 ; i < sets.length ; i++) {
					if(sets[i].isEmpty()) state.fail();
				}
			}
		}
		return state;
	}
	
	/**
	 * Recursively fill the <code>cur</code> map by taking all the values.
	 * When filled, test if it gives an allowed value and if so added
	 * the values to the given State.
	 * When called on static parameters and index, this procedure
	 * can easily handle both values and arrays of values.
	 * @param checker the checker to use for pruning
	 * @param state the state to fill
	 * @param init the initial state
	 * @param cur the value to fill
	 * @param i the index in the map to take the value from.
	 * When i == arity, check the current solution
	 * @param arity the number of args of the constraint
	 */
	private void gac(Node checker, State state, State init, Map<Node, Object> cur, int i, int arity) {
		// Every argument has a value in cur here, each variable as a one-value domain.
		if(i == arity) {
			if(Interpreter.check(checker, cur)) {
				for(Node v : cur.keySet()) {
					switch(v.getType()) {
					case Type.INTVAR :
						Set d = (Set)state.domains.get(v);
						d.add(((Variable)cur.get(v)).val());
						break;
					case Type.INTVARARRAY :
						Set[] ds = (Set[])state.domains.get(v);
						for(int k = 0 ; k < ds.length ; k++) {
							// Reads positions 0 to length-1, matching the range of the array
							// gacArray puts in cur.
							ds[k].add(((Variable)((Array<Variable>)cur.get(v)).get(k)).val());
						}
						break;
					default:
					}
				}
			}
		} else {
			Node n = cstr.getChild(0).getChild(i);
			switch(n.getType()) {
			case Type.INTVAR :
				Set d = (Set)init.domains.get(n);
				for(Integer v : d) {
					// Each candidate becomes a one-value domain, so the checker sees a ground
					// assignment. The entry is simply overwritten by the next candidate, and
					// nothing needs restoring.
					cur.put(n, new Variable(Set.range(v, v)));
					gac(checker, state, init, cur, i+1, arity);
				}
				break;
			case Type.INTVARARRAY :
				Set[] ds = (Set[])init.domains.get(n);
				// One Array is reused for every combination of this argument; its slots are
				// overwritten in place, and leaves read it before it changes again.
				Array<Variable> cds = new Array<Variable>(Set.range(0, ds.length-1));
				gacArray(checker, state, init, cur, i, arity, 0, ds, cds);
				break;
			default:
				// Non-variable arguments keep the value already copied into cur.
				gac(checker, state, init, cur, i+1, arity);
			}
		}
	}
	
	/**
	 * Handle array of domains case.
	 * @param checker the checker to use
	 * @param state the finalstate
	 * @param init the initial state
	 * @param cur the current values of parameters
	 * @param i the global index
	 * @param arity the number of args
	 * @param j the current index for the array
	 * @param ds the array of initial domains
	 * @param cds the array of values
	 */
	private void gacArray(Node checker, State state, State init, Map<Node, Object> cur,
			int i, int arity, int j, Set[] ds, Array<Variable> cds) {
		// Depth-first over array positions; once j reaches the length, every slot holds a value
		// and enumeration moves on to the next argument. An empty domain at any position yields no
		// assignment.
		if(j != ds.length) {
			Set d = ds[j];
			for(Integer v : d) {
				cds.set(j, new Variable(Set.range(v, v)));
				gacArray(checker, state, init, cur, i, arity, j+1, ds, cds);
			}
		} else {
			cur.put(cstr.getChild(0).getChild(i), cds);
			gac(checker, state, init, cur, i+1, arity);
		}
	}
	
	/**
	 * Test that all argument of the constraint have a value.
	 * @return <code>true</code> if all have a value, <code>false</code> else
	 */
	public boolean allArgsHaveAValue() {
		for(Node n : cstr.getChild(0).getChildren()) {
			// Only key presence is tested; a key mapped to null counts as having a value.
			if(!values.containsKey(n)) return false;
		}
		return true;
	}
	
	/**
	 * Test if all the arguments have a ground value.
	 * A variable or an array of variables have a ground
	 * value if all variables contained are bound,
	 * meaning their domain contains only one value.
	 * All fenmedex parameters have by nature
	 * a ground value (a single value).
	 * @return <code>true</code> if all are ground, <code>false</code> else
	 * @throws RuntimeException if some variables have no value or
	 * if the values are not valid
	 */
	public boolean allArgsAreGround() {
		for(Node n : cstr.getChild(0).getChildren()) {
			if(n.getType() == Type.INTVAR) {
				// Assumes every argument is present; callers test allArgsHaveAValue first.
				Variable v = (Variable)values.get(n);
				if(!v.bound()) {
					return false;
				}
			} else if(n.getType() == Type.INTVARARRAY) {
				Array<Variable> v = (Array<Variable>)values.get(n);
				for(int i : v.getRange()) {
					if(!v.get(i).bound()) return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Set the value for the parameters, using only objects
	 * as representations for the values of the arguments.
	 * The i-th value for the array is given the type of the
	 * i-th argument of the constraint <code>n</code>.
	 * An array may be an array of domains or an object of type array
	 * The values are immutables.
	 * @param args the args of the call
	 * @throws RuntimeException if the size of an array parameter
	 * does not match or if a domain is incompatible with the
	 * parameter type
	 */
	public void setArgsValues(Object[] args) {
		// Positional: the i-th value is bound to the i-th argument node. An exception partway
		// leaves earlier arguments already set.
		if(args.length != cstr.getChild(0).getNChildren()) throw new RuntimeException(
				"Not the right number of arguments");
		for(int i = 0 ; i < args.length ; i++) {
			setArgValue(cstr.getChild(0).getChild(i), args[i]);
		}
	}
	
	/**
	 * Set the values for the parameters, each domain is directly
	 * given. The values are immutables.
	 * Type compatibility and size will be tested.
	 * @param domains a map of pairs (arg node / domains)
	 * @throws RuntimeException if the size of an array parameter
	 * does not match or if a domain is incompatible with the
	 * parameter type
	 */
	public void setArgsValues(Map<Node, Object> domains) {
		// Only the given nodes are updated; other arguments keep their earlier values.
		for(Node n : domains.keySet()) {
			setArgValue(n, domains.get(n));
		}
	}
	
	/**
	 * Set the value of one of the parameters.
	 * @param n the param Node
	 * @param value the value of the param
	 * @throws RuntimeException if a domain is incompatible with the
	 * parameter type
	 */
	public void setArgValue(Node n, Object value) {
		Assert.form(n, Form.ID);
		switch(n.getType()) {
		case Type.INT : // int
			if(value instanceof Integer) {
				values.put(n, value);
			} else throw new RuntimeException("This Param should be an int"+
					value.getClass());
			break;
		case Type.INTVAR : // variable
			if(value instanceof Collection<?>) {
				// A Collection gives a domain, and a lone Integer gives a variable built from that
				// value.
				values.put(n, new Variable((new Set((Collection<Integer>)value))));
			} else if(value instanceof Integer) {
				values.put(n, new Variable((Integer)value));
			} else throw new RuntimeException("This Param should "
					+ "be a domain (a set or a single value)");
			break;
		case Type.SET : // set
			if(value instanceof Collection<?>) {
				values.put(n, new Set((Collection<Integer>)value));
			} else throw new RuntimeException("This Param should be a set");
			break;
		case Type.BOOL : // bool
			if(value instanceof Boolean) {
				values.put(n, value);
			} else throw new RuntimeException("This Param should be a bool");
			break;
		case Type.INTARRAY : // array of ints
			if(value instanceof int[]) {
				int[] ints = (int[])value;
				// Indices run 0 to length-1, matching the int[] positions.
				Array<Integer> array = new Array<Integer>(Set.range(0, ints.length-1));
				for(int i = 0 ; i < ints.length ; i++) {
					array.set(i, ints[i]);
				}
				values.put(n, array);
			} else if(value instanceof ArrayList<?>) {
				// Every element is checked before values is updated, so a bad element leaves the
				// previous value of this argument in place.
				ArrayList<?> list = (ArrayList<?>)value;
				Array<Integer> array = new Array<Integer>(Set.range(0, list.size()-1));
				for(int i = 0 ; i < list.size() ; i++) {
					Object ci = list.get(i);
					if(ci instanceof Integer) {
						array.set(i, (Integer)ci);
					} else throw new RuntimeException("This Param should"
							+ " be an array of ints");
				}
				values.put(n, array);
			} else if(value instanceof Array<?>) {
				// An existing Array is stored as given, without range or element checks.
				values.put(n, value);
			} else throw new RuntimeException("This Param should"
					+ " be an array of ints");
			break;
		case Type.INTVARARRAY : // array of variables
			// Array covariance means a TreeSet[] or any other array of collections also matches
			// here.
			if(value instanceof Collection<?>[]) {
				Collection<?>[] collections = (Collection<?>[])value;
				Array<Variable> array = new Array<Variable>(Set.range(0, collections.length-1));
				for(int i = 0 ; i < collections.length ; i++) {
					array.set(i, new Variable(new Set((Collection<Integer>)collections[i])));
				}
				values.put(n, array);
			} else if(value instanceof Integer[]) {
				Integer[] integers = (Integer[])value;
				Array<Variable> array = new Array<Variable>(Set.range(0, integers.length-1));
				for(int i = 0 ; i < integers.length ; i++) {
					array.set(i, new Variable(integers[i]));
				}
				values.put(n, array);
			} else if(value instanceof ArrayList<?>) {
				ArrayList<?> list = (ArrayList<?>)value;
				Array<Variable> array = new Array<Variable>(Set.range(0, list.size()-1));
				for(int i = 0 ; i < list.size() ; i++) {
					Object ci = list.get(i);
					// In a list, a domain must be a TreeSet or an Integer; other collections are
					// rejected.
					if(ci instanceof TreeSet<?>) {
						array.set(i, new Variable(new Set((TreeSet<Integer>)ci)));
					} else if(ci instanceof Integer) {
						array.set(i, new Variable((Integer)ci));
					} else throw new RuntimeException("This Param should be an"
								+ " array of domains (sets or single values) but is "+ci.getClass());
				}
				values.put(n, array);
			} else throw new RuntimeException("This Param should be an"
					+ " array of domains (sets or single values) but is "+value.getClass());
			break;
		case Type.SETARRAY : // array of sets
			if(value instanceof Collection<?>[]) {
				Collection<?>[] collections = (Collection<?>[])value;
				Array<Set> array = new Array<Set>(Set.range(0, collections.length-1));
				for(int i = 0 ; i < collections.length ; i++) {
					array.set(i, new Set((Collection<Integer>)collections[i]));
				}
				values.put(n, array);
			} else if(value instanceof ArrayList<?>) {
				ArrayList<?> list = (ArrayList<?>)value;
				Array<Set> array = new Array<Set>(Set.range(0, list.size()-1));
				for(int i = 0 ; i < list.size() ; i++) {
					Object ci = list.get(i);
					if(ci instanceof TreeSet<?>) {
						array.set(i, new Set((TreeSet<Integer>)ci));
					} else throw new RuntimeException("This Param should be an"
							+ " array of sets "+ci.getClass());
				}
				values.put(n, array);
			} else if(value instanceof Array<?>) {
				values.put(n, value);
			} else throw new RuntimeException("This Param should be an"
					+ " array of sets");
			break;
		case Type.BOOLARRAY : // array of booleans
			if(value instanceof boolean[]) {
				boolean[] bools = (boolean[])value;
				Array<Boolean> array = new Array<Boolean>(Set.range(0, bools.length-1));
				for(int i = 0 ; i < bools.length ; i++) {
					array.set(i, bools[i]);
				}
				values.put(n, array);
			} else if(value instanceof ArrayList<?>) {
				ArrayList<?> list = (ArrayList<?>)value;
				Array<Boolean> array = new Array<Boolean>(Set.range(0, list.size()-1));
				for(int i = 0 ; i < list.size() ; i++) {
					Object ci = list.get(i);
					if(ci instanceof Boolean) {
						array.set(i, (Boolean)ci);
					} else throw new RuntimeException("This Param should be an"
							+ " array of booleans but is "+ci.getClass());
				}
				values.put(n, array);
			} else if(value instanceof Array<?>) {
				values.put(n, value);
			} else throw new RuntimeException("This Param should be an"
					+ " array of booleans but is "+value.getClass());
			break;
		default:
			// Any other argument type is rejected.
			throw new VisitException(n);
		}
	}
}
