package fenmedex.compilation;

import fenmedex.Actor;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.Visitor;
import fenmedex.tools.Copier;

import java.util.ArrayList;
import java.util.List;

public class NaryOpOutOfFirstLast implements Actor {
  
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
    if (instr.getForm() != 23) return ;
    Node fl = n.getAncestorByForm(23) ;
      
    // Matches a form-23 node whose nearest form-23 ancestor has subform 54 or 55 and is the direct
    // right side of an assignment.
    if (fl != null && (fl.getSubform() == 54 || fl.getSubform() == 55) && fl.getParent().getForm() == 3)
        nodes.add(n) ;
  }
  
  // moves the n-ary operation out into an "all" assignment placed before the enclosing assignment
  public void modify(Node n)
  {
    // The operation is stored once per index value in a naryvar of type + 100 (type 1 gives 101).
    // It is read back in place as naryvarK[index].
    Node parent = n.getParent() ;
    Node fl = n.getAncestorByForm(23) ;
    Node assign = fl.getParent() ;
    Node outside = assign.getParent() ;
    int type = n.getType() ;
    String id = "naryvar"+LocalVariablesIntroductionOfNary._i++ ;
    Node var = new Node(id, 21,type + 100) ;
    Node use = new Node("[]",25,32,type) ;
    // Copies are used because var itself becomes the left side of the new assignment.
    use.addChild(Copier.copy(var)) ;
    use.addChild(Copier.copy(fl.getChild(0))) ;
    parent.replaceChild(use,n) ;
    Node allassign = new Node("=",3,51,0) ;
    allassign.addChild(var) ;
    Node all = new Node("all",23,16,type + 100) ;
    all.addChild(Copier.copy(fl.getChild(0))) ;
    all.addChild(Copier.copy(fl.getChild(1))) ;
    all.addChild(n) ;
    allassign.addChild(all) ;
    // all(index, range, n) is assigned just before the enclosing assignment, so it is computed
    // before it is read.
    outside.addChildBefore(allassign, assign) ;
    
  }
  
  
  public void between(Node n)
  {
  }

  public void after(Node n)
  {
  }
}
