/*
 * Tests each propagator child of a constraint node against the node's reference checker, and
 * prints a message the first time a propagator or checker breaks a property. The results are kept
 * in one map of Boolean flags per child. initRes builds this map, and the two test methods clear
 * flags in it. Once a flag is cleared, that property is no longer checked for that child.
 * executeTest first runs testConstraintSingleton on every singleton combination from
 * SingletonDomainGenerator, then, when all is true, runs testConstraint on
 * ExhaustiveDomainGenerator's domains. Each phase stops after a round in which no propagator still
 * counted as correct passed.
 */
package fenmedex.directinterpretation;

import fenmedex.Constraints;
import fenmedex.Form;
import fenmedex.Node;

import java.util.HashMap;
import java.util.Map;

/**
 * Class used to test propagators against the checker: correctness, GAC enforcement, idempotence,
 * GAC after fix-point and singleton-completeness.
 */
public class TestRunner {

	/**
	 * Test the given propagators (children of given node) against the checker.
	 * 
	 * @param n the node storing the propagators and the checker.
	 * @param o the initial domains.
	 * @param all if <tt>true</tt> always run complete test, even if CPU consuming, if <tt>false</tt> run only fast tests. 
	 */
	public static void executeTest(Node n, Object[] o, boolean all){
		Map<Node, Boolean[]> res = initRes(n);
		boolean cont = true;
		if(cont){
			DomainGenerator gen = new SingletonDomainGenerator(o, n);
			Object[] o2 = gen.getArgs();
			cont = testConstraintSingleton(n, o2, res);
			while(cont && gen.next()){
				cont = testConstraintSingleton(n, o2, res);
			}
		}
		if(cont && all){
			DomainGenerator gen = new ExhaustiveDomainGenerator(o, n);
			Object[] o2 = gen.getArgs();
			cont = testConstraint(n, o2, res);
			while(cont && gen.next()){
				cont = testConstraint(n, o2, res);
			}
		}
	}

	private static Map<Node, Boolean[]> initRes(Node n){
		Map<Node, Boolean[]> res = new HashMap<Node, Boolean[]>();
		for(Node p : n.getChildren()){
			// form PROPAG: propagator, form CHECKER: checker
			if(p.getForm() == Form.PROPAG){
				// Propagator slots are 0 correctness, 1 GAC, 2 idempotence, 3 GAC after fix-point
				// and 4 singleton-completeness; the checker slot 0 is equivalence with the
				// reference checker, and true means not yet violated.
				res.put(p, new Boolean[]{true,true,true,true, true});
			}else if(p.getForm() == Form.CHECKER){
				res.put(p, new Boolean[]{true});
			}
		}
		return res;
	}

	private static boolean testConstraintSingleton(Node n, Object[] o, Map<Node, Boolean[]> res){
		// Becomes true only when some propagator still flagged correct passes this round; it stays
		// false when there are no propagators, which ends executeTest's loop.
		boolean cont = false;
		ConstraintInterpreter ci = new ConstraintInterpreter(n);
		ci.setArgsValues(o);
		State init = ci.getInitState();
		Node ch = Constraints.getChecker(n, false, new String[0]);
		boolean accept = ci.evaluateChecker(ch);
		for(Node p : n.getChildren()){
			if(p.getForm() == Form.PROPAG){
				if(res.get(p)[0]){
					State s = ci.evaluatePropagator(p);
					// On singleton domains, failing where the reference checker accepts is a
					// correctness error.
					if(accept && s.failed){
						res.get(p)[0] = false;
						System.out.println("The propagator \"" + p.getText() + "\" is uncorrect with respect to the checker on singleton domains");
						System.out.println("INI: " + init);
						System.out.println("GAC: " + accept);
						System.out.println("RES: " + !s.failed);
					}else
						cont = true;
					// Only checked while slot 0 still holds; the propagator must fail wherever the
					// checker rejects the single values.
					if(res.get(p)[4] && !accept && !s.failed){
						res.get(p)[4] = false;
						System.out.println("The propagator \"" + p.getText() + "\" is not singleton-complete.");
						System.out.println("INI: " + init);
						System.out.println("GAC: " + accept);
						System.out.println("RES: " + !s.failed);
					}
				}
			}else if(p.getForm() == Form.CHECKER){
				if(res.get(p)[0]){
					boolean r = ci.evaluateChecker(p);
					if(accept != r){
						res.get(p)[0] = false;
						System.out.println("All checkers are not equivalents.");
					}
				}
			}
		}
		return cont;
	}
	
	/**
	 * Associate to each pair <tt>(propagator, property)</tt> a boolean value recording if the property is violated or not
	 * by each propagator.
	 */
	private static boolean testConstraint(Node n, Object[] o, Map<Node, Boolean[]> res){
		boolean cont = false;
		ConstraintInterpreter ci = new ConstraintInterpreter(n);
		ci.setArgsValues(o);
		State init = ci.getInitState();
		Node ch = Constraints.getChecker(n, false, new String[0]);
		State gac = ci.evaluateGAC(ch);
		for(Node p : n.getChildren()){
			// Reloads o before each child, so every child is evaluated from the same initial
			// values.
			ci.setArgsValues(o);
			if(p.getForm() == Form.PROPAG){
				if(res.get(p)[0]){
					State s = ci.evaluatePropagator(p);
					// Correct means every GAC domain lies inside the result: gac {1} with result
					// {1,2} passes here but fails the GAC check below, which needs the reverse
					// inclusion.
					if(!gac.isStrongerThanOrEqual(s)){
						res.get(p)[0] = false;
						System.out.println("The propagator \"" + p.getText() + "\" is uncorrect with respect to the checker.");
						System.out.println("INI: " + init);
						System.out.println("GAC: " + gac);
						System.out.println("RES: " + s);
					}else
						cont = true;
					if(res.get(p)[1] && !s.isStrongerThanOrEqual(gac)){
						res.get(p)[1] = false;
						System.out.println("The propagator \"" + p.getText() + "\" does not enforce GAC.");
						System.out.println("INI: " + init);
						System.out.println("GAC: " + gac);
						System.out.println("RES: " + s);
					}
					// Reapplies the propagator to its own output until it fails or no longer
					// shrinks any domain; s2 ends as that fix-point.
					if(!s.failed && (res.get(p)[2] || res.get(p)[3])){
						ci.setArgsValues(s.domains);
						State s1 = s;
						State s2 = ci.evaluatePropagator(p);
						while(!s2.failed && !s1.isStrongerThanOrEqual(s2)){
							s1 = s2;
							ci.setArgsValues(s1.domains);
							s2 = ci.evaluatePropagator(p);
						}
						// Idempotent means the fix-point removed nothing from the first result; a
						// failed s2 after a non-failed s counts as a violation, since
						// isStrongerThanOrEqual returns false against a failed state.
						if(res.get(p)[2] && !s.isStrongerThanOrEqual(s2)){
							res.get(p)[2] = false;
							System.out.println("The propagator \"" + p.getText() + "\" is not idempotent.");
							System.out.println("INI: " + init);
							System.out.println("ONE: " + s);
							System.out.println("TWO: " + s2);
						}
						// A failed fix-point always passes this check, because a failed state is
						// stronger than any state.
						if(res.get(p)[3] && !s2.isStrongerThanOrEqual(gac)){
							res.get(p)[3] = false;
							System.out.println("The propagator \"" + p.getText() + "\" does not enforce GAC after fix-point.");
							System.out.println("INI: " + init);
							System.out.println("GAC: " + gac);
							System.out.println("RES: " + s2);
						}
					}
				}
			}else if(p.getForm() == Form.CHECKER){
				if(res.get(p)[0]){
					State s = ci.evaluateGAC(p);
					// Inclusion in both directions means equal domains on every node the two
					// states share.
					if(!(gac.isStrongerThanOrEqual(s) && s.isStrongerThanOrEqual(gac))){
						res.get(p)[0] = false;
						System.out.println("All checkers are not equivalents (this has not been detected on singletons).");
					}
				}
			}
		}
		return cont;
	}

}
