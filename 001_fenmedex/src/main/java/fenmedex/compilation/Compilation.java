/*
 * Compiles a model tree by walking container, constraint-set and constraint nodes down to its
 * checkers and propagators. prepareForCompilation first adds guards, builds fenmedex and collects
 * events, then rewrites each checker and propagator, and finally rebuilds fenmedex over the
 * rewritten tree. compileCode runs a fixed-point loop: each pass simplifies the code, refreshes
 * scope info and tries rewrites in a fixed order. Any rewrite that reports a change restarts the
 * pass, and the loop ends when none applies. The options held in opt choose which rewrites run and
 * whether trees are printed.
 */
package fenmedex.compilation;

import fenmedex.AR.RangeFilterToLBUB;
import fenmedex.AR.Simplification;
import fenmedex.Constraints;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.VisitException;
import fenmedex.compilation.events.Event;
import fenmedex.compilation.events.Events;
import fenmedex.compilation.idxs.IndexicalFinder0;
import fenmedex.compilation.idxs.Fenmedex;
import fenmedex.compiler.CompilationToIdx;
import fenmedex.compiler.Environment;
import fenmedex.functions.monotonicity.ValGuarding;
import fenmedex.scopesAndVariables.Scope;
import fenmedex.scopesAndVariables.ScopeFinder;
import fenmedex.verif.SanitaryCheck;

import java.util.Map;
import java.util.Set;

/**
 *  Main class to compile a model: prepares propagators and checkers
 *  and applies the compilation loop on their code.
 */
public class Compilation{
	
	/**
	 * Taken from the environment at construction; createIndexicalInfo uses it as the scope for
	 * scope finding over the whole tree.
	 */
	private Constraints c;
	private CompilationOptions opt;
	
	private Environment env;

	public Compilation(Environment env,CompilationOptions opt) {
		this.env=env;
		this.c=env.getConstraints();
		this.opt=opt;
	}
	
	/**
	 * Rebuilds scope info for n within sc; compileCode calls it again after rewrites so that later
	 * steps see the current scopes.
	 */
	protected void createScopeInfo(Node n, Scope sc) {
		new ScopeFinder(n,sc);
	}
	
	/** Compute needed fenmedex for a node */
	public Fenmedex createIndexicalInfo(Node n) {
		createScopeInfo(n, c);
		IndexicalFinder0 finder=new IndexicalFinder0(n);
		return finder.getIndex();
	}
	
	protected void print(Node n,String msg) {
		if (opt.print) 
			env.msg(msg+"\n"+CompilationToIdx.toIdx(n));
	}
	
	/**
	 * force prints even when opt.print is off; compileCode passes loop, which is always false, so
	 * those calls still print only when opt.print is set.
	 */
	protected void print(Node n,String msg,boolean force) {
		if (opt.print || force) 
			env.msg(msg+"\n"+CompilationToIdx.toIdx(n));
	}
	
	/** Adding guards to propagators, and to checkers if enabled */
	private void addGuards(Node n) {
		switch (n.getForm()) {
			case Form.CONTAINER:
			case Form.CSTRS:
			case Form.CSTR:
				for (Node child : n.getChildren())
					addGuards(child);
				break;
			case Form.CHECKER:
				// Checkers get guards only when guardChecker is set, while form PROPAG is always
				// guarded.
				if (opt.guardChecker) {
					ValGuarding vg=new ValGuarding();
					vg.guardBooleanFormula(n.getChild(0));
				}
				break;
			case Form.PROPAG:
				ValGuarding vg=new ValGuarding();
				vg.guardPropagator(n);
				break;
			default:
				break;
		}
	}

	/**
	 * Before reaching the compilation loop, some operations are necessary
	 * e.g., create idx and events
	 */
	public Fenmedex prepareForCompilation(Node n) {
		addGuards(n);
		Fenmedex idxs =  createIndexicalInfo(n);
		Events evts=new Events();
		// Events are gathered before preparation rewrites the tree, so they describe the tree as
		// it was first given.
		idxs.collectEvents(n, evts);
		idxs.setEvents(evts);
		prepareForCompilationRec(n,idxs);
		// Fenmedex are rebuilt because preparation rewrote the tree, and the events from the
		// first pass are attached again.
		idxs = createIndexicalInfo(n);
		idxs.setEvents(evts);
		return idxs;
	}
	

	/** Recursive loop to prepare propagators and checkers in the program */
	private void prepareForCompilationRec(Node n, Fenmedex idxs) {
		switch (n.getForm()) {
			case Form.CONTAINER:
			case Form.CSTRS:
			case Form.CSTR:
				for (Node child : n.getChildren())
					prepareForCompilationRec(child, idxs);
				break;
			case Form.CHECKER:
				prepareChecker(n, idxs);
				break;
			case Form.PROPAG:
				preparePropag(n, idxs);
				break;
			case Form.PARAMS:
				break;
			case Form.COMMENT:
				break;
			default:
				// Any form not listed throws; forms PARAMS and COMMENT are accepted and left unchanged.
				throw new VisitException(n);
		}
	}
	
	
	private void prepareChecker(Node n,Fenmedex idxs) {
		print(n,"start");
		CompilationSupport.createReturnOfChecker(n);
		compileCode(n);
	}
	
	private void preparePropag(Node n, Fenmedex idxs) {
		print(n,"start");
		boolean quit=false;
		// A propagator whose first child has no children is treated as empty. It still gets a
		// post, and entailment detection when withEntail is set, but compileCode runs only if
		// withEntail is set.
		if (n.getChild(0).getNChildren() == 0) 
			quit=true;
		CompilationSupport.createPost(n, idxs);
		if (opt.withEntail) {
			// This propagator's events are grouped by event type; noDom is true when no group has
			// key 8, and it is passed on to entailment detection.
			Map<Integer,Set<Event>> ev=idxs.getEvents().getByEventType(idxs.getEvents().getEvents(n));
			boolean noDom=!ev.containsKey(8);
			CompilationSupport.createEntailmentDetection(n,env,noDom);
		}
		if (quit && !opt.withEntail) //if the propag is empty, we can stop propag compilation at this point
			return;
		print(n,"after create post");
		compileCode(n); 
	}

	
	private void compileCode(Node n) {
		boolean loop=false;
		// Code under a meta-constraint, found through the nearest CSTR ancestor, is left
		// uncompiled.
		if (Constraints.isMetaConstraint(n.getAncestorByForm(Form.CSTR)))
			return;
		print(n,"before loop",loop);
		
		// The scope comes from the instruction of n's parent and is reused for every scope refresh
		// below.
		Scope scope= n.getParent().getInstruction().getScope();
		SanitaryCheck sc=new SanitaryCheck();
		// With throwError set, any failed sanitary check throws and stops compilation of this
		// node.
		sc.inOutput=true;
		sc.throwError=true;
		Simplification.binarizeExtOps(n);
		env.applyMatcher("minmaxtofirstlast",n);
		
		if (new RangeFilterToLBUB().apply(n)) {
			Simplification.simplifyBinarize(n);
			print(n,"after filter to lbub",loop);
		}
		
		print(n,"after binarization and m/m 2f/l of filter",loop);
		// Runs only when DP programs are on and special operators are off.
		if (opt.optimAllWithDP && !opt.optimAllWithSpecOps)
			new DiffNaryopSplit(n);
		
		sc.check(n);
		
		while(true) { //apply rules while it is possible the code changes
			Simplification.simplifyBinarize(n);
			createScopeInfo(n,scope);
			sc.check(n);
			
			// Runs on every pass, but its result never restarts the loop.
			new DuplicateVariablesSuppression(opt.keepAllSetsOccurrences).apply(n);
			if (env.applyMatcher("minrngtofirst",n)) {
				print(n,"after min/max to first/last of rng",loop);
				continue;
			}
			
			// Range rewrites run only when hasRanges is false; AllSetToRange and rngtofl are
			// applied on each such pass, but only a change from RangesAndLoopTransformation
			// restarts the loop.
			if (!opt.hasRanges) {
				new AllSetToRange().apply(n);
				env.applyMatcher("rngtofl",n);
				createScopeInfo(n,scope);
				if (new RangesAndLoopTransformation().apply(n)) {
					print(n,"after ranges and loop transfo OK",loop);
					continue;
				}
				
			}

			if ((opt.optimAllWithDP || opt.optimAllWithSpecOps) && new NaryOpOutOfFirstLast().apply(n)) {
				createScopeInfo(n,scope);
				new SimplifyNaryWithIndependantBody(n);
				print(n,"after Nary Op out of FL",loop);
				continue;
			}
			
			if (new ITEinlineToITEvoid().apply(n)) {
				print(n,"after ITE transformation",loop);
				continue;
			}
			
			if (new ConditionGathering().apply(n)) {
				print(n,"after condition gathering",loop); 
				continue;
			}
		
			if (new LocalVariablesIntroductionOfNary().apply(n)) {
				createScopeInfo(n,scope);
				new SimplifyNaryWithIndependantBody(n);
				print(n,"after local var for nary",loop);
				continue;
			}
			
			
			
			createScopeInfo(n,scope);
			if((opt.optimAllWithDP || opt.optimAllWithSpecOps) && new LocalVariableOutOfLoop().apply(n)) {
				createScopeInfo(n,scope);
				new SimplifyNaryWithIndependantBody(n);
				print(n,"after var out of loop",loop);
				continue;
			}
			

			if (new LocalVariablesIntroduction().apply(n)) { 
				print(n,"after local var intro",loop);
				continue;
			}
		
			
			// Exactly one unfolding variant runs per pass: with both options set, the
			// special-operator unfolder wraps a DP unfolder; otherwise special operators, DP or
			// the base unfolder is used.
			if (opt.optimAllWithSpecOps && opt.optimAllWithDP) {
				if (new UnfoldNaryOperatorsWithSpecOps(new UnfoldNaryOperatorsWithDP()).apply(n)) {
					print(n,"after unfold naryops",loop);
					continue;
				}
			}
			else
			if (opt.optimAllWithSpecOps) {
				if (new UnfoldNaryOperatorsWithSpecOps().apply(n)) {	
					print(n,"after unfold naryops",loop);
					continue;
				}
			}
			else
			if (opt.optimAllWithDP) {
				if (new UnfoldNaryOperatorsWithDP().apply(n)) {	
					print(n,"after unfold naryops",loop);
					continue;
				}
			}			
			else {
				if (new UnfoldNaryOperatorsBase().apply(n)) {	
					print(n,"after unfold naryops",loop);
					continue;
				}
			}

			if (new ForallFilterToForallCond().apply(n)) {
				print(n,"after filter to cond",loop);
				continue;
			}
			
			// Reached only when no rewrite in this pass changed the tree.
			break;
		}


		print(n,"out of the compilation loop",loop);
		
		createScopeInfo(n,scope);
		// Scope info is rebuilt first because the loop may have changed variables since the last
		// refresh.
		new RemoveSingleOccurences(opt.keepAllSetsOccurrences).apply(n);
		print(n,"after single var removal");
		
		createScopeInfo(n,scope);
		sc.check(n);
		

	}
	
	
	/**
	 * Clears the first child of each propagator, leaves checkers, params and comments as they are,
	 * and throws on any other form.
	 */
	public void emptyPropags(Node n) {
		switch (n.getForm()) {
			case Form.CONTAINER:  
			case Form.CSTRS:
			case Form.CSTR:
				for (Node child : n.getChildren())
					emptyPropags(child);
				break;
			case Form.PARAMS:
			case Form.COMMENT:
				break;
			case Form.CHECKER:
				break;
			case Form.PROPAG:
				n.getChild(0).removeAllChildren();
				break;
			default:
				throw new VisitException(n);
		}	
	}
	
	/**
	 * Delegates to the environment's check2instrs matcher over n.
	 */
	public void removeCheckers(Node n) {
		env.applyMatcher("check2instrs",n);
	}

}
