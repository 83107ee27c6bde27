package fenmedex.compilation;

import fenmedex.Actor;
import fenmedex.ContainerNode;
import fenmedex.Instruction;
import fenmedex.Node;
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
    // Only type-4 nodes of form 22, 25 or 24 are taken, outside form 23, not subform 32, and not
    // directly under form 3. A node under a type-4 parent is skipped, so only the outermost node
    // of a nested boolean expression is hoisted.
    if (instr.getType() == 4)
      if ((instr.getForm() == 22 || instr.getForm() == 25 || instr.getForm() == 24)
          && n.getParent().getForm() != 3
          && n.getAncestorByForm(23) == null
          && instr.getSubform() != 32
          && n.getParent().getType() != 4)
            nodes.add(n) ;
  }
  
  
  public void after(Node n)
  {

  }
  
  public void modify(Node n) {
    Instruction instr = n.getInstruction() ;
    Node instrs = n.getAncestorByForm(2) ;
    Node assign = new Node("=", 3,51,0) ;
    String id = "boolvar"+_i++ ;
    Node decl = new Node(id, 21,instr.getType()) ;
    Node usage = new Node(id, 21,instr.getType()) ;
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
      case 15 :
        // binary and: the variable starts false and is set to true inside two nested ifs
        if (instr.getForm() == 24)
        {
          // Only a two-operand and is handled; any other count throws.
          if (n.getChildren().size() != 2) throw new RuntimeException ("Need to implement for more than two children in a and") ;
          assign.addChild(new Node("false", 20,19,4)) ;
          Node if1 = new Node("if", 4, 0) ;
          Node if2 = new Node("if", 4, 0) ;
          Node ist1 = new Node("INSTRS", 2, 0) ;
          Node ist2 = new Node("INSTRS", 2, 0) ;
          Node c1 = n.getChild(0) ;
          Node c2 = n.getChild(1) ;
          Node asst = new Node("=",3,52,0) ;
          // The declaration, the use and this assignment target are separate nodes, because a node
          // has a single parent.
          Node v = new Node(id,21,instr.getType()) ;
          Node t = new Node("true",20,18,4) ;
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
      // Subform 15 with a form other than 24 falls through here and stores the expression itself.
      default : assign.addChild(n) ;
    }
    while (bef.getParent().getForm() != 2) bef = bef.getParent() ;
    instrs.addChildBefore(cont, bef) ;     
    instrs.normalizeChildren() ;
  }


  public void between(Node n)
  {
  }
  
}
