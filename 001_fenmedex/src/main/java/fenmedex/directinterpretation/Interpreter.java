/*
 * Evaluates a constraint tree directly against concrete values. check evaluates the root's first
 * child as a boolean, and propagate runs the root's first child as statements that narrow variable
 * domains. Both build an Interpreter whose Environment maps the nodes returned by resolveID to
 * runtime values such as Integer, Boolean, Set, Variable or Array. interpret executes statements,
 * and the compute methods evaluate expressions by required type, dispatching on form and then
 * subform and calling one another recursively. Quantifier and n-ary operator variables are written
 * into the shared environment once per range element, and the earlier binding is put back on
 * normal exit. A failure flag stops further statements once a variable reports failure or a fail
 * statement runs.
 */
package fenmedex.directinterpretation;

import fenmedex.Form;
import fenmedex.InputException;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.VisitException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Directly interpret an AST to solve the underlying constraint problem.
 * The interpretation supposes that a complete instantiation of the input parameters is provided.
 */
public class Interpreter {
    /**
     * Current scope used for every lookup and binding. It starts as the root built from the
     * constructor's map and is swapped for a child scope while a statement block runs.
     */
    private Environment values;
    /**
     * Becomes true when a narrowing leaves a variable failed or a fail statement runs. Nothing in
     * this class sets it back, so one failure stops the remaining statements for the rest of this
     * interpreter's life.
     */
    private boolean failed;

    /**
     * Initialize an interpreter with the given assignment values for the inputs
     */
    public Interpreter(Map<Node, Object> args){
        // The argument map becomes the root scope, so identifiers resolve to the caller's inputs
        // until a block pushes a child scope.
        this.values = new Environment(args);
        this.failed = false;
    }

    /**
     * Check an input specification with respect to a complete assignment for the variables.
     *
     * @return true if the specification is matched, false otherwise.
     */
    public static boolean check(Node c, Map<Node, Object> args){
        // Only the first child of c is evaluated, and it must have type BOOL. With a false result
        // the method returns false; a node of any other shape throws VisitException instead.
        Interpreter inter = new Interpreter(args);
        return inter.computeBoolean(c.getChild(0));
    }

    /**
     * With the given inputs, the propagation phase may reduce the solution space.
     * This is achieved by reducing the domain of all free variables.
     * 
     * @return A new map with reduced domain for all solution variables as well as the original input parameters.
     */
    public static Map<Node, Object> propagate(Node p, Map<Node, Object> args){
        // This one map is filled with copies, then used as the interpreter's root scope and also
        // returned. Because lookups go through it, every narrowing below acts on the Variables
        // that the caller receives.
        HashMap<Node, Object> res = new HashMap<Node, Object>();
        // Judging by the casts, type INTVAR keys hold a Variable and type INTVARARRAY keys an Array of
        // Variable. Each is rebuilt as a new Variable from its domain, so the narrowing below acts
        // on new objects and the Variable objects in args are left as they were. Every other key
        // is passed through as is.
        for (Node n : args.keySet()){
        	switch(n.getType()){
        	case Type.INTVAR:
        		res.put(n, new Variable(new Set(((Variable)args.get(n)).dom())));
        		break;
        	case Type.INTVARARRAY:
            	Array<Variable> orig = (Array<Variable>)args.get(n);
            	Array<Variable> copy = new Array<Variable>(orig.getRange());            	
            	for (int i : orig.getRange()){
            		copy.set(i, new Variable(new Set(orig.get(i).dom())));
            	}
        		res.put(n, copy);
        		break;
        	default:
        		res.put(n, args.get(n));
        	}
        }
        // The interpreter resolves identifiers through res, so the narrowing statements reach the
        // Variable objects placed in res above.
        Interpreter inter = new Interpreter(res);
        // interpret receives res as well, because the fail statement empties every variable listed
        // in it directly rather than going through the scope.
        inter.interpret(p.getChild(0), res);
        return res;
    }

    /**
     * Executes one statement node. Blocks, assignments, conditionals, loops and domain operations
     * are handled here, and every expression inside them is evaluated through the compute methods.
     * Any other form or subform throws VisitException.
     */
    private void interpret(Node n, Map<Node, Object> res){
    	switch(n.getForm()){
    	/* ----------------------- AND ------------------------ */
    	case Form.INSTRS:
            // A child scope is pushed, so assignments made inside this block can be seen by later
            // statements of the same block and by nested blocks.
            values = new Environment(values);
    		for (Node child : n.getChildren()){
    			// Checked before each child, so once a statement fails, none of the later
    			// statements in the block runs.
    			if (failed) break;            		
    			this.interpret(child, res);            		
    		}
            // The scope is popped even when the loop stopped early on failure, so the enclosing
            // block keeps its own bindings.
            values = values.parent();    		
    		break;
    	/* ----------------------- ASSIGNMENT ------------------------ */
    	case Form.ASSIGN:
    		// Only variables (type INTVAR) and arrays (type INTVARARRAY) can be assigned. A NIL right-hand side
    		// yields a new variable over -1000..1000.
    		switch (n.getChild(0).getType()){
    		case Type.INTVAR:
    			values.put(n.getChild(0), this.computeVariable(n.getChild(1)));
    			break;
    		case Type.INTVARARRAY:
    			values.put(n.getChild(0), this.computeArray(n.getChild(1)));
    			break;
    		default:
    			throw new VisitException(n);
    		}
    		break;
    	/* ----------------------- IF ------------------------ */            	
    	case Form.COND:
    		// With a false condition nothing runs, because there is no else branch; the two-branch
    		// form is TERNARYOP ITE below.
    		if (this.computeBoolean(n.getChild(0))){
    			this.interpret(n.getChild(1), res);
    		}
    		break;
    	/* ----------------------- QUANTIFIERS ------------------------ */            	
    	case Form.FORALL:
    		// The range is evaluated once, before the loop starts, so the body cannot change which
    		// values are visited.
    		Set range = new Set(this.computeSet(n.getChild(1)));
    		if (range.isUniverse()){
    			throw new InputException(n, "Cannot operate a forall operator over the universe set.");
    		}
    		{
    			// The current binding of the loop variable is saved so it can be written back
    			// after the last iteration.
    			Object prev = values.get(n.getChild(0));
    			for (Integer i : range){
    				values.put(n.getChild(0), i);
    				this.interpret(n.getChild(2), res);
    				// The test comes after each body, so at least one iteration runs even when
    				// failure was already set before the loop.
    				if (failed) break;
    			}
    			// Restoring the saved binding keeps the loop variable from leaking into statements
    			// after the loop.
    			values.put(n.getChild(0), prev);
    		}
    		break;            		
    	case Form.IDX:
            switch (n.getSubform()){
    		/* ----------------------- ENTAIL ------------------------ */
            case SubForm.IDXentailed:
                // the domains stay as they are
                break;
    		/* ----------------------- FAIL ------------------------ */  
            case SubForm.IDXfailed:
                // empty the domain of every solution variable
                for (Node key : res.keySet()){
                    // Keys of other types, such as plain integers or sets, are left untouched;
                    // only variables and arrays of variables are emptied.
                    if (key.getType()==Type.INTVAR){
                        ((Variable) res.get(key)).empty();
                    }
                    else if (key.getType()==Type.INTVARARRAY){
                    	Array<Variable> arr = (Array<Variable>) res.get(key);
                    	for (int i : arr.getRange()){
                    		arr.get(i).empty();
                    	}
                    }
                }
                // Setting the flag here makes the enclosing blocks and loops skip their remaining
                // statements.
                failed = true;
                break;
    		/* ----------------------- NARROW ------------------------ */            	
            case SubForm.IDXpos:
        		{
        			// Every domain operation below follows the same steps. It finds the target
        			// variable, changes its domain in place, then sets the interpreter's failure
        			// flag if the variable now reports failure.
        			Variable var = this.findVariable(n.getChild(0));
        			// The domain is intersected-style narrowed by the set from the second child;
        			// for example, a domain of 1..10 narrowed by {3, 20} would keep only values
        			// both contain.
        			var.narrow(this.computeSet(n.getChild(1)));
        			if (var.failed()){
        				failed = true;
        			}
        		}
                break;

    		/* ----------------------- REM ------------------------ */ 
            case SubForm.IDXneg:
        		{
        			Variable var = this.findVariable(n.getChild(0));
        			// Removes every value of the evaluated set from the variable's domain, which
        			// can leave it empty and trigger the failure check.
        			var.removeAll(this.computeSet(n.getChild(1)));
        			if (var.failed()){
        				failed = true;
        			}
        		}
                break;

    		/* ----------------------- INST ------------------------ */ 
            case SubForm.IDXassign:
        		{
        			Variable var = this.findVariable(n.getChild(0));
        			// Fixes the variable to the single integer from the second child.
        			var.assign(this.computeInt(n.getChild(1)));
        			if (var.failed()){
        				failed = true;
        			}
        		}
                break;

    		/* ----------------------- REMVAL ------------------------ */ 
            case SubForm.IDXremove:
        		{
        			Variable var = this.findVariable(n.getChild(0));
        			// Removes one integer value from the domain.
        			var.remove(this.computeInt(n.getChild(1)));
        			if (var.failed()){
        				failed = true;
        			}
        		}
                break;

    		/* ----------------------- LB ------------------------ */ 
            case SubForm.IDXlb:
        		{
        			Variable var = this.findVariable(n.getChild(0));
        			// Raises the lower bound to the computed integer.
        			var.lb(this.computeInt(n.getChild(1)));
        			if (var.failed()){
        				failed = true;
        			}
        		}
                break;

    		/* ----------------------- UB ------------------------ */ 
            case SubForm.IDXub:
        		{
        			Variable var = this.findVariable(n.getChild(0));
        			// Lowers the upper bound to the computed integer.
        			var.ub(this.computeInt(n.getChild(1)));
        			if (var.failed()){
        				failed = true;
        			}
        		}
                break;
            default:
                throw new VisitException(n);
            }
        	break;
    	/* ----------------------- IF THEN ELSE ------------------------ */
    	case Form.TERNARYOP:
            switch (n.getSubform()) {
			case SubForm.ITE:
    			// Exactly one branch runs, chosen by the boolean first child.
    			if (this.computeBoolean(n.getChild(0))){
            		this.interpret(n.getChild(1), res);
            	}
            	else{
            		this.interpret(n.getChild(2), res);
            	}
    			break;
			default:
				throw new VisitException(n);
            }
            break;
    	default:
    		throw new VisitException(n);
    	
    	}
    }
    
    /**
     * Looks an identifier up in the current scope.
     */
    private Object resolve(Node n){
        return this.resolve(n, values);
    }

    /**
     * Only identifier nodes (form ID) resolve. The node returned by resolveID keys the
     * environment. An identifier with no such node, or one bound to null, throws VisitException.
     */
    private Object resolve(Node n, Environment map){
        if (n.getForm() == Form.ID){
            Node orig = n.resolveID();
            if (orig == null){
                throw new VisitException(n);
            }
            Object o = map.get(orig);
            if (o == null){
                throw new VisitException(n);
            }
            return o;
        }

        throw new VisitException(n);

    }

    /**
     * Evaluates a type INTVAR expression: NIL, an identifier, or an element of an array expression.
     * Unlike findVariable, it accepts NIL and any array-valued expression, so it serves reads such
     * as dom, min and bound.
     */
    public Variable computeVariable(Node n){
    	// The node's declared type is checked first, so an expression of any other type fails even
    	// when its form would otherwise be accepted.
    	if (n.getType() != Type.INTVAR){
    		throw new VisitException(n);
    	}
    	switch (n.getForm()){
    	case Form.VAL:
            switch (n.getSubform()) {
    		/* ----------------------- NIL ------------------------ */                	
                case SubForm.FRESHVAR:
                    return new Variable(Set.range(-1000,1000));
            }
        	break;
        case Form.ID:
            {
                // The value printed before the error is the object actually bound to the
                // identifier.
                Object o = resolve(n);
                if (!(o instanceof Variable)){
                    System.out.println(o);
                    throw new InputException(n, "This identifier should represent a variable");
                }
                return (Variable) o;
            }
    	case Form.BINOP:
            switch (n.getSubform()) {
    		/* ----------------------- AT ------------------------ */                	
                case SubForm.ARRAYACCESS:
                {
                    // The index is evaluated before the array. Then computeArray accepts any array
                    // expression, including nested access and ALL arrays.
                    int i = this.computeInt(n.getChild(1));
                    Array<?> a =  this.computeArray(n.getChild(0));
                    Object tmp = a.get(i);
                    if (! (tmp instanceof Variable)){
                        throw new InputException(n.getChild(0), "This identifier should represent an array of variable");
                    }
                    return (Variable) tmp;
                }
            }
            break;
    	}
    	throw new VisitException(n);
    }

    /**
     * Finds the variable that a domain operation will change. Unlike computeVariable, it does not
     * accept NIL, and for element access the array must be a plain identifier looked up through
     * resolve.
     */
    public Variable findVariable(Node n){
        if (n.getType() != Type.INTVAR){
            throw new VisitException(n);
        }
        switch (n.getForm()){
        case Form.ID:
            {
                Object o = resolve(n);
                if (!(o instanceof Variable)){
                    throw new InputException(n, "This identifier should represent a variable");
                }
                return (Variable) o;
            }
        case Form.BINOP:
            switch (n.getSubform()) {
    		/* ----------------------- AT ------------------------ */                	
                case SubForm.ARRAYACCESS:
                {
                    int i = this.computeInt(n.getChild(1));
                    // The result of resolve is cast without an instanceof check; an identifier
                    // bound to a non-array raises ClassCastException rather than InputException.
                    Array<?> a = (Array<?>) resolve(n.getChild(0));
                    Object tmp = a.get(i);
                    if (tmp instanceof Variable){
                        return (Variable) tmp;
                    }
                    throw new InputException(n.getChild(0), "This identifier should represent an array of variable");
                }
            }
            break;

        }
        throw new VisitException(n);

    }
    
    /**
     * Evaluates a type BOOL expression. It handles literals, identifiers, logical and set tests,
     * quantifiers, integer comparisons and the conditional, and any unmatched subform ends at the
     * VisitException at the bottom.
     */
    public boolean computeBoolean(Node n){
    	if (n.getType() != Type.BOOL){
    		throw new VisitException(n);
    	}
    	switch (n.getForm()){
    	case Form.VAL:
            switch (n.getSubform()) {
    		/* ----------------------- TRUE ------------------------ */                	
                case SubForm.TRUE:
                    return true;
    		/* ----------------------- FALSE ------------------------ */                	
                case SubForm.FALSE:
                    return false;
            }
        	break;
        case Form.ID:
            /* ----------------------- ID ------------------------ */
            {
                Object o = resolve(n);
                if (!(o instanceof Boolean)){
                    throw new InputException(n, "This identifier should represent a boolean");
                }
                return (Boolean) o;
            }
        case Form.UNOP:
            switch (n.getSubform()) {
    		/* ----------------------- BOUND ------------------------ */                	
                case SubForm.BOUND:
                    // Asks the variable itself whether it is bound; the answer depends on its
                    // current domain, which propagation may already have narrowed.
                    return this.computeVariable(n.getChild(0)).bound();
    		/* ----------------------- NOT ------------------------ */                	
                case SubForm.NOT:
                    return !(this.computeBoolean(n.getChild(0)));
    		/* ----------------------- EMPTY ------------------------ */                	
                case SubForm.ISEMPTY:
                    return this.computeSet(n.getChild(0)).isEmpty();
            }
        	break;            	
    	case Form.EXTOP:
    		switch (n.getSubform()){
            /* ----------------------- AND ------------------------ */
            case SubForm.AND:
            	// Stops at the first false child; with no children the result is true.
            	for (Node c : n.getChildren()){
            		if (!this.computeBoolean(c)){
            			return false;
            		}
            	}
            	return true;
            /* ----------------------- OR ------------------------ */
            case SubForm.OR:
            	// Stops at the first true child; with no children the result is false.
            	for (Node c : n.getChildren()){
            		if (this.computeBoolean(c)){
            			return true;
            		}
            	}
            	return false;
            default:
                throw new VisitException(n);
    		}
    	// The EXTOP case never falls through to here, because its default throws.
    	case Form.NARYOP:
    		{
    			// The range is computed and checked for the universe before the subform is
    			// examined, so an unknown subform is reported only after that evaluation.
    			Set range = this.computeSet(n.getChild(1));
    			if (range.isUniverse()){
        			throw new InputException(n, "Cannot define an n-ary operator over the universe set.");
    			}
                switch (n.getSubform()){
                /* ----------------------- EXISTS ------------------------ */                                        
                case SubForm.OR:
                	{
                		// The restore happens before the early return as well as after the loop,
                		// so the caller's binding survives either way; over an empty range EXISTS
                		// gives false.
                		Object prev = values.get(n.getChild(0));
                        for (Integer i : range){
                        	values.put(n.getChild(0), i);
                        	if (this.computeBoolean(n.getChild(2))){
                        		values.put(n.getChild(0), prev);
                        		return true;
                        	}
                        }
                        values.put(n.getChild(0), prev);
                        return false;
                	}
                /* ----------------------- FORALL ------------------------ */                                        
                case SubForm.AND:
                	{
                		// Same structure as EXISTS with the test inverted; over an empty range it
                		// yields true.
                		Object prev = values.get(n.getChild(0));
                        for (Integer i : range){
                        	values.put(n.getChild(0), i);
                        	if (!this.computeBoolean(n.getChild(2))){
                        		values.put(n.getChild(0), prev);
                        		return false;
                        	}
                        }
                        values.put(n.getChild(0), prev);
                        return true;
                	}
                default:
                    throw new VisitException(n);

    			}
    		}
    	case Form.BINOP:
            switch (n.getSubform()) {
    		/* ----------------------- AT ------------------------ */                	
                case SubForm.ARRAYACCESS:
                {
                    // The element must be a Boolean; an array of integers or sets is rejected
                    // here.
                    int i = this.computeInt(n.getChild(1));
                    Array<?> a =  this.computeArray(n.getChild(0));
                    Object tmp = a.get(i);
                    if (! (tmp instanceof Boolean)){
                        throw new InputException(n.getChild(0), "This identifier should represent a boolean");
                    }
                    return (Boolean) tmp;
                }
    		/* ----------------------- CONTAINS ------------------------ */                	
                case SubForm.INSET:
                    // The integer is evaluated only after the set, since the arguments of contains
                    // are evaluated in Java's left-to-right order: the set expression runs first.
                    return this.computeSet(n.getChild(1)).contains(this.computeInt(n.getChild(0)));
    		/* ----------------------- SUBSET ------------------------ */                	
                case SubForm.SUBSETEQ:
                    return this.computeSet(n.getChild(0)).isSubsetOf(this.computeSet(n.getChild(1)));
    		/* ----------------------- OPSET_EQ ------------------------ */                	
                case SubForm.SETEQ:
                    return this.computeSet(n.getChild(0)).equals(this.computeSet(n.getChild(1)));
    		/* ----------------------- EQ ------------------------ */                	
                case SubForm.BOOLEQ:
                    // Compares two boolean results, so true and true, or false and false, yield
                    // true.
                    if (this.computeBoolean(n.getChild(0)) == this.computeBoolean(n.getChild(1))){
                        return true;
                    }
                    else{
                        return false;
                    }
    		/* ----------------------- LT ------------------------ */                	
                case SubForm.LT:
                    // Integer comparisons evaluate the left child before the right child.
                    if (this.computeInt(n.getChild(0)) < this.computeInt(n.getChild(1))){
                        return true;
                    }
                    else{
                        return false;
                    }
    		/* ----------------------- GT ------------------------ */                	
                case SubForm.GT:
                    if (this.computeInt(n.getChild(0)) > this.computeInt(n.getChild(1))){
                        return true;
                    }
                    else{
                        return false;
                    }
    		/* ----------------------- GE ------------------------ */                	
                case SubForm.GEQ:
                    if (this.computeInt(n.getChild(0)) >= this.computeInt(n.getChild(1))){
                        return true;
                    }
                    else{
                        return false;
                    }
    		/* ----------------------- LE ------------------------ */                	
                case SubForm.LEQ:
                    if (this.computeInt(n.getChild(0)) <= this.computeInt(n.getChild(1))){
                        return true;
                    }
                    else{
                        return false;
                    }
    		/* ----------------------- EQ_OP ------------------------ */                	
                case SubForm.INTEQ:
                    if (this.computeInt(n.getChild(0)) == this.computeInt(n.getChild(1))){
                        return true;
                    }
                    else{
                        return false;
                    }
    		/* ----------------------- NOTEQ ------------------------ */                	
                case SubForm.NEQ:
                    if (this.computeInt(n.getChild(0)) != this.computeInt(n.getChild(1))){
                        return true;
                    }
                    else{
                        return false;
                    }
            }
            break;            	
    	case Form.TERNARYOP:
            switch (n.getSubform()) {
			case SubForm.ITE:
    			if (this.computeBoolean(n.getChild(0))){
            		return this.computeBoolean(n.getChild(1));
            	}
            	else{
            		return this.computeBoolean(n.getChild(2));
            	}
			default:
				throw new VisitException(n);
            }
    	}
    	throw new VisitException(n);
    }

    /**
     * Evaluates a type INT expression to an int.
     */
    public int computeInt(Node n){
        // Evaluates a type INT expression. It covers literals, identifiers, unary and binary
        // arithmetic, aggregates over child lists or ranges, array access and the conditional.
        if (n.getType() != Type.INT){
            throw new VisitException(n);
        }
        switch (n.getForm()){
        case Form.VAL:
            switch (n.getSubform()) {
			case SubForm.NUM:
				// The literal text is parsed as a decimal int; text outside the int range makes
				// parseInt throw NumberFormatException.
				return Integer.parseInt(n.getText());
			default:
				throw new VisitException(n);
            }
        case Form.ID:
            {
                Object o = resolve(n);
                if (!(o instanceof Integer)){
                    throw new InputException(n, "This identifier should represent an integer");
                }
                return (Integer) o;
            }
        case Form.UNOP:
            switch (n.getSubform()) {
    		/* ----------------------- CARD ------------------------ */                	
                case SubForm.CARD:
                    // The cardinality is the size of the evaluated set, for example 3 for {2, 4,
                    // 6}.
                    return this.computeSet(n.getChild(0)).size();
    		/* ----------------------- MIN ------------------------ */                	
                case SubForm.MIN:
                    // A variable argument (type INTVAR) gives the variable's own minimum. Any other
                    // argument is evaluated as a set.
                    if (n.getChild(0).getType() == Type.INTVAR){
                        return computeVariable(n.getChild(0)).min();
                    }
                    else {
                        Set s = this.computeSet(n.getChild(0));
                        if(s.isEmpty()){
                            // An empty set has no first element, so this fixed value is returned
                            // instead.
                            return 134217727;
                        }
                        else{
                            return s.first();
                        }
                    }
    		/* ----------------------- MAX ------------------------ */                	
                case SubForm.MAX:
                    if (n.getChild(0).getType() == Type.INTVAR){
                        return computeVariable(n.getChild(0)).max();
                    }
                    else {
                        Set s = this.computeSet(n.getChild(0));
                        if(s.isEmpty()){
                            // The empty-set result for MAX is this fixed value rather than an
                            // exception.
                            return -134217728;
                        }
                        else{
                            return s.last();
                        }
                    }
    		/* ----------------------- VAL ------------------------ */                	
                case SubForm.VAL:
                    // Delegates to the variable's own val method.
                    return computeVariable(n.getChild(0)).val();
    		/* ----------------------- NEG ------------------------ */                	
                case SubForm.INTMINUS:
                    return - this.computeInt(n.getChild(0));
    		/* ----------------------- CASTFROMBOOL ------------------------ */                	
                case SubForm.B2I:
                    // Converts a boolean to 1 for true and 0 for false.
                    return this.computeBoolean(n.getChild(0)) ? 1 : 0;
    		/* ----------------------- ARRAY LENGTH ------------------------ */                	
                case SubForm.LENGTH:
                {
                    // The argument is resolved directly as an identifier, so only a named array is
                    // accepted; the length is the size of its index set, for example 3 for indexes
                    // {2, 3, 5}.
                    Object o = resolve(n.getChild(0));
                    if (!(o instanceof Array)){
                        throw new InputException(n, "This identifier should represent an array");
                    }
                    return ((Array<?>) o).getRange().size();
                }
            }
            break;
        case Form.EXTOP:
            {
            	// Every child is evaluated before the subform is checked, so an unknown subform
            	// throws only after all children have run.
            	List<Integer> integ = new ArrayList<Integer>(n.getNChildren());
                for (Node c : n.getChildren()){
                    integ.add(this.computeInt(c));
                }
        		switch (n.getSubform()){
    			/* ----------------------- SUM ------------------------ */                	
            	case SubForm.SUM:
                    {
                        // The sum uses int arithmetic, so a total beyond the int range wraps
                        // around without an error.
                        int sum = 0;
                        for (Integer i : integ){
                            sum += i;
                        }
                        return sum;
                    }
    			/* ----------------------- PROD ------------------------ */                	
            	case SubForm.TIMES:
                    {
                        int mult = 1;
                        for (Integer i : integ){
                            mult *= i;
                        }
                        return mult;
                    }
    			/* ----------------------- MAX ------------------------ */                	
            	case SubForm.MAX:
                    // With no children the list is empty, and Collections.max throws
                    // NoSuchElementException.
                    return Collections.max(integ);
    			/* ----------------------- MIN ------------------------ */                	
            	case SubForm.MIN:
                    return Collections.min(integ);
    			default:
    				throw new VisitException(n);
        		}
            }
    	// The EXTOP case always returns or throws, so control never falls into this case.
    	case Form.NARYOP:
    		{
    			// The range must be finite; the universe set is rejected before any element is
    			// bound.
    			Set range = this.computeSet(n.getChild(1));
    			if (range.isUniverse()){
        			throw new InputException(n, "Cannot define an n-ary operator over the universe set.");
    			}
            	List<Integer> integ = new ArrayList<Integer>(range.size());
            	{
            		// All body values are collected in range order with the bound variable set to
            		// each element, and the previous binding is restored before reducing.
            		Object prev = values.get(n.getChild(0));
            		for (Integer i : range){
            			values.put(n.getChild(0), i);
                        integ.add(this.computeInt(n.getChild(2)));
            		}
            		values.put(n.getChild(0), prev);
            	}
            	switch (n.getSubform()){
                /* ----------------------- SUM ------------------------ */                    
            	case SubForm.SUM:
            		{
            			int sum = 0;
            			for (Integer i : integ){
            				sum += i;
            			}
            			return sum;
            		}
                /* ----------------------- MAX ------------------------ */                    
            	case SubForm.MAX:
            		// An empty range leaves the list empty, so MAX and MIN throw
            		// NoSuchElementException while SUM returns 0.
            		return Collections.max(integ);
                /* ----------------------- MIN ------------------------ */                    
            	case SubForm.MIN:
            		return Collections.min(integ);
    			default:
    				throw new VisitException(n);
    			}
    		}
    	case Form.BINOP:
            switch (n.getSubform()) {
    		/* ----------------------- SUB ------------------------ */                	
                case SubForm.INTMINUS:
                    // Binary subtraction evaluates the left child first.
                    return this.computeInt(n.getChild(0)) - this.computeInt(n.getChild(1));
    		/* ----------------------- AT ------------------------ */                	
                case SubForm.ARRAYACCESS:
                {
                    int i = this.computeInt(n.getChild(1));
                    Array<?> a =  this.computeArray(n.getChild(0));
                    Object tmp = a.get(i);
                    if (! (tmp instanceof Integer)){
                        throw new InputException(n.getChild(0), "This identifier should represent an integer");
                    }
                    return (Integer) tmp;
                }
    		/* ----------------------- CEILING ------------------------ */                	
                case SubForm.DIVUR:
                    {
                        // Division rounds toward positive infinity: 7 and 2 give 4, and -7 and 2
                        // give -3. A zero divisor makes BigDecimal throw ArithmeticException, and
                        // intValueExact throws if the quotient does not fit in an int.
                        int num = this.computeInt(n.getChild(0));
                        int d = this.computeInt(n.getChild(1));
                        return BigDecimal.valueOf(num).divide(BigDecimal.valueOf(d),RoundingMode.CEILING).intValueExact();
                    }
    		/* ----------------------- FLOOR ------------------------ */                	
                case SubForm.DIVLR:
                    {
                        // Division rounds toward negative infinity: 7 and 2 give 3, and -7 and 2
                        // give -4.
                        int num = this.computeInt(n.getChild(0));
                        int d = this.computeInt(n.getChild(1));
                        return BigDecimal.valueOf(num).divide(BigDecimal.valueOf(d),RoundingMode.FLOOR).intValueExact();
                    }
    		/* ----------------------- DIV ------------------------ */                	
                case SubForm.DIVTRUNC:
                    // Java int division truncates toward zero, so -7 and 2 give -3; a zero divisor
                    // throws ArithmeticException.
                    return this.computeInt(n.getChild(0)) / this.computeInt(n.getChild(1));
    		/* ----------------------- MOD ------------------------ */                            
                case SubForm.MODULO:
                    // Java's remainder takes the sign of the dividend, so -7 and 3 give -1, and 7
                    // and -3 give 1.
                    return this.computeInt(n.getChild(0)) % this.computeInt(n.getChild(1));
            }
            break;            	
    	case Form.TERNARYOP:
            switch (n.getSubform()) {
			case SubForm.ITE:
    			// Only the selected branch is evaluated.
    			if (this.computeBoolean(n.getChild(0))){
            		return this.computeInt(n.getChild(1));
            	}
            	else{
            		return this.computeInt(n.getChild(2));
            	}
			default:
				throw new VisitException(n);
            }
    	}
    	throw new VisitException(n);
    }
    
    /**
     * Evaluates a type SET expression to a Set.
     */
    public Set computeSet(Node n){
    	// Evaluates a type SET expression. It covers identifiers, the empty and universe literals,
    	// set operators, ranges, comprehensions, array access and the conditional.
    	if (n.getType() != Type.SET){
    		throw new VisitException(n);
    	}
    	switch (n.getForm()){
    	case Form.ID:{
            Object o = resolve(n);
            if (!(o instanceof Set)){
                throw new InputException(n, "This identifier should represent a set");
            }
            return (Set) o;
        }
    	case Form.VAL:
            switch (n.getSubform()) {
    		/* ----------------------- EMPTY ------------------------ */                	
                case SubForm.EMPTYSET:
                    return new Set();
    		/* ----------------------- ALL ------------------------ */                	
                case SubForm.UNIVERSE:
                    return Set.Universe();
            }
        	break;
    	case Form.UNOP:
            switch (n.getSubform()) {
    		/* ----------------------- COMPL ------------------------ */                	
                case SubForm.INTMINUS:
                    // The result is computed as the singleton {0} intminus the operand set.
                    Set s = new Set();
                    s.add(0);
                    return s.intminus(this.computeSet(n.getChild(0)));
    		/* ----------------------- ALLOF ------------------------ */                	
                case SubForm.RANGE:
                {
                    // The argument must be a named array, and the result is the set of its
                    // indexes.
                    Object o = resolve(n.getChild(0));
                    if (!(o instanceof Array)){
                        throw new InputException(n, "This identifier should represent an array");
                    }
                    return ((Array<?>) o).getRange();
                }
    		/* ----------------------- DOM ------------------------ */                	
                case SubForm.DOM:
                    // Returns the domain of the variable in its current, possibly narrowed, state.
                    return this.computeVariable(n.getChild(0)).dom();
            }
        	break;
    	case Form.EXTOP:
    		switch (n.getSubform()){
            /* ----------------------- { ... } ------------------------ */                    
    		case SubForm.SETEXTENSION:
    			{
    	    		// Each child is evaluated as an integer and added in child order.
    	    		Set res = new Set();
    				for (Node c : n.getChildren()){
    					res.add(this.computeInt(c));
    				}
    	    		return res;
    			}
    		default:
            	// All operand sets are evaluated first, then combined according to the subform.
            	List<Set> sets = new ArrayList<Set>(n.getNChildren());
                for (Node c : n.getChildren()){
                    sets.add(this.computeSet(c));
                }
                switch (n.getSubform()){
                /* ----------------------- UNION ------------------------ */                                        
                case SubForm.UNION:
                	{
                		// The accumulation starts from the empty set, so no operands give the
                		// empty set.
                		Set s = new Set();
                    	for (Set s2 : sets){
                    		s = s.union(s2);
                    	}
            	        return s;
                	}
                /* ----------------------- INTER ------------------------ */                                        
                case SubForm.INTER:
                	{
                		// Intersection starts from the universe, so with no operands the result is
                		// the universe set.
                		Set s = Set.Universe();
                    	for (Set s2 : sets){
                    		s = s.inter(s2);
                    	}
            	        return s;
                	}
                /* ----------------------- PLUS ------------------------ */                                        
                case SubForm.SUM:
                    {
                        // The accumulator starts as {0}, so with no operands the result is {0}.
                        Set s = new Set();
                        s.add(0);
                        for (Set s2 : sets){
                            s = s.plus(s2);
                        }
                        return s;
                    }
                /* ----------------------- TIMES ------------------------ */                                        
                case SubForm.TIMES:
                    {
                        // The product starts from {1}, so with no operands the result is {1}.
                        Set s = new Set();
                        s.add(1);
                        for (Set s2 : sets){
                            s = s.times(s2);
                        }
                        return s;
                    }
                default:
                	throw new VisitException(n);
    			}
    		}
    	// The EXTOP case always returns or throws, so control never reaches this case from it.
    	case Form.BINOP:
            switch (n.getSubform()) {
    		/* ----------------------- SETMINUS ------------------------ */                	
                case SubForm.SETMINUS:
                    // Set difference evaluates the left set first, then the right set.
                    return this.computeSet(n.getChild(0)).minus(this.computeSet(n.getChild(1)));
    		/* ----------------------- INTMINUS ------------------------ */                	
                case SubForm.INTMINUS:
                    return this.computeSet(n.getChild(0)).intminus(this.computeSet(n.getChild(1)));
    		/* ----------------------- MOD ------------------------ */                            
                case SubForm.MODULO:
                    return this.computeSet(n.getChild(0)).mod(this.computeSet(n.getChild(1)));
    		/* ----------------------- DIV_FILTER ------------------------ */                            
                case SubForm.DIVFILTER:
                    return this.computeSet(n.getChild(0)).divFilter(this.computeSet(n.getChild(1)));
    		/* ----------------------- DIV_TRUNCATE ------------------------ */                            
                case SubForm.DIVTRUNC:
                    return this.computeSet(n.getChild(0)).divTruncate(this.computeSet(n.getChild(1)));
    		/* ----------------------- INTRANGE ------------------------ */                            
                case SubForm.LBUB:
                    // Builds the set from the first child's integer to the second child's; the
                    // bounds are evaluated left to right.
                    return Set.range(this.computeInt(n.getChild(0)), this.computeInt(n.getChild(1)));
    		/* ----------------------- AT ------------------------ */                	
                case SubForm.ARRAYACCESS:
                {
                    // The element must itself be a Set, so an array of integers is rejected here.
                    int i = this.computeInt(n.getChild(1));
                    Array<?> a = this.computeArray(n.getChild(0));
                    Object tmp = a.get(i);
                    if (! (tmp instanceof Set)){
                        throw new InputException(n.getChild(0), "This identifier should represent a set");
                    }
                    return (Set) tmp;
                }
            }
        	break;
    	case Form.NARYOP:
    		{
    			// The universe check runs before any binding, for both the filter and the
    			// aggregating subforms.
    			Set range = this.computeSet(n.getChild(1));
    			if (range.isUniverse()){
        			throw new InputException(n, "Cannot define an n-ary operator over the universe set.");
    			}
                switch (n.getSubform()){

        		/* ----------------------- SUCHSETOF ------------------------ */                    
            	case SubForm.FILTER:
            		{
                    	// Keeps the range elements whose condition holds; for a range 1..6 with
                    	// the condition that i is even, the result is {2, 4, 6}.
                    	Set s = new Set();
                		Object prev = values.get(n.getChild(0));
                        for (Integer i : range){
                			values.put(n.getChild(0), i);
                			if (this.computeBoolean(n.getChild(2))){
                				s.add(i);
                			}
                        }
                		values.put(n.getChild(0), prev);
                        return s;
            		}
                default:
                	// For union, intersection and sum, one set is computed per range element, then
                	// combined the same way as the list forms above.
                	List<Set> sets = new ArrayList<Set>(range.size());
            		{
                		Object prev = values.get(n.getChild(0));
                        for (Integer i : range){
                			values.put(n.getChild(0), i);
                			sets.add(this.computeSet(n.getChild(2)));
                        }
                		values.put(n.getChild(0), prev);
            		}
                    switch (n.getSubform()){
                    /* ----------------------- UNION ------------------------ */                                        
                    case SubForm.UNION:
                    	{
                    		Set s = new Set();
                        	for (Set s2 : sets){
                        		s = s.union(s2);
                        	}
                	        return s;
                    	}
                    /* ----------------------- INTER ------------------------ */                                        
                    case SubForm.INTER:
                    	{
                    		Set s = Set.Universe();
                        	for (Set s2 : sets){
                        		s = s.inter(s2);
                        	}
                	        return s;
                    	}
                    /* ----------------------- PLUS ------------------------ */                                        
                    case SubForm.SUM:
                        {
                            Set s = new Set();
                            s.add(0);
                            for (Set s2 : sets){
                                s = s.plus(s2);
                            }
                            return s;
                        }
                    default:
                    	throw new VisitException(n);
        			}
        	
    			}
    		}
    	// The NARYOP case always returns or throws, so nothing falls through into this case.
    	case Form.TERNARYOP:
            switch (n.getSubform()) {
			case SubForm.ITE:
    			if (this.computeBoolean(n.getChild(0))){
            		return this.computeSet(n.getChild(1));
            	}
            	else{
            		return this.computeSet(n.getChild(2));
            	}
			default:
				throw new VisitException(n);
            }
    	}
    	throw new VisitException(n);

    }

    /**
     * Array types are numbered from ARRAY up, so any type below ARRAY is rejected.
     */
    public Array<?> computeArray(Node n){
    	// Accepts an array expression: an identifier, an element of an array of arrays, or an ALL
    	// construction.
    	if (n.getType() < Type.ARRAY){
    		throw new VisitException(n);
    	}
    	switch (n.getForm()){
        case Form.ID:{
            Object o = resolve(n);
            if (!(o instanceof Array)){
                throw new InputException(n, "This identifier should represent an array");
            }
            return (Array<?>) o;
        }
    	case Form.BINOP:
    		/* ----------------------- AT ------------------------ */                	
            switch (n.getSubform()) {
                case SubForm.ARRAYACCESS:
                {
                    int i = this.computeInt(n.getChild(1));
                    // The outer array is evaluated recursively, so access chains of any depth
                    // resolve one level at a time.
                    Array<?> a = this.computeArray(n.getChild(0));
                    Object tmp = a.get(i);
                    if (! (tmp instanceof Array)){
                        throw new InputException(n.getChild(0), "This identifier should represent an array of array");
                    }
                    return (Array<?>) tmp;
                }
            }
            throw new VisitException(n);
    	case Form.NARYOP:
			// ALL is the only n-ary operator that builds an array.
			if (n.getSubform() != SubForm.ALL){
				throw new VisitException(n);
			}
			{
				Set range = this.computeSet(n.getChild(1));
				if (range.isUniverse()){
	    			throw new InputException(n, "Cannot define an n-ary operator over the universe set.");
				}
				// The new array is indexed by the range elements themselves, so indexes need not
				// start at zero.
				Array<Object> a = new Array<Object>(range);
				
				Object prev = values.get(n.getChild(0));
				for (Integer i : range){
					values.put(n.getChild(0), i);
					// The element kind follows the body's declared type. With the range {1, 2} and
					// an integer body equal to twice the index, the array holds 2 at index 1 and 4
					// at index 2.
					if (n.getChild(2).getType() == Type.INT){
						a.set(i, this.computeInt(n.getChild(2)));
					}
					else if (n.getChild(2).getType() == Type.SET){
						a.set(i, this.computeSet(n.getChild(2)));
					}				
					else if (n.getChild(2).getType() == Type.BOOL){
						a.set(i, this.computeBoolean(n.getChild(2)));
					}				
					else if (n.getChild(2).getType() == Type.INTVAR){
						a.set(i, this.computeVariable(n.getChild(2)));
					}				
					else if (n.getChild(2).getType() >= Type.ARRAY){
						a.set(i, this.computeArray(n.getChild(2)));
					}				
				}
				// The bound variable's earlier value is restored before the array is returned.
				values.put(n.getChild(0), prev);
				return a;
			}
    	default:
        		throw new VisitException(n);
    	}
    }

}
