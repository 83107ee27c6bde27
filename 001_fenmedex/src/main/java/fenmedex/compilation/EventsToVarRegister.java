package fenmedex.compilation;

import fenmedex.Node;
import fenmedex.compilation.events.Event;
import fenmedex.tools.Copier;
import fenmedex.tools.Helper;

import java.util.Set;

/**
 * Turns a set of events into one INSTRS node with one entry per event, in the set's iteration
 * order.
 */
public class EventsToVarRegister {

  private EventsToVarRegister()
  {
    
  }
  
  public static Node apply(Set<Event> evs)
  {
    Node n = new Node("INSTRS",2,0) ;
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
      case 21 :
        Node reg = new Node("reg", 56,ev) ;
        reg.addChild(Copier.copy(var)) ;
        return reg ;
      // Form 25 with subform 32 becomes forall(_i_ in range of the base) reg(base[_i_]). Any other
      // subform falls out of the switch to the exception.
      case 25 :
        if (var.getSubform() == 32)
        {
          Node forall = new Node("forall",5,0) ;
          forall.addChild(new Node("_i_",21,1)) ;
          Node rng = new Node("rng",22,22,3) ;
          rng.addChild(Copier.copy(var.getChild(0))) ;
          forall.addChild(rng);
          Node regi = new Node("reg", 56,ev) ;
          Node aa = new Node("[]",25,32,2) ;
          aa.addChild(Copier.copy(var.getChild(0))) ;
          aa.addChild(new Node("_i_",21,1)) ;
          regi.addChild(aa) ;
          forall.addChild(regi) ;
          return forall ;
        }
    }
    throw new RuntimeException("Case not considered : "+Helper.getFormName(var.getForm())) ;
  }
  
}
