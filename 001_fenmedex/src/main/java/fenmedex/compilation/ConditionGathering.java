/*
 * Simplifies the IF and FORALL instructions inside each PROPAG block of a constraint tree, and
 * every method reports whether the tree changed. visit0 descends through containers and
 * constraints down to the PROPAG instruction list, and visitInstrs walks that list. Consecutive
 * IFs with matching conditions are merged into the first one. A FORALL whose body is a lone IF
 * that does not depend on the loop index is turned inside out, so the IF encloses the loop.
 */
package fenmedex.compilation;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.scopesAndVariables.FreeVariables;
import fenmedex.tools.Matcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ConditionGathering {

    public boolean apply(Node n){
	return visit0(n);
    }

    public boolean visit0(Node n) {
	boolean mod=false;
	switch (n.getForm()){
	case Form.PROPAG:
	    mod|=visitInstrs(n.getChild(0));
	    break;
	case Form.CONTAINER:
	case Form.CSTRS:
	case Form.CSTR:
	    for (Node c : n.getChildren())
		mod|=visit0(c);
	}
	return mod;
    }

    public boolean visitInstrs(Node instrs) {
	boolean mod=false;
	// The size is read again on each pass because merging removes later siblings from this same
	// list.
	for (int index = 0; index < instrs.getChildren().size() ; index++) {
	    Node instr = instrs.getChild(index);

	    if (instr.getForm()==Form.FORALL){ // FORALL
		// Then try to prune
		mod|=visitInstrs(instr.getChild(2));
		mod|=tryExitIf(instr);
	    }

	    else if (instr.getForm()==Form.COND){ // IF
		mod|=tryMergingWithNext(instr,index);
		mod|=visitInstrs(instr.getChild(1));
	    }
	}

	return mod;
    }



    private boolean tryMergingWithNext(Node ifnode, int index) {
	boolean mod=false;
	// Only the sibling at index+1 is examined, repeatedly, and the first one whose form or
	// condition differs ends the scan, so IFs with equal conditions separated by another
	// instruction stay apart.
	if (index+1<ifnode.getParent().getChildren().size()){
	    Node next = ifnode.getParent().getChild(index+1);
	    boolean ok=true;
	    while (next!=null && ok){
		ok=false;
		if (next.getForm()==Form.COND
			&& Matcher.match(ifnode.getChild(0),next.getChild(0))){
		    // Move everything into the top one
		    List<Node> tmp=new ArrayList<Node>(next.getChild(1).getChildren());
		    for (Node n : tmp){
			ifnode.getChild(1).addChild(n);
		    }
		    // Remove the next if
		    ifnode.getParent().removeChild(next);
		    mod=true;
		    ok=true;
		}
		if (index+1<ifnode.getParent().getChildren().size()){
		    next=ifnode.getParent().getChild(index+1);
		} else{
		    next=null;
		}
	    }
	}
	return mod;
    }

    private boolean tryExitIf(Node forall) {
	boolean mod=false;
	Node iforall = forall.getChild(2);
	if (iforall.getChildren().size()==1 // only one instruction
		&&  iforall.getChild(0).getForm()==Form.COND){ // the first one is an IF
	    Node ifnode = iforall.getChild(0);
	    Set<String> fv = FreeVariables.getFreeIndices(ifnode.getChild(0));
	    // Example: forall i in S { if c { B } }, with i not free in c, becomes if c { forall i in
	    // S { B } }, built by modify.
	    if (!fv.contains(forall.getChild(0).getText())){ // and the indice is not free in the if
		mod|=modify(forall);
	    }
	}
	return mod;
    }

    public boolean modify(Node forall){

	Node par = forall.getParent();

	Node forallindice= forall.getChild(0);
	Node forallset = forall.getChild(1);
	Node forallinstrs = forall.getChild(2);
	Node ifnode = forallinstrs.getChild(0);
	Node ifcond = ifnode.getChild(0);
	Node ifinstrs = ifnode.getChild(1);

	forall.removeAllChildren();
	forallinstrs.removeAllChildren();
	ifnode.removeAllChildren();


	par.replaceChild(ifnode, forall);
	ifnode.addChild(ifcond); // if 
	ifnode.addChild(forallinstrs); // forall
	forallinstrs.addChild(forall); // forall
	forall.addChild(forallindice);
	forall.addChild(forallset);
	forall.addChild(ifinstrs);

	return true;
    }

}
