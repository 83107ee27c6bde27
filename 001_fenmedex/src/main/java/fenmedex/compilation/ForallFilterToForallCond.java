/*
 * Rewrites each forall whose second child is a filter into a forall over the filter's base set,
 * with its body wrapped in an if on the filter's test. apply first collects the matching foralls
 * through the visitor's before hook. It rewrites them only after the walk ends, and returns true
 * when at least one was found.
 */
package fenmedex.compilation;

import fenmedex.Actor;
import fenmedex.Form;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.Visitor;
import fenmedex.tools.Replacer;

import java.util.ArrayList;
import java.util.List;

public class ForallFilterToForallCond implements Actor {

  private List<Node> nodes ;
  
  /**
   * forall(i in i in A for cond)
   * =>
   * forall(i in A)
   *    if cond
   */
  public boolean apply(Node n) 
  {
    nodes = new ArrayList<Node>() ;
    Visitor v = new Visitor(this);
    v.visit(n) ;
    for (Node n2 : nodes)
    {
      modify(n2) ;
    }
    if (nodes.size() > 0) return true ;
    else return false ;
  }

  public void before(Node n)
  {
    Instruction instr = n.getInstruction() ;
    if (instr.getForm() == Form.FORALL && n.getChild(1).getSubform() == SubForm.FILTER)
      nodes.add(n) ;    
  }

  public void modify(Node forall)
  {
    Node forallindice = forall.getChild(0) ;
    Node filter = forall.getChild(1) ;
    Node instrs = forall.getChild(2) ;
    Node filterindice = filter.getChild(0) ;
    Node baseset = filter.getChild(1) ;
    Node test = filter.getChild(2) ;
    // The test refers to the filter's own index, so that index is replaced with the forall's index
    // before the test moves under the if.
    test = new Replacer(filterindice,forallindice).visit(test) ;
    Node cond = new Node("if",Form.COND,Type.VOID) ;
    Node foralli = new Node("INSTRS",Form.INSTRS,Type.VOID) ;
    foralli.addChild(cond) ;
    forall.replaceChild(foralli,instrs) ;
    forall.replaceChild(baseset,filter) ;
    cond.addChild(test) ;
    cond.addChild(instrs) ;
    
    // Nested filters peel one layer per call. forall(i in (j in (k in A for p) for q)) first
    // becomes forall(i in (k in A for p)) if q. It then becomes forall(i in A) if p, if q, so the
    // innermost test ends up outermost.
    if (baseset.getSubform() == SubForm.FILTER) modify(forall) ;
  }
  
  public void between(Node n)
  {
  }

  public void after(Node n)
  {
  }
  
}
