/*
 * Turns an n-ary operator whose body is another n-ary operator over the same range, filtered by an
 * order test between the two indices, into an array filled by one linear recurrence instead of
 * nested loops. modifyAll checks the shape of the expression and sorts the filter test into one of
 * four directions. It then replaces the right side of the enclosing assignment by an array
 * declaration. After that assignment it inserts an emptiness guard that sets the starting cell,
 * followed by a forall loop that fills the remaining cells. When the shape does not match, the
 * work goes to the wrapped base object, and the other modify hooks are forwarded to it unchanged.
 */
package fenmedex.compilation;

import fenmedex.AR.RangeFilterToLBUB;
import fenmedex.Actor;
import fenmedex.Form;
import fenmedex.NaryopBehavior;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.compiler.CompilationToIdx;
import fenmedex.scopesAndVariables.FreeVariables;
import fenmedex.tools.Copier;
import fenmedex.tools.Matcher;
import fenmedex.tools.Printer;

/**
 * Works as a decorator: it subclasses the base pass but forwards to a held instance, so a caller
 * can stack it over another base variant passed to the second constructor.
 */
public class UnfoldNaryOperatorsWithDP extends UnfoldNaryOperatorsBase implements Actor {

  /**
   * Receives every call this class does not rewrite itself, including the fallback at the end of
   * modifyAll.
   */
  private UnfoldNaryOperatorsBase base;

  /**
   * Wraps a plain base pass.
   */
  public UnfoldNaryOperatorsWithDP(){
    base = new UnfoldNaryOperatorsBase();
  }

  /**
   * Wraps the given pass, which may itself be a subclass, so rewrites can be chained.
   */
  public UnfoldNaryOperatorsWithDP(UnfoldNaryOperatorsBase base){
    this.base=base;
  }

  /**
   * These three hooks are forwarded, so only modifyAll behaves differently from the wrapped pass.
   */
  @Override protected void modify(Node n){ base.modify(n); }
  @Override protected void modifyFilter(Node n){ base.modifyFilter(n); }
  @Override protected void modifyFL(Node n){ base.modifyFL(n); }


  /**
   * Expects n to be the right-hand side of an assignment, with children index i1, range rng1 and
   * body op; the assignment target var receives the results.
   */
  @Override
  protected void modifyAll(Node n){

    // Set only once a recurrence direction is recognised; it decides both whether the tree is
    // rewritten and whether base runs at the end.
    boolean found=false;

    Node   assign = n.getParent();
    assert assign.getForm()==Form.ASSIGN;
    Node   var    = assign.getChild(0);
    Node   i1     = n.getChild(0);
    Node   rng1   = n.getChild(1);
    Node   op     = n.getChild(2);

    // The type of the whole operator is an array type; subtracting Type.ARRAY below gives the
    // element type of each cell.
    int type = n.getType();

    if (op.getForm() == Form.NARYOP) {
      Node i2 = op.getChild(0);
      Node rng2 = op.getChild(1);
      Node action = op.getChild(2);

      // A diagnostic only; the rewrite still goes ahead.
      if (FreeVariables.isIndependantOf(action, i2.getText())) System.err.println("Warning: Strange loop where the body does not depend on the index of the loop: "+CompilationToIdx.toIdx(op));

      // The inner body must not mention the outer index, otherwise each cell would need its own
      // computation and no recurrence would link neighbouring cells.
      if (FreeVariables.isIndependantOf(action, i1.getText())){

        // The inner range must be a filter of the form i3 in rng3 such that cond.
        if (rng2.getSubform() == SubForm.FILTER) {

          Node i3 = rng2.getChild(0);
          Node rng3 = rng2.getChild(1);
          Node cond = rng2.getChild(2);

          // Both loops must run over the same range, compared semantically, so that each cell of
          // the array can be built from its neighbour.
          if (Matcher.matchSem(rng1, rng3)) {

            // cas stays 0 when the condition compares anything other than the two indices, or uses
            // another operator, and then nothing is rewritten.
            int cas=0, INCREASING = 1, DECREASING = 2, INCREASING_EQ=3, DECREASING_EQ=4;

            Node c1 = cond.getChild(0);
            Node c2 = cond.getChild(1);

            // the comparison between the outer and inner index gives the direction of the recurrence
            if (cond.getSubform() == SubForm.LT) {
              if (Matcher.match(c1, i1) && Matcher.match(c2, i3))
                cas=DECREASING;
              else if (Matcher.match(c1, i3) && Matcher.match(c2, i1))
                cas=INCREASING;
            } else if (cond.getSubform() == SubForm.GT) {
              if (Matcher.match(c1, i1) && Matcher.match(c2, i3))
                cas=INCREASING;
              else if (Matcher.match(c1, i3) && Matcher.match(c2, i1))
                cas=DECREASING;
            }

            // With i1 <= i3 the inner operator covers i1 and all later indices, a suffix of the
            // range, so the cells are filled from the end; i3 <= i1 gives the prefix form.
            if (cond.getSubform() == SubForm.LEQ) {
              if (Matcher.match(c1, i1) && Matcher.match(c2, i3))
                cas=DECREASING_EQ;
              else if (Matcher.match(c1, i3) && Matcher.match(c2, i1))
                cas=INCREASING_EQ;
            } else if (cond.getSubform() == SubForm.GEQ) {
              if (Matcher.match(c1, i1) && Matcher.match(c2, i3))
                cas=INCREASING_EQ;
              else if (Matcher.match(c1, i3) && Matcher.match(c2, i1))
                cas=DECREASING_EQ;
            }

            if(cas==INCREASING) found = true; else
            if(cas==DECREASING) found = true; else
            if(cas==INCREASING_EQ) found = true; else
            if(cas==DECREASING_EQ) found = true;


          
            if (found) {
	     
              // the n-ary operator is replaced by an array of partial results
              {
                // The array node keeps n's type, while every cell access uses type-ARRAY. The array
                // also carries the annotations of the operator's neutral element for that cell
                // type.
                Node arraydecl = new Node("arraydecl",Form.UNOP,SubForm.ARRAYDECL,type);
                arraydecl.addChild(Copier.copy(rng1));
                arraydecl.getInstruction().addAnnotations(NaryopBehavior.getNeuter(op.getSubform(), type-Type.ARRAY).getInstruction().getAnnotations());
                assign.replaceChild(arraydecl,n);
              }
                // The new guard and loop are siblings placed right after the assignment in this
                // instruction list, so they run after the array is declared.
                Node instrs = assign.getParent();
	      
                // The initialisation sits inside a non-emptiness test of the range, because first
                // and last are read from it; the loop follows the test.
                Node forall = new Node("forall",Form.FORALL,Type.VOID);
                Node testempty = new Node("if",Form.COND,Type.VOID);
                Node notempty = new Node("not",Form.UNOP,SubForm.NOT,Type.BOOL);
                Node isempty = new Node("isempty",Form.UNOP,SubForm.ISEMPTY,Type.BOOL);
                Node testI = new Node("INSTRS",Form.INSTRS,Type.VOID);
                // A separate copy of rng1, so the guard does not share nodes with the declaration.
                isempty.addChild(Copier.copy(rng1));
                notempty.addChild(isempty);
	        
                testempty.addChild(notempty);
                testempty.addChild(testI);

if (cas==INCREASING_EQ || cas==DECREASING_EQ){
                Node firstindex;
                {
                  Node initfirst = new Node("=",Form.ASSIGN,SubForm.ASSIGNupdate,Type.VOID);
                  Node firstvar = new Node("[]",Form.BINOP,SubForm.ARRAYACCESS,type-Type.ARRAY);
                  firstvar.addChild(Copier.copy(var));
                  // The starting cell is the smallest index for a prefix and the largest for a
                  // suffix.
                  firstindex = new Node("first",Form.UNOP,cas==INCREASING_EQ?SubForm.MIN:SubForm.MAX,Type.INT);
                  firstindex.addChild(Copier.copy(rng1));
                  firstvar.addChild(firstindex);
                  initfirst.addChild(firstvar);
                  // The body is instantiated at the starting index by replacing i2 with that index
                  // expression.
                  initfirst.addChild(Copier.copyreplace(action, i2, firstindex));
                  testempty.addChild(initfirst);
                  testI.addChild(initfirst);
                }

                instrs.addChildAfter(testempty, assign);

                {
                  // The inner index i2 itself becomes the loop variable, and the loop runs
                  // backwards for the suffix form.
                  forall.addChild(i2);
                  if (cas==DECREASING_EQ)
                    forall.getInstruction().addAnnotation("reverse");
                }


                {
                  NodeFactory nf = NodeFactory.getFactory();
                  Node filter =nf.create(":");
                  filter.addChild(Copier.copy(i2));
                  filter.addChild(Copier.copy(rng1));
                  // The loop skips the starting index, which is already set, by filtering with i2
                  // > first for a prefix or i2 < first for a suffix; RangeFilterToLBUB then turns
                  // this filter into bounds.
                  Node diff = new Node("!=",Form.BINOP,cas==INCREASING_EQ?SubForm.GT:SubForm.LT,Type.BOOL);
                  diff.addChild(Copier.copy(i2));
                  diff.addChild(Copier.copy(firstindex));
                  filter.addChild(diff);
                  (new RangeFilterToLBUB()).apply(filter);
                  forall.addChild(filter);
                }

                Node forallinstr = new Node("INSTRS",Form.INSTRS,Type.VOID);
                forall.addChild(forallinstr);


                {
                  Node reassign = new Node("=",Form.ASSIGN,SubForm.ASSIGNupdate,Type.VOID);
                  forallinstr.addChild(reassign);
                  Node varind = new Node("[]",Form.BINOP,SubForm.ARRAYACCESS,type-Type.ARRAY);
                  varind.addChild(Copier.copy(var));
                  varind.addChild(Copier.copy(i2));
                  reassign.addChild(varind);

                  // Each cell combines its neighbour with the body at i2, using the binary form of
                  // the inner operator. The neighbour is i2-1 for a prefix and i2+1 for a suffix,
                  // so the range is treated as consecutive integers.
                  Node newop = new Node(NaryopBehavior.getBinop(op.getSubform()),Form.EXTOP,op.getSubform(),op.getType());
                  Node varind2 = new Node("[]",Form.BINOP,SubForm.ARRAYACCESS,type-Type.ARRAY);
                  varind2.addChild(Copier.copy(var));
                  Node incind = cas==DECREASING_EQ?new Node("+",Form.EXTOP,SubForm.SUM,Type.INT):new Node("-",Form.BINOP,SubForm.INTMINUS,Type.INT); 
                  incind.addChild(Copier.copy(i2));
                  incind.addChild(new Node("1",Form.VAL,SubForm.NUM,Type.INT));
                  varind2.addChild(incind);
                  newop.addChild(varind2);
                  newop.addChild(action);
                  reassign.addChild(newop);
               }
	       
               instrs.addChildAfter(forall, testempty);
}else{

                {
                  // Strict cases: the starting cell holds the neutral element because nothing lies
                  // strictly before it, and each step writes the next cell. With body values 4, 5,
                  // 6 over 1..3 in the increasing case and a neutral value of 0: cell 1 = 0, cell
                  // 2 = 0+4 = 4, cell 3 = 4+5 = 9.
                  Node initfirst = new Node("=",Form.ASSIGN,SubForm.ASSIGNupdate,Type.VOID);
                  Node firstvar = new Node("[]",Form.BINOP,SubForm.ARRAYACCESS,type-Type.ARRAY);
                  firstvar.addChild(Copier.copy(var));
                  Node firstindex = new Node("first",Form.UNOP,cas==INCREASING?SubForm.MIN:SubForm.MAX,Type.INT);
                  firstindex.addChild(Copier.copy(rng1));
                  firstvar.addChild(firstindex);
                  initfirst.addChild(firstvar);
                  initfirst.addChild(NaryopBehavior.getNeuter(op.getSubform(),firstvar.getType()));
                  testI.addChild(initfirst);
                }

                instrs.addChildAfter(testempty, assign);

                {
                  forall.addChild(i2);
                  if (cas==DECREASING)
                    forall.getInstruction().addAnnotation("reverse");
                }

                
                {
                  NodeFactory nf = NodeFactory.getFactory();
                  Node filter =nf.create(":");
                  filter.addChild(Copier.copy(i2));
                  filter.addChild(Copier.copy(rng1));
                  // The last index is skipped because its step would write a cell outside the
                  // range: i2 < max when increasing, i2 > min when decreasing.
                  Node diff = new Node("!=",Form.BINOP,cas==INCREASING?SubForm.LT:SubForm.GT,Type.BOOL);
                  diff.addChild(Copier.copy(i2));
                  Node lastindex = new Node("last",Form.UNOP,cas==INCREASING?SubForm.MAX:SubForm.MIN,Type.INT);
                  lastindex.addChild(Copier.copy(rng1));
                  diff.addChild(lastindex);
                  filter.addChild(diff);
                  (new RangeFilterToLBUB()).apply(filter);
                  forall.addChild(filter);
                }

                Node forallinstr = new Node("INSTRS",Form.INSTRS,Type.VOID);
                forall.addChild(forallinstr);

                {
                  Node reassign = new Node("=",Form.ASSIGN,SubForm.ASSIGNupdate,Type.VOID);
                  forallinstr.addChild(reassign);
                  Node varind = new Node("[]",Form.BINOP,SubForm.ARRAYACCESS,type-Type.ARRAY);
                  varind.addChild(Copier.copy(var));
                  // Here the write goes to the neighbour, i2+1 when increasing and i2-1 when
                  // decreasing, while the read comes from the current cell.
                  Node incind = cas==INCREASING?new Node("+",Form.EXTOP,SubForm.SUM,Type.INT):new Node("-",Form.BINOP,SubForm.INTMINUS,Type.INT); 
                  incind.addChild(Copier.copy(i2));
                  incind.addChild(new Node("1",Form.VAL,SubForm.NUM,Type.INT));
                  varind.addChild(incind);
                  reassign.addChild(varind);

                  Node newop = new Node(NaryopBehavior.getBinop(op.getSubform()),Form.EXTOP,op.getSubform(),op.getType());
                  Node varind2 = new Node("[]",Form.BINOP,SubForm.ARRAYACCESS,type-Type.ARRAY);
                  varind2.addChild(Copier.copy(var));
                  varind2.addChild(Copier.copy(i2));
                  newop.addChild(varind2);
                  newop.addChild(action);
                  reassign.addChild(newop);
               }
	       
               // The loop is placed after the guard rather than inside it.
               instrs.addChildAfter(forall, testempty);
} //dec-inc


}//found
          }
        } else {
            // Reached when the inner range is not a filter; the expression is only printed, and
            // base compiles it at the end.
            System.out.println("Other room for improvement with the following nary op :");
            System.out.println(FreeVariables.getFreeIndices(action));
            System.out.println(Printer.toString(n));
        }
      } else {
          // Reached when the inner body depends on the outer index; the expression is only
          // printed.
          System.out.println("Room for improvement with the following nary op :");
          System.out.println(FreeVariables.getFreeIndices(action));
          System.out.println(Printer.toString(n));
      }
  
    }

    // Any shape that was not rewritten, such as a body that is not an n-ary operator or a range
    // mismatch, is compiled by the wrapped base pass.
    if(!found) base.modifyAll(n);
  }

}
