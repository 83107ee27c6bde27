/*
 * One level in a chain of nested scopes. It defines and resolves names, records uses, finds the
 * constraint definition for a call, and links to its enclosing scope.
 */
package fenmedex.scopesAndVariables;

import fenmedex.Node;

import java.util.Set;

public interface Scope {
	
	public void define(Node n);
	public Node getConstraintForCall(Node call);
	public Node resolve(String name);
	public void use(Node node);
	public Set<Node> getUses(String id);
	public String getScopeName();
    public Scope getEnclosingScope();
	Set<String> getDefinedSymbols();
	Set<String> getDefinedSymbols(int type);
}
