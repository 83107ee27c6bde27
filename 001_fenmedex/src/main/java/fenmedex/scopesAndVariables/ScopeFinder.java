package fenmedex.scopesAndVariables;

import fenmedex.Actor;
import fenmedex.Node;
import fenmedex.Visitor;

public class ScopeFinder implements Actor {
	private Scope curscope;
	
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
	 * type-6 test for form 3, or curscope drifts off its matching level.
	 */
	@Override
	public void after(Node n) {
		switch(n.getForm()) {
			case 1:
			case 4:
			case 5:
			case 23:
			case 53:
			case 54:
			case 60:
				curscope=curscope.getEnclosingScope();
				break;
			case 3:
				if(n.getChild(0).getType()==6)
					curscope=curscope.getEnclosingScope();
				break;
		}
	}

	@Override
	public void before(Node n) {
		// Cleared first, so only scope-opening nodes keep a scope from an earlier pass.
		n.setScope(null);
		
		// forms that open a new scope
		switch(n.getForm()) {
			case 1:
			case 4:
			case 5:
			case 23:
			case 53:
			case 54:
			case 60:
			{
				Scope s = new SymbolTable(curscope,n.getText());
				n.setScope(s);
				curscope = s;
			}
			default:
				break;	
		}
		
		switch(n.getForm()) {
		
		case 3:
			// This define runs before the new scope is pushed, so the name lands in the enclosing
			// scope.
			if(n.getSubform()==51)
				curscope.define(n.getChild(0));
			if(n.getChild(0).getType()==6) {
				Scope tmp = new SymbolTable(curscope, n.getText());
				n.setScope(tmp);
				curscope=tmp;
				for(Node n2:n.getChild(0).getChild(0).getChildren())
					curscope.define(n2);
			}
			break;
		case 7:
			if(n.getSubform()==77)
				curscope.define(n.getChild(0));
			break;
		case 5:
		case 23:
			curscope.define(n.getChild(0));
			break;
		case 40:
			if(n.getParent().getForm()==1)
				for(Node n2:n.getChildren())
					curscope.define(n2);
			break;
		}
		if(n.getForm()==21) {
			// Identifiers that are their own definition are not recorded as uses.
			boolean postarg2 = (n.getParent().getSubform()==57 && n.getParent().getChildren().size()>=2 && n.getParent().getChild(1)==n);
			boolean statarg = (n.getParent().getForm()==51);
			if(!postarg2 && ! statarg && 
					curscope.resolve(n.getText())!=n) curscope.use(n);
		}
	}
}
