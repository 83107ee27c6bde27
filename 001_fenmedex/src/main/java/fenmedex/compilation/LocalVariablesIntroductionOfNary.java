package fenmedex.compilation;

import fenmedex.Actor;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.Visitor;

import java.util.ArrayList;
import java.util.List;

public class LocalVariablesIntroductionOfNary implements Actor {

  /**
   * This counter is public and shared with NaryOpOutOfFirstLast, so naryvar names do not collide
   * between the two passes.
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
   
    // Takes only the outermost form-23 node, not directly under form 3 or 5, and not inside an ite
    // of nonzero type.
    if (instr.getForm() == 23)
      if (n.getParent().getForm() != 3 && n.getParent().getForm() != 5 && n.getAncestorByForm(23) == null)
      {
        Node ite = n.getAncestorBySubform(64) ;
        if (ite == null || ite.getType() == 0)
          nodes.add(n) ;
      }
  }
  
  
  
  public void modify(Node n) {
    Instruction instr = n.getInstruction() ;
    Node instrs = n.getAncestorByForm(2) ;
    Node assign = new Node("=", 3,51,0) ;
    String id = "naryvar"+_i++ ;
    Node decl = new Node(id, 21,instr.getType()) ;
    Node usage = new Node(id, 21,instr.getType()) ;
    Node bef = n.getParent() ;
    n.getParent().replaceChild(usage, n) ;
    assign.addChild(decl) ;
    assign.addChild(n) ;
    while (bef.getParent().getForm() != 2) bef = bef.getParent() ;
    // The node is replaced by a fresh variable. Its assignment goes just before the statement of
    // the nearest INSTRS block that contains it.
    instrs.addChildBefore(assign, bef) ;    
  }


  public void between(Node n)
  {
  }
  
}
