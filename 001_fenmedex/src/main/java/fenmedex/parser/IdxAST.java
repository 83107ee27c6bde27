/*
 * Tree node type for ANTLR 3 parse trees that adds no behaviour beyond CommonTree.
 */
package fenmedex.parser;

import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;

public class IdxAST extends CommonTree {

	public IdxAST() { super(); }

	public IdxAST(Token t) { super(t); }
	
	@Override
	public String toString() {
		return super.toString();
	}
}
