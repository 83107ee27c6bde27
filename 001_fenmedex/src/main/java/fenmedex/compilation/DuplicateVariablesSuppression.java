package fenmedex.compilation;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.scopesAndVariables.Scope;
import fenmedex.tools.Matcher;

import java.util.Set;

/**
 * Drops a single assignment (subform ASSIGNdecl) whose right side matches an earlier single assignment in
 * the same block or a nested block. Uses of the dropped variable are redirected to the earlier
 * one. Every visit method returns true if the tree changed.
 */
public class DuplicateVariablesSuppression {

  private boolean keepSets ;
  
  public DuplicateVariablesSuppression()
  {
    this(false) ;
  }
  
  public DuplicateVariablesSuppression(boolean keepSets)
  {
    this.keepSets = keepSets ;
  }
  
  public boolean apply(Node n)
  {
    return visit0(n) ;
  }

  public boolean visit0(Node n)
  {
    boolean mod = false ;
    switch (n.getForm())
    {
      // Forms CONTAINER, CSTRS and CSTR are only walked through. Forms CHECKER and PROPAG hand their child 0 to
      // visitInstrs.
      case Form.CONTAINER :
      case Form.CSTRS :
      case Form.CSTR :
        for (Node n2 : n.getChildren())
        {
          mod |= visit0(n2) ;
        }
        break ;
      case Form.CHECKER :
      case Form.PROPAG :
        mod = visitInstrs(n.getChild(0)) ;
        break ;
      default :
        break ;
    }
    return mod ;
  }
   
  // for each single assignment, looks for later assignments of the same value
  public boolean visitInstrs(Node instrs)
  {
    boolean mod = false ;
    // The size is read on every pass because findDuplicates may remove later children of this
    // block.
    for (int n = 0  ; n < instrs.getChildren().size() ; n++)
    {
      Node instr = instrs.getChild(n) ;
      if (instr.getSubform() == SubForm.ASSIGNdecl)
      {
        if (!isReassigned(instr.getChild(0)))
        {
          // Variables of type ARRAY or more and of type INTVAR are never treated as duplicates. Type SET is
          // skipped only when keepSets is true.
          if (instr.getChild(0).getType() >= Type.ARRAY) continue ;
          if (instr.getChild(0).getType() == Type.INTVAR) continue ;
          if (keepSets && instr.getChild(0).getType() == Type.SET) continue ;
          mod |= findDuplicates(instrs,n,instr) ;  
        }
      }
      else
        if (instr.getForm() == Form.COND)
        {
          mod |= visitInstrs(instr.getChild(1)) ;
        }
      else
        if (instr.getForm() == Form.FORALL)
        {
          mod |= visitInstrs(instr.getChild(2)) ;
        }
       else 
       if (instr.getForm() == Form.METHOD)
       {
         mod |= visitInstrs(instr.getChild(0)) ;
       }
    }
    return mod ;
  }

  private boolean findDuplicates(Node instrs , int n, Node instr)
  {
    boolean mod = false ;
    for (int n2 = n + 1 ; n2 < instrs.getChildren().size() ; n2++) 
    {
      Node instr2 = instrs.getChild(n2) ;
      if (instr2.getSubform() == SubForm.ASSIGNdecl)
      {
        if (Matcher.matchWithVars(instr.getChild(1),instr2.getChild(1)))
        {
          if (!isReassigned(instr2.getChild(0)))
          {
            if (replaceAllOccurences(instr.getChild(0),instr2.getChild(0), instr2.getParent()))
            {
              instrs.removeChild(n2) ;
              mod = true ;
              // Removal shifts later children left by one. Without this decrement the next
              // instruction would be skipped.
              n2-- ;
            }
          }
        }
      }
      else
        if (instr2.getForm() == Form.COND)
        {
          // A start of -1 makes the scan of the nested block begin at its index 0.
          mod |= findDuplicates(instr2.getChild(1),-1,instr) ;
        }
      else
        if (instr2.getForm() == Form.FORALL)
        {
          mod |= findDuplicates(instr2.getChild(2),-1,instr) ;
        }
       else 
       if (instr2.getForm() == Form.METHOD)
       {
         mod |= findDuplicates(instr2.getChild(0),-1,instr) ;
       }
    }
    return mod ;
  }
  
  
  // a var is reassigned if it appears in a scope as a left node of an assignment
  private boolean isReassigned(Node var)
  {
    // A variable counts as reassigned if one of its uses is the left child of an ASSIGNupdate
    // assignment, or the first child of an ARRAYACCESS node on the left of one, or the left child of
    // an INSTR node. No recorded uses means false.
    Scope sc = var.getScope() ;
    Set<Node> uses = sc.getUses(var.getText()) ;
    if (uses != null)
      for (Node n : uses)
      {
        if (n.getParent().getSubform() == SubForm.ASSIGNupdate && n.getParent().getChild(0) == n) return true ;
        if (n.getParent().getSubform() == SubForm.ARRAYACCESS && n.getParent().getParent().getSubform() == SubForm.ASSIGNupdate && n.getParent().getParent().getChild(0).getChild(0) == n) return true ;
        if (n.getParent().getForm() == Form.INSTR && n.getParent().getChild(0) == n) return true ;
      }
    else return false ;
    return false ;
  }
  
  public boolean replaceAllOccurences(Node repl, Node orig, Node where)
  {
    if (where.getForm() == Form.ID)
    {
      Node i = where.resolveID() ;
      if (i == orig)
      {
        // The rewrite happens only when the kept name resolves to the kept declaration at this
        // occurrence. Otherwise it would bind to a different variable, so the method reports
        // failure.
        if (where.getInstruction().getScope().resolve(repl.getText()) == repl)
        {
          where.getInstruction().setText(repl.getText()) ;
        }
        else
        {
          return false ;
        }
      }
    }
    else
    {
      boolean ok = true ;
      for (Node n2 : where.getChildren())
      {
        // After the first failure the remaining children are not visited.
        ok = ok && replaceAllOccurences(repl, orig, n2) ;
      }
      return ok ;
    }
    return true ;
  }
  
}
