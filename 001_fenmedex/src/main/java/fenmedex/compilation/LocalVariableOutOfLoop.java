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
import java.util.Set;

public class LocalVariableOutOfLoop implements Actor {

  private List<Node> nodes ;
  
  /**
   * forall(i in 1,2,3)
   *   u = 2
   * =>
   * u = all(i in 1,2,3 for 2)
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
    // Matches an assignment whose grandparent is a forall (form FORALL). Its left side must not be
    // subform ARRAYACCESS, its type must be below ARRAY, and its right side must be form NARYOP.
    if (instr.getForm() == Form.ASSIGN && n.getParent().getParent().getForm() == Form.FORALL && n.getChild(0).getSubform() != SubForm.ARRAYACCESS && n.getChild(0).getType() < Type.ARRAY && n.getChild(1).getForm() == Form.NARYOP) 
      {
          nodes.add(n) ;
      }
  }

  public void modify(Node n) {
    Node body = n.getParent() ;
    Node forall = body.getParent() ;
    Node outside = forall.getParent() ; 
    Node var = n.getChild(0) ;
    Node def = n.getChild(1) ;
    int type = var.getType() ;
    // The variable and each of its uses get ARRAY added to their type, so type INT becomes INTARRAY. Each
    // use is then wrapped as use[index], with a copy of the forall's index.
    var.getInstruction().setType(type + Type.ARRAY) ;
    Set<Node> s = n.getScope().getUses(var.text()) ;
    for (Node use : s)
    {
      Node nuse = new Node("[]",Form.BINOP,SubForm.ARRAYACCESS,type) ;
      use.getInstruction().setType(type + Type.ARRAY) ;
      Node par = use.getParent() ;
      par.replaceChild(nuse,use) ;
      nuse.addChild(use) ;
      nuse.addChild(Copier.copy(forall.getChild(0))) ;
    }
    // The definition becomes all(index, range, def), keeping def's annotations. The whole
    // assignment then moves before the forall in the enclosing block.
    Node all = new Node("all",Form.NARYOP,SubForm.ALL,type + Type.ARRAY) ;
    all.addChild(Copier.copy(forall.getChild(0))) ;
    all.addChild(Copier.copy(forall.getChild(1))) ;
    all.addChild(def) ;
    all.getInstruction().addAnnotations(def.getInstruction().getAnnotations());
    n.addChild(all) ;
    outside.addChildBefore(n,forall) ;
  }
  
  public void between(Node n)
  {
  }

  public void after(Node n)
  {
  }
  
}
