package fenmedex.compilation;

import fenmedex.Actor;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.Visitor;

import java.util.ArrayList;
import java.util.List;

/**
 * This modifier adds fresh variables to store the values of a left predecessor.
 * As a matter of clarity, it introduces new instructions to manipulate variables for return values of functions
 * This is why CALL instructions not corresponding to a left value are introduced.
 *
 */
public class LocalVariablesIntroduction implements Actor {

  /**
   * The counter is static, so localvar names stay unique across instances and repeated runs.
   */
  private static int _i = 0 ;
  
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

  public void before(Node n)
  {
  }
  
  // collects the subexpressions and calls whose values get stored in fresh local variables
  public void after(Node n)
  {
    
    // Runs after the children are visited. Inner subexpressions are therefore hoisted first, and
    // their assignments end up before those of the outer expressions that use them.
    Instruction instr = n.getInstruction() ;

    // Forms 25, 26, 22 and 24 are taken except subform 32. Subforms 22 and 23 are taken only when
    // the parent is not form 5 or subform 56 or 53. Nothing is taken when the parent is form 3.
    if ((instr.getForm() == 25 || instr.getForm() == 26 || instr.getForm() == 22 || instr.getForm() == 24) && instr.getSubform() != 32 && (instr.getSubform() != 22 && instr.getSubform() != 23 || n.getParent().getForm() != 5 && n.getParent().getSubform() != 56 && n.getParent().getSubform() != 53) && n.getParent().getForm() != 3)
      {
        // Skips type 0, subform 27 under a subform-40 parent, anything inside an ite of nonzero
        // type, and anything inside form 23.
        if (n.getType() == 0) return ;
          if (instr.getSubform() == 27 && n.getParent().getSubform() == 40) return ;
          Node ite = n.getAncestorBySubform(64) ;
          if (ite != null && ite.getType() != 0) return ;
          if (n.getAncestorByForm(23) == null)
            nodes.add(n) ;
      }
   // Form 20 with subform 20 is hoisted unless it is already the direct child of an assignment.
   if (instr.getForm() == 20 && instr.getSubform() == 20) 
     if (n.getParent().getForm() != 3)
       nodes.add(n) ;
  }
  
  public void modify(Node n) {
    Instruction instr = n.getInstruction() ;
    Node instrs = n.getAncestorByForm(2) ;
    Node assign = new Node("=", 3,51,0) ;
    String id = "localvar"+_i++ ;
    Node decl = new Node(id, 21,instr.getType()) ;
    Node usage = new Node(id, 21,instr.getType()) ;
    // The parent is captured before n is detached. The climb below stops at the statement held
    // directly by the INSTRS block.
    Node bef = n.getParent() ;
    n.getParent().replaceChild(usage, n) ;
    assign.addChild(decl) ;
    assign.addChild(n) ;
    while (bef.getParent().getForm() != 2) bef = bef.getParent() ;
    instrs.addChildBefore(assign, bef) ;
  }


  public void between(Node n)
  {
  }
  
}
