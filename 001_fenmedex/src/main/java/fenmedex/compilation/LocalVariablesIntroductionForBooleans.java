package fenmedex.compilation;

import fenmedex.Actor;
import fenmedex.ContainerNode;
import fenmedex.Form;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.Visitor;

import java.util.ArrayList;
import java.util.List;

/**
 * This modifier adds fresh variables to store the values of a literal.
 * As a matter of clarity, it introduces new instructions to manipulate variables for return values of functions
 * This is why CALL instructions not corresponding to a left value are introduced.
 * Only for Booleans
 *
 */
public class LocalVariablesIntroductionForBooleans implements Actor {

  /**
   * Each hoisted expression gets a fresh boolvarN name.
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
    Instruction instr = n.getInstruction() ;
    // Only BOOL nodes of form UNOP, BINOP or EXTOP are taken, outside form NARYOP, not subform ARRAYACCESS, and not
    // directly under form ASSIGN. A node under a BOOL parent is skipped, so only the outermost node
    // of a nested boolean expression is hoisted.
    if (instr.getType() == Type.BOOL)
      if ((instr.getForm() == Form.UNOP || instr.getForm() == Form.BINOP || instr.getForm() == Form.EXTOP)
          && n.getParent().getForm() != Form.ASSIGN
          && n.getAncestorByForm(Form.NARYOP) == null
          && instr.getSubform() != SubForm.ARRAYACCESS
          && n.getParent().getType() != Type.BOOL)
            nodes.add(n) ;
  }
  
  
  public void after(Node n)
  {

  }
  
  public void modify(Node n) {
    Instruction instr = n.getInstruction() ;
    Node instrs = n.getAncestorByForm(Form.INSTRS) ;
    Node assign = new Node("=", Form.ASSIGN,SubForm.ASSIGNdecl,Type.VOID) ;
    String id = "boolvar"+_i++ ;
    Node decl = new Node(id, Form.ID,instr.getType()) ;
    Node usage = new Node(id, Form.ID,instr.getType()) ;
    Node bef = n.getParent() ;
    // The container holds the new assignment and any ifs that set it, so they are inserted
    // together before the statement.
    Node cont = new ContainerNode("") ;
    cont.addChild(assign) ;
    
    n.getParent().replaceChild(usage, n) ;
    assign.addChild(decl) ;

    switch(instr.getSubform())
    {
      // For example, b = c1 and c2 becomes boolvar0 = false; if c1 { if c2 { boolvar0 = true } }.
      // c2 is evaluated only when c1 holds.
      case SubForm.AND :
        // binary and: the variable starts false and is set to true inside two nested ifs
        if (instr.getForm() == Form.EXTOP)
        {
          // Only a two-operand and is handled; any other count throws.
          if (n.getChildren().size() != 2) throw new RuntimeException ("Need to implement for more than two children in a and") ;
          assign.addChild(new Node("false", Form.VAL,SubForm.FALSE,Type.BOOL)) ;
          Node if1 = new Node("if", Form.COND, Type.VOID) ;
          Node if2 = new Node("if", Form.COND, Type.VOID) ;
          Node ist1 = new Node("INSTRS", Form.INSTRS, Type.VOID) ;
          Node ist2 = new Node("INSTRS", Form.INSTRS, Type.VOID) ;
          Node c1 = n.getChild(0) ;
          Node c2 = n.getChild(1) ;
          Node asst = new Node("=",Form.ASSIGN,SubForm.ASSIGNupdate,Type.VOID) ;
          // The declaration, the use and this assignment target are separate nodes, because a node
          // has a single parent.
          Node v = new Node(id,Form.ID,instr.getType()) ;
          Node t = new Node("true",Form.VAL,SubForm.TRUE,Type.BOOL) ;
          asst.addChild(v) ;
          asst.addChild(t) ;
          ist2.addChild(asst) ;
          if2.addChild(c2) ;
          if2.addChild(ist2) ;
          ist1.addChild(if2) ;
          if1.addChild(c1) ;
          if1.addChild(ist1) ;
          cont.addChild(if1) ;
          break ;
        }
      // Subform AND with a form other than EXTOP falls through here and stores the expression itself.
      default : assign.addChild(n) ;
    }
    while (bef.getParent().getForm() != Form.INSTRS) bef = bef.getParent() ;
    instrs.addChildBefore(cont, bef) ;     
    instrs.normalizeChildren() ;
  }


  public void between(Node n)
  {
  }
  
}
