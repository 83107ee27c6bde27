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

    // Forms BINOP, TERNARYOP, UNOP and EXTOP are taken except subform ARRAYACCESS. Subforms RANGE and LBUB are taken only when
    // the parent is not form FORALL or subform FRESHVAR or ARRAYDECL. Nothing is taken when the parent is form ASSIGN.
    if ((instr.getForm() == Form.BINOP || instr.getForm() == Form.TERNARYOP || instr.getForm() == Form.UNOP || instr.getForm() == Form.EXTOP) && instr.getSubform() != SubForm.ARRAYACCESS && (instr.getSubform() != SubForm.RANGE && instr.getSubform() != SubForm.LBUB || n.getParent().getForm() != Form.FORALL && n.getParent().getSubform() != SubForm.FRESHVAR && n.getParent().getSubform() != SubForm.ARRAYDECL) && n.getParent().getForm() != Form.ASSIGN)
      {
        // Skips type VOID, subform DOM under an INSET parent, anything inside an ite of nonzero
        // type, and anything inside form NARYOP.
        if (n.getType() == Type.VOID) return ;
          if (instr.getSubform() == SubForm.DOM && n.getParent().getSubform() == SubForm.INSET) return ;
          Node ite = n.getAncestorBySubform(SubForm.ITE) ;
          if (ite != null && ite.getType() != Type.VOID) return ;
          if (n.getAncestorByForm(Form.NARYOP) == null)
            nodes.add(n) ;
      }
   // Form VAL with subform EMPTYSET is hoisted unless it is already the direct child of an assignment.
   if (instr.getForm() == Form.VAL && instr.getSubform() == SubForm.EMPTYSET) 
     if (n.getParent().getForm() != Form.ASSIGN)
       nodes.add(n) ;
  }
  
  public void modify(Node n) {
    Instruction instr = n.getInstruction() ;
    Node instrs = n.getAncestorByForm(Form.INSTRS) ;
    Node assign = new Node("=", Form.ASSIGN,SubForm.ASSIGNdecl,Type.VOID) ;
    String id = "localvar"+_i++ ;
    Node decl = new Node(id, Form.ID,instr.getType()) ;
    Node usage = new Node(id, Form.ID,instr.getType()) ;
    // The parent is captured before n is detached. The climb below stops at the statement held
    // directly by the INSTRS block.
    Node bef = n.getParent() ;
    n.getParent().replaceChild(usage, n) ;
    assign.addChild(decl) ;
    assign.addChild(n) ;
    while (bef.getParent().getForm() != Form.INSTRS) bef = bef.getParent() ;
    instrs.addChildBefore(assign, bef) ;
  }


  public void between(Node n)
  {
  }
  
}
