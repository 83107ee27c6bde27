/*
 * Builds an INSTRS block holding one registration per event: an identifier becomes a single VARREG
 * node, and an array access becomes a forall over the array's range that registers each element.
 * apply creates one instance and calls visit for each event in the set's iteration order, passing
 * the event's int code as the VARREG node's third constructor argument. Any other form throws.
 */
package fenmedex.compilation;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.compilation.events.Event;
import fenmedex.tools.Copier;
import fenmedex.tools.Helper;

import java.util.Set;

public class EventsToVarRegister {

  private EventsToVarRegister()
  {
    
  }
  
  public static Node apply(Set<Event> evs)
  {
    Node n = new Node("INSTRS",Form.INSTRS,Type.VOID) ;
    EventsToVarRegister etvr = new EventsToVarRegister();
    for (Event ev : evs)
    {
      n.addChild(etvr.visit(ev.getVar(),ev.getEv())) ;
    }
    return n ;
  }
  
  private Node visit(Node var, int ev)
  {
    switch (var.getForm())
    {
      case Form.ID :
        Node reg = new Node("reg", Form.VARREG,ev) ;
        reg.addChild(Copier.copy(var)) ;
        return reg ;
      // Form BINOP with subform ARRAYACCESS becomes forall(_i_ in range of the base) reg(base[_i_]). Any other
      // subform falls out of the switch to the exception.
      case Form.BINOP :
        if (var.getSubform() == SubForm.ARRAYACCESS)
        {
          Node forall = new Node("forall",Form.FORALL,Type.VOID) ;
          forall.addChild(new Node("_i_",Form.ID,Type.INT)) ;
          Node rng = new Node("rng",Form.UNOP,SubForm.RANGE,Type.SET) ;
          // The access's own index (child 1) is not used, so the whole array is registered. For
          // example, reg(a[3]) becomes forall(_i_ in rng(a)) reg(a[_i_]).
          rng.addChild(Copier.copy(var.getChild(0))) ;
          forall.addChild(rng);
          Node regi = new Node("reg", Form.VARREG,ev) ;
          Node aa = new Node("[]",Form.BINOP,SubForm.ARRAYACCESS,Type.INTVAR) ;
          // The base is copied a second time because it appears both under the range and under the
          // new access.
          aa.addChild(Copier.copy(var.getChild(0))) ;
          aa.addChild(new Node("_i_",Form.ID,Type.INT)) ;
          regi.addChild(aa) ;
          forall.addChild(regi) ;
          return forall ;
        }
    }
    throw new RuntimeException("Case not considered : "+Helper.getFormName(var.getForm())) ;
  }
  
}
