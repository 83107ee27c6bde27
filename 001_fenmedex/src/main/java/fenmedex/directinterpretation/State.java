package fenmedex.directinterpretation;

import fenmedex.Node;
import fenmedex.Type;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Represents a state of a program, constraint variables link to their domains. Also may contains
 * an info about its failure. When state failed its domains are garbage and must be considered as empty.   
 */

public class State {

	/**
	 * Values are a Set for a variable, a Set[] for a variable array, and the raw argument
	 * otherwise.
	 */
	public Map<Node, Object> domains;
	public boolean failed;

	public State(){
		failed = false;
		domains = new HashMap<Node, Object>();
	}

	public State(Node cstr, Map<Node, Object> args) {
		this();
		for(Node n : cstr.getChild(0).getChildren()){
			// type INTVAR: variable reference, type INTVARARRAY: array of variables
			if(n.getType() == Type.INTVAR){
				// A failure is recorded but the domains are still collected.
				if(((Variable) args.get(n)).failed()) fail();
				domains.put(n, ((Variable) args.get(n)).dom());
			}else
				if(n.getType() == Type.INTVARARRAY){
					Array<Variable> arr = (Array<Variable>) args.get(n);
					Set[] a = new Set[arr.getRange().size()];
					for(int i = 0 ; i < a.length ; i++){
						if(arr.get(i).failed()) fail();
						a[i] = arr.get(i).dom();
					}
					domains.put(n, a);
				}else
					domains.put(n, args.get(n));
		}
	}

	public void fail(){
		failed = true;
	}

	public String toString(){
		if(failed) return "failed";
		String res = "";
		for(Node s : domains.keySet()){
			if(s.getType() == Type.INTVAR){ 
				res += "dom(" + s.getText() + ")=";
				res += domains.get(s);
			}else if(s.getType() == Type.INTVARARRAY){
				res += "dom(" + s.getText() + ")=";
				res += Arrays.toString(((Set[])domains.get(s)));
			}else{
				res += s.getText() + "=";
				res += domains.get(s);
			}
			res += "; ";
		}
		return res;	
	}

	/** Returns true if every domains in this state are subset of domains in the given state. */
	public boolean isStrongerThanOrEqual(State s){
		// A failed state counts as stronger than any state, including another failed one.
		if(this.failed) return true;
		if(s.failed) return false;
		// Only nodes present in both states are compared; a node in just one is ignored.
		java.util.Set<Node> vars = new HashSet<Node>(domains.keySet());
		vars.retainAll(s.domains.keySet());
		for(Node var : vars){			
			Object dom = domains.get(var);
			Object otherdom = s.domains.get(var);
			// Pairs of different kinds are skipped.
			if(dom instanceof Set && otherdom instanceof Set){
				if(!((Set) otherdom).containsAll((Set) dom)) 
					return false;
			}else if(dom instanceof Set[] && otherdom instanceof Set[]){
				Set[] d = (Set[]) dom;
				Set[] od = (Set[]) otherdom;
				// Arrays of different lengths are compared only up to the shorter length.
				for(int i = 0 ; i < d.length && i < od.length ; i++){
					if(!od[i].containsAll(d[i])) 
						return false;
				}
			}
		}
		return true;
	}
}
