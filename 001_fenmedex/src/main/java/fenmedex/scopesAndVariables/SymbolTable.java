/*
 * One scope level mapping names to their defining nodes and, for each locally defined name, the
 * set of nodes that use it. resolve, use, getUses and getConstraintForCall check the local map
 * first and then delegate up the parent chain, so inner definitions shadow outer ones. The
 * no-argument constructor makes a parentless root named global.
 */
package fenmedex.scopesAndVariables;

import fenmedex.Constraints;
import fenmedex.Node;
import fenmedex.Type;
import fenmedex.tools.Printer;
import fenmedex.tools.Serializer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SymbolTable implements Scope {
	/**
	 * define() overwrites an entry for a duplicate name, so the last definition wins.
	 */
	private Map<String, Node> symbols;
	/**
	 * Keyed only by names defined in this table, because each use is recorded in the table that
	 * defines its name.
	 */
	private Map<String, Set<Node>> usedSymbols;

	private Scope parent;
	private String name;

	public SymbolTable() {
		this(null, "global");
	}

	public SymbolTable(Scope par, String name) {
		this.name = name;

		symbols = new HashMap<String, Node>();
		usedSymbols = new HashMap<String, Set<Node>>();
		parent = par;
	}

	/**
	 * Records the use in the nearest table, this one or an ancestor, that defines the name.
	 * Reaching the root without a definition prints context and throws.
	 */
	public void use(Node node) {
		if (!symbols.containsKey(node.getText()))
			if (parent == null) {
				// Up to seven ancestors of the use, fewer near the root.
				Node a = node;
				for (int i = 0; i < 7 && (a = a.getParent()) != null; i++)
					System.out.println(Printer.toString(a));
				throw new RuntimeException("Undefined identifier is used: "+node);
			} else
				parent.use(node);
		else {
           if (!usedSymbols.containsKey(node.getText())) {
        	   usedSymbols.put(node.getText(),new HashSet<Node>());
           }
			usedSymbols.get(node.getText()).add(node);
		}
	}
	
	public void define(Node node) {
		 symbols.put(node.getText(), node);
	}

	public Node resolve(String symbol) {
		if (symbols.containsKey(symbol))
			return symbols.get(symbol);
		if (parent != null)
			return parent.resolve(symbol);
		return null; // not found
	}

	/**
	 * Returns null both for a name that is undefined everywhere and for a name that is defined but
	 * has no recorded use.
	 */
	public Set<Node> getUses(String symbol) {
		if (symbols.containsKey(symbol))
			return usedSymbols.get(symbol);
		if (parent != null)
			return parent.getUses(symbol);
		return null; // not found
	}

	public Scope getEnclosingScope() {
		return parent;
	}

	public String getScopeName() {
		return name;
	}

	@Override
	public String toString() {
		return "SymbolTable[" + name + ";" + symbols + ";" + usedSymbols + "]";
	}

	/**
	 * A local definition that is not type CSTRTMPL throws. One whose arguments don't match falls through
	 * to the enclosing scopes. A definition with no children matches any call.
	 */
	public Node getConstraintForCall(Node call) {
		if(symbols.containsKey(call.getChild(0).getText())) {
			 Node n2 = this.symbols.get(call.getChild(0).getText());
			 if(n2.getType()!=Type.CSTRTMPL)
				 throw new RuntimeException("Calling an identifier which is not a constraint: "+Serializer.toString(call));
			 if(n2.getNChildren()==0||Constraints.matchArgs(call.getChild(1), n2.getChild(0)))
				 return n2;
		 } 
		 if(parent!=null)
			return parent.getConstraintForCall(call);
		 // Reached only at the root, after no level in the chain supplied a matching template.
		 throw new RuntimeException("Calling a constraint which has no definition: "+Serializer.toString(call));
	}
	
	 @Override
	 public Set<String> getDefinedSymbols() { 
		// Builds a new set from the root downward and adds this table's names last. A name defined
		// at several levels appears once.
		Set<String> res = null;
		if(parent !=null)
			res = parent.getDefinedSymbols();
		else res = new HashSet<String>();
		res.addAll(symbols.keySet());
		return res;
		 
	 }
	 
	 @Override
	 public Set<String> getDefinedSymbols(int type) {
		 // Uses the same root-down walk but keeps only names whose defining node has the given
		 // type code.
		 Set<String> res = null; 
		if(parent !=null)
			res = parent.getDefinedSymbols(type);
		else res = new HashSet<String>();
		for(String str : symbols.keySet()) {
			if(symbols.get(str).getType()==type)
				res.add(str);
		}
		return res;
	 }
	
}
