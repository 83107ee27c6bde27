/*
 * Walks a Node tree with a Visitor and builds a chain of SymbolTable scopes. before() opens a
 * scope for each scope-opening node, attaches it to that node and registers declarations in the
 * current scope. after() pops back to the enclosing scope. curscope is the only state, and both
 * callbacks share it, so their push and pop tests must stay in step. Identifier uses are recorded
 * in the current scope as the walk reaches them.
 */
package fenmedex.scopesAndVariables;

import fenmedex.Actor;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.Visitor;

public class ScopeFinder implements Actor {
	private Scope curscope;
	
	/**
	 * The whole walk runs inside the constructor, and it starts with the given scope as the
	 * current one.
	 */
	public ScopeFinder(Node n,Scope scope) {
		this.curscope=scope;
		Visitor v = new Visitor(this);
		v.visit(n);
	}

	@Override
	public void between(Node n) {
	}

	/**
	 * Must pop exactly the scopes that before() pushed, using the same form list and the same
	 * CSTRTMPL test for form ASSIGN, or curscope drifts off its matching level.
	 */
	@Override
	public void after(Node n) {
		switch(n.getForm()) {
			case Form.CSTR:
			case Form.COND:
			case Form.FORALL:
			case Form.NARYOP:
			case Form.CHECKER:
			case Form.PROPAG:
			case Form.METHOD:
				curscope=curscope.getEnclosingScope();
				break;
			case Form.ASSIGN:
				if(n.getChild(0).getType()==Type.CSTRTMPL)
					curscope=curscope.getEnclosingScope();
				break;
		}
	}

	@Override
	public void before(Node n) {
		// Resets the node's scope, so nodes that open no scope end up with null.
		n.setScope(null);
		
		// forms that open a new scope
		switch(n.getForm()) {
			case Form.CSTR:
			case Form.COND:
			case Form.FORALL:
			case Form.NARYOP:
			case Form.CHECKER:
			case Form.PROPAG:
			case Form.METHOD:
			{
				Scope s = new SymbolTable(curscope,n.getText());
				n.setScope(s);
				curscope = s;
			}
			default:
				break;	
		}
		
		switch(n.getForm()) {
		
		case Form.ASSIGN:
			// The declared name is defined before any push below, so it lands in the enclosing
			// scope rather than the template's own scope.
			if(n.getSubform()==SubForm.ASSIGNdecl)
				curscope.define(n.getChild(0));
			// A constraint-template assignment opens its own scope holding the template's
			// parameters, which are the children of the first child's first child. after() pops
			// this scope using the same type test.
			if(n.getChild(0).getType()==Type.CSTRTMPL) {
				Scope tmp = new SymbolTable(curscope, n.getText());
				n.setScope(tmp);
				curscope=tmp;
				for(Node n2:n.getChild(0).getChild(0).getChildren())
					curscope.define(n2);
			}
			break;
		case Form.INSTR:
			if(n.getSubform()==SubForm.DECL)
				curscope.define(n.getChild(0));
			break;
		// The bound variable is defined in the scope just opened for this node, so it is visible
		// only inside it.
		case Form.FORALL:
		case Form.NARYOP:
			curscope.define(n.getChild(0));
			break;
		case Form.PARAMS:
			if(n.getParent().getForm()==Form.CSTR)
				for(Node n2:n.getChildren())
					curscope.define(n2);
			break;
		}
		if(n.getForm()==Form.ID) {
			// Skips the second argument of an IDXpost node and identifiers directly under a
			// STATEMENT. An identifier that resolves to itself is its own definition, not a use.
			boolean postarg2 = (n.getParent().getSubform()==SubForm.IDXpost && n.getParent().getChildren().size()>=2 && n.getParent().getChild(1)==n);
			boolean statarg = (n.getParent().getForm()==Form.STATEMENT);
			if(!postarg2 && ! statarg && 
					curscope.resolve(n.getText())!=n) curscope.use(n);
		}
	}
}
