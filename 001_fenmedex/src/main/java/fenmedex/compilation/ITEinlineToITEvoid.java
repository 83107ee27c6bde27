/*
 * Rewrites an assignment whose right side is an inline if (subform ITE) into a void ite statement
 * that assigns the variable in each branch. apply collects such assignments in before during a
 * visitor pass, then runs modify on each one. modify inserts the ite after the original assignment
 * and replaces the original right side with a neutral constant of the same type.
 */
package fenmedex.compilation;

import fenmedex.Actor;
import fenmedex.Form;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.VisitException;
import fenmedex.Visitor;
import fenmedex.pattern.PatternInstantiation;

import java.util.ArrayList;
import java.util.List;

public class ITEinlineToITEvoid implements Actor {

private List<Node> nodes ;
  
  /*
   * inline-if instructions are always binary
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
    // Only assignments of subform ASSIGNdecl or ASSIGNupdate whose right side has subform ITE are accepted. Any other
    // assignment with that right side throws.
    if (instr.getForm() == Form.ASSIGN && n.getChild(1).getSubform() == SubForm.ITE)
    {
      if (instr.getSubform() == SubForm.ASSIGNdecl)
        nodes.add(n) ;    
      else
        if (instr.getSubform() == SubForm.ASSIGNupdate)
          nodes.add(n) ;
        else
          throw new VisitException(n) ;
    }
  }

   public void between(Node n) 
   {
  }

  public void after(Node n)
  {
  }

  private void modify(Node n) {
    // ?C, ?T and ?F take children 0, 1 and 2 of the inline if. The same left node ?v is the target
    // in both branches.
    PatternInstantiation pi = NodeFactory.getFactory().createPattern("(ite:void (?C) (INSTRS (=: (?v) (?T))) (INSTRS (=: (?v) (?F))))") ;
    pi.addMatch("?C",n.getChild(1).getChild(0)) ;
    pi.addMatch("?T",n.getChild(1).getChild(1)) ;
    pi.addMatch("?F",n.getChild(1).getChild(2)) ;
    pi.addMatch("?v",n.getChild(0)) ;
    // Placing the ite after n keeps the original assignment, now holding only a neutral value,
    // ahead of the branch assignments.
    n.getParent().addChildAfter(pi.instantiate(), n) ;

    // Neutral values are 0 for INT, false for BOOL and emptyset for SET. For example, x = ite(c,
    // 3, 4) of type INT becomes x = 0, followed by an ite that assigns 3 or 4 to x.
    Node neutral = null ;
    if (n.getChild(1).getType() == Type.INT) neutral = NodeFactory.getFactory().create("0") ;
    if (n.getChild(1).getType() == Type.BOOL) neutral = NodeFactory.getFactory().create("false") ;
    if (n.getChild(1).getType() == Type.SET) neutral = NodeFactory.getFactory().create("emptyset") ;
    
    n.replaceChild(neutral,1) ;
  }

  
}
