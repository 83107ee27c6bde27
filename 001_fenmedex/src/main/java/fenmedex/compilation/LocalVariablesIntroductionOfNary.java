/*
 * Hoists each outermost n-ary operation (form NARYOP) out of its expression. It becomes a fresh
 * declared variable naryvarK, placed just before the statement that contains it, and a reference
 * to that variable is left in its place. apply collects candidates through the visitor's before
 * hook, then rewrites them. The counter _i is public and static, and NaryOpOutOfFirstLast also
 * increments it, so both passes draw names from one sequence.
 */
package fenmedex.compilation;

import fenmedex.Actor;
import fenmedex.Form;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.Visitor;

import java.util.ArrayList;
import java.util.List;

public class LocalVariablesIntroductionOfNary implements Actor {

  /**
   * Shared with NaryOpOutOfFirstLast. It is never reset, so numbering continues across calls.
   */
  public static int _i = 0 ;
  
  private List<Node> nodes ;
  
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

  public void after(Node n)
  {
  }
  
  public void before(Node n)
  {
    Instruction instr = n.getInstruction() ;
   
    // Takes only the outermost NARYOP node, not directly under form ASSIGN or FORALL, and not inside an ite
    // of nonzero type.
    if (instr.getForm() == Form.NARYOP)
      if (n.getParent().getForm() != Form.ASSIGN && n.getParent().getForm() != Form.FORALL && n.getAncestorByForm(Form.NARYOP) == null)
      {
        // Operations under an ite of non-VOID type are left in place. Those under a VOID ite, or
        // under no ite, are hoisted.
        Node ite = n.getAncestorBySubform(SubForm.ITE) ;
        if (ite == null || ite.getType() == Type.VOID)
          nodes.add(n) ;
      }
  }
  
  
  
  public void modify(Node n) {
    Instruction instr = n.getInstruction() ;
    Node instrs = n.getAncestorByForm(Form.INSTRS) ;
    Node assign = new Node("=", Form.ASSIGN,SubForm.ASSIGNdecl,Type.VOID) ;
    String id = "naryvar"+_i++ ;
    Node decl = new Node(id, Form.ID,instr.getType()) ;
    Node usage = new Node(id, Form.ID,instr.getType()) ;
    Node bef = n.getParent() ;
    // The usage takes n's place before n is attached to the new assignment, so bef stays in the
    // tree for the climb that follows.
    n.getParent().replaceChild(usage, n) ;
    assign.addChild(decl) ;
    assign.addChild(n) ;
    while (bef.getParent().getForm() != Form.INSTRS) bef = bef.getParent() ;
    // bef has climbed to the direct child of an INSTRS, meaning the enclosing statement. For
    // example, in y = 1 + sum(...), bef rises from the BINOP to the assignment. naryvar0 =
    // sum(...) is inserted before y = 1 + naryvar0.
    instrs.addChildBefore(assign, bef) ;    
  }


  public void between(Node n)
  {
  }
  
}
