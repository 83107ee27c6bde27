package fenmedex.compilation;

import fenmedex.Actor;
import fenmedex.Form;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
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
    if (instr.getForm() != Form.NARYOP) return ;
    Node fl = n.getAncestorByForm(Form.NARYOP) ;
      
    // Matches a NARYOP node whose nearest NARYOP ancestor has subform FIRST or LAST and is the direct
    // right side of an assignment.
    if (fl != null && (fl.getSubform() == SubForm.FIRST || fl.getSubform() == SubForm.LAST) && fl.getParent().getForm() == Form.ASSIGN)
        nodes.add(n) ;
  }
  
  // moves the n-ary operation out into an "all" assignment placed before the enclosing assignment
  public void modify(Node n)
  {
    // The operation is stored once per index value in a naryvar of type + ARRAY (type INT gives INTARRAY).
    // It is read back in place as naryvarK[index].
    Node parent = n.getParent() ;
    Node fl = n.getAncestorByForm(Form.NARYOP) ;
    Node assign = fl.getParent() ;
    Node outside = assign.getParent() ;
    int type = n.getType() ;
    String id = "naryvar"+LocalVariablesIntroductionOfNary._i++ ;
    Node var = new Node(id, Form.ID,type + Type.ARRAY) ;
    Node use = new Node("[]",Form.BINOP,SubForm.ARRAYACCESS,type) ;
    // Copies are used because var itself becomes the left side of the new assignment.
    use.addChild(Copier.copy(var)) ;
    use.addChild(Copier.copy(fl.getChild(0))) ;
    parent.replaceChild(use,n) ;
    Node allassign = new Node("=",Form.ASSIGN,SubForm.ASSIGNdecl,Type.VOID) ;
    allassign.addChild(var) ;
    Node all = new Node("all",Form.NARYOP,SubForm.ALL,type + Type.ARRAY) ;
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
