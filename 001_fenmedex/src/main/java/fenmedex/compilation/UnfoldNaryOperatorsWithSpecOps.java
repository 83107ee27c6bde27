package fenmedex.compilation;

import fenmedex.Actor;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.VisitException;
import fenmedex.compiler.CompilationToIdx;
import fenmedex.pattern.PatternInstantiation;
import fenmedex.scopesAndVariables.FreeVariables;
import fenmedex.tools.Copier;
import fenmedex.tools.Helper;
import fenmedex.tools.Matcher;
import fenmedex.tools.Printer;

import java.util.Iterator;

/**
 * Rewrites an n-ary operator whose body is another n-ary operator over the outer range, filtered
 * by an equality test between the inner and outer index. Only outer operators of subform AND and SUM
 * are rewritten; the rest fall back to base.
 */
public class UnfoldNaryOperatorsWithSpecOps extends UnfoldNaryOperatorsBase implements Actor {

  private UnfoldNaryOperatorsBase base;

  public UnfoldNaryOperatorsWithSpecOps(){
    base = new UnfoldNaryOperatorsBase();
  }

  public UnfoldNaryOperatorsWithSpecOps(UnfoldNaryOperatorsBase base){
    this.base=base;
  }

  @Override protected void modify(Node n){ base.modify(n); }
  @Override protected void modifyFilter(Node n){ base.modifyFilter(n); }
  @Override protected void modifyFL(Node n){ base.modifyFL(n); }


  @Override
  protected void modifyAll(Node n){

    boolean found=false;

    Node   assign = n.getParent();
    Node   var    = assign.getChild(0);
    Node   i1     = n.getChild(0);
    Node   rng1   = n.getChild(1);
    Node   op     = n.getChild(2);

    int type = n.getType();

    if (op.getForm() == Form.NARYOP) {
      Node i2 = op.getChild(0);
      Node rng2 = op.getChild(1);
      Node action = op.getChild(2);

      if (FreeVariables.isIndependantOf(action, i2.getText())) System.err.println("Warning: Strange loop where the body does not depend on the index of the loop: "+CompilationToIdx.toIdx(op));

      if (FreeVariables.isIndependantOf(action, i1.getText())){

        if (rng2.getSubform() == SubForm.FILTER) {

          Node i3 = rng2.getChild(0);
          Node rng3 = rng2.getChild(1);
          Node cond = rng2.getChild(2);

          // The filtered range must be semantically the same as the outer range for the rewrite to
          // keep the meaning.
          if (Matcher.matchSem(rng1, rng3)) {

            Node c1 = cond.getChild(0);
            Node c2 = cond.getChild(1);

            // only an equality between the outer and inner index is handled here
            if (cond.getSubform() == SubForm.NEQ) {
              if (Matcher.match(c1, i1) && Matcher.match(c2, i3))
                found=true;
              else if (Matcher.match(c1, i3) && Matcher.match(c2, i1))
                found=true;
            } 

            if(found){

              Node parent=assign.getParent();

              switch(op.getSubform()){

                // These operators go to base here; found stays true, so base is not called a
                // second time at the end.
                case SubForm.UNION: case SubForm.INTER: case SubForm.OR: case SubForm.MIN: case SubForm.MAX: case SubForm.TIMES:
                System.out.println("Optimization not yet done for "+Helper.getSubFormName(op.getSubform())+". Fallback to the default");
                base.modifyAll(n);
                break;

                // The target takes type INT and receives a single sum over rng3. Every indexed use
                // is then rewritten to compare the use with b2i(not B) at that index.
                case SubForm.AND: {
		  var.getInstruction().setType(Type.INT);
                  PatternInstantiation nop = NodeFactory.getFactory().createPattern("(sum (?i) (?r) (b2i (not (?B))))");
                  nop.addMatch("?i",i2);
                  nop.addMatch("?r",rng3);
                  nop.addMatch("?B",action);
		  assign.replaceChild(nop.instantiate(),1);
		  // Every use of the target must be an indexing node (subform ARRAYACCESS); any other use throws
		  // VisitException.
		  for(Node use : assign.getInstruction().getScope().getUses(var.getText())){
		    use.getInstruction().setType(Type.INT);
		    Node par = use.getParent();
		    switch(par.getSubform()){
		    case SubForm.ARRAYACCESS:{
		      Node idx = par.getChild(1);
                  PatternInstantiation naction = NodeFactory.getFactory().createPattern("(== (?u) (b2i (not (?B))))");
                  naction.addMatch("?u",use);
                  naction.addMatch("?B",Copier.copyreplace(action, i2, idx));
		      Copier.copyInto(naction.instantiate(),par);
		    } break;
		    default: throw new VisitException(par);
		    }
		  }
                } break;

                // The array becomes one scalar of type type-ARRAY holding the inner operator over
                // all of rng3. Each indexed use var[idx] becomes var - body(idx). Example with +:
                // body values 4, 5, 6 give 15, and the use at the second index becomes 15 - 5 =
                // 10.
                case SubForm.SUM: {
                  assign.replaceChild(op,1);
		  op.replaceChild(rng3,1);
		  var.getInstruction().setType(type-Type.ARRAY);

                  for(Node use : assign.getInstruction().getScope().getUses(var.getText())){
                    Node par = use.getParent();
		  
                    switch(par.getSubform()){
                      case SubForm.ARRAYACCESS:{
			      Node idx = par.getChild(1);
                        use.getInstruction().setType(type-Type.ARRAY);
                        // par is turned into a subtraction in place; its first child stays the use
                        // of var.
                        par.getInstruction().setSubform(SubForm.INTMINUS);
                        par.getInstruction().setText("-");
			par.replaceChild(Copier.copyreplace(action, i2, idx),1);
		      }break;
                      default: throw new VisitException(par);
		    }// switch par
		  }//for var-use

		} break;

                default: throw new VisitException(op);
              }// switch op 


            }

          } else {
            System.out.println("Some room for improvement with the following nary op :");
            System.out.println(FreeVariables.getFreeIndices(action));
            System.out.println(Printer.toString(n));
          }
        } else {
            System.out.println("Other room for improvement with the following nary op :");
            System.out.println(FreeVariables.getFreeIndices(action));
            System.out.println(Printer.toString(n));
        }
      } else {
          System.out.println("Room for improvement with the following nary op :");
          System.out.println(FreeVariables.getFreeIndices(action));
          System.out.println(Printer.toString(n));
      }
  
    }

    // When no pattern matched, base performs the default unfolding of n.
    if(!found) base.modifyAll(n);
  }

}
