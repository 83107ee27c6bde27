/*
 * Estimates the cost of evaluating each propagator as a symbolic big-O formula. visit walks the
 * instruction tree, adding child costs with Complexity.plus for sequencing and multiplying with
 * Complexity.times for loops. visitSize turns a loop's collection expression into the name of the
 * size it ranges over. print drives visit from the constraint tree, one line per propagator. A
 * form or subform that neither switch handles throws a RuntimeException, so a new form reaching
 * either method needs its own case.
 */
package fenmedex.actors;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.scopesAndVariables.Scope;
import fenmedex.tools.Helper;
import fenmedex.tools.Printer;

public class ComplexityCalculator {

  /**
   * Descends through forms CSTRS and CSTR and prints one "text :: O(...)" line per PROPAG node. Other
   * children of a CSTR node are skipped, and any other form throws.
   */
  public static String print(Node n) {
    String res = "";
    switch (n.getForm()) {

      case Form.CSTRS:
        for (Node n2 : n.getChildren()) {
          res += print(n2);
        }
        break;
      case Form.CSTR:
        res += n.getText() + " ::\n";
        for (Node n2 : n.getChildren()) {
          if (n2.getForm() == Form.PROPAG) {
            res += "\t" + print(n2);
          }
        }
        break;
      case Form.PROPAG:
        res += n.getText() + " :: ";
        // Only the first child of a PROPAG node is costed; an empty formula prints as "O(1)".
        res += visit(n.getChild(0)).toString();
        res += "\n";
        break;

      default:
        throw new RuntimeException("case not covered : " + Helper.getFormName(n.getForm()));
    }
    return res;
  }

  /**
   * Returns the cost of evaluating n. Leaves such as VAL, ID and declarations cost O(1), an empty
   * formula. Compound nodes add their children's costs with plus, which drops any term contained
   * in another, so O(x) + O(x^2) becomes O(x^2).
   */
  public static Complexity visit(Node n) {
    switch (n.getForm()) {
      case Form.INSTRS: {
        // Starting from constant() keeps an INSTRS with no children at O(1).
        Complexity c = Complexity.constant();
        for (Node n2 : n.getChildren()) {
          c = c.plus(visit(n2));
        }
        return c;
      }
      case Form.ASSIGN:
        // Only the right-hand side, child 1, is costed; the assigned target, child 0, adds
        // nothing.
        return visit(n.getChild(1));
      case Form.COND:
        return visit(n.getChild(0)).plus(visit(n.getChild(1)));
      case Form.FORALL:
        // Child 2's cost is multiplied by the size of child 1, plus the cost of computing child 1
        // itself. For a parameter x with an O(1) body, times("x") gives O(x); with an O(y) body it
        // gives O(xy). If visitSize returns "", times leaves the body cost unchanged.
        return visit(n.getChild(2)).times(visitSize(n.getChild(1))).plus(visit(n.getChild(1)));
      case Form.IDX:
        switch (n.getSubform()) {
          case SubForm.IDXpos:
          case SubForm.IDXneg:
            // Child 0 is not costed here; constant().plus yields a fresh Complexity holding child
            // 1's terms.
            return Complexity.constant().plus(visit(n.getChild(1)));

          case SubForm.IDXub:
          case SubForm.IDXlb:
          case SubForm.IDXassign:
          case SubForm.IDXremove:
            return visit(n.getChild(1));

          case SubForm.IDXentailed:
          case SubForm.IDXfailed:
            return Complexity.constant();

          case SubForm.IDXpost:
            return Complexity.constant();

          default:
            throw new RuntimeException(
                "case not covered : " + Helper.getFormName(n.getForm()) + "/" + Helper.getSubFormName(n.getSubform()));
        }
      case Form.INSTR:
        switch (n.getSubform()) {
          case SubForm.ADD2SET:
            return Complexity.constant().plus(visit(n.getChild(0))).plus(visit(n.getChild(1)));

          case SubForm.DECL:
            return Complexity.constant();

          default:
            throw new RuntimeException(
                "case not covered : " + Helper.getFormName(n.getForm()) + "/" + Helper.getSubFormName(n.getSubform()));
        }

      case Form.VAL:
        return Complexity.constant();

      case Form.ID:
        return Complexity.constant();

      case Form.UNOP:
        switch (n.getSubform()) {
          case SubForm.BOUND:
          case SubForm.INTMINUS:
          case SubForm.RANGE:
          case SubForm.MIN:
          case SubForm.MAX:
          case SubForm.CARD:
          case SubForm.VAL:
          case SubForm.B2I:
          case SubForm.NOT:
          case SubForm.ARRAYDECL:
          case SubForm.ISEMPTY:
          case SubForm.LENGTH:
            return Complexity.constant().plus(visit(n.getChild(0)));
          case SubForm.DOM:
            // visitDom sets the domain-reasoning flag, which plus ORs and times keeps, so it
            // reaches the propagator's top-level result and is printed after the formula.
            return Complexity.visitDom().plus(visit(n.getChild(0)));
          default:
            throw new RuntimeException(
                "case not covered : " + Helper.getFormName(n.getForm()) + "/" + Helper.getSubFormName(n.getSubform()));

        }
      case Form.NARYOP:
        // Same pattern as FORALL: child 2's cost is scaled by the size of child 1, plus child 1's
        // own cost.
        return visit(n.getChild(2)).times(visitSize(n.getChild(1))).plus(visit(n.getChild(1)));

      case Form.EXTOP: {
        Complexity c = Complexity.constant();
        for (Node n2 : n.getChildren()) {
          c = c.plus(visit(n2));
        }
        return c;
      }
      case Form.BINOP: {
        Complexity c = Complexity.constant();
        c = c.plus(visit(n.getChild(0)));
        c = c.plus(visit(n.getChild(1)));

        return c;
      }

      case Form.TERNARYOP:
        switch (n.getSubform()) {
          case SubForm.ITE:
            // All three children are summed, so the cost covers both branches as well as the
            // condition.
            return visit(n.getChild(0)).plus(visit(n.getChild(1))).plus(visit(n.getChild(2)));

          default:
            throw new RuntimeException(
                "case not covered : " + Helper.getFormName(n.getForm()) + "/" + Helper.getSubFormName(n.getSubform()));
        }

      case Form.METHOD:
        return visit(n.getChild(0));

      default:
        throw new RuntimeException("case not covered : " + Helper.getFormName(n.getForm()));

    }
  }

  /**
   * Returns the name of the size that child expressions range over, or "" when there is none.
   * times treats "" as a constant factor, so ranging over a VAL adds no degree.
   */
  private static String visitSize(Node n) {

    switch (n.getForm()) {
      case Form.VAL:
        return "";
      case Form.ID: {
        Scope sc = n.getInstruction().getScope();
        // Without a scope, the identifier's own text is the size and resolveID is not consulted.
        if (sc == null) {
          return n.getText();
        }
        Node def = n.resolveID();
        // A parameter is a size in its own right, so its name is used as is.
        if (def.getParent().getForm() == Form.PARAMS) {
          return n.getText();
        }
        // Follows the definition to child 1 of its parent, unless type % ARRAY == INTVAR, in which case
        // the identifier itself is used.
        if (def.getParent().getForm() == Form.ASSIGN) {
          if (def.getType() % Type.ARRAY == Type.INTVAR) {
            return n.getText();
          }
          return visitSize(def.getParent().getChild(1));
        }
        // Definitions that sit under neither PARAMS nor ASSIGN give no size.
        return "";
      }
      case Form.UNOP:
        if (n.getSubform() == SubForm.RANGE) {
          // The "srng" prefix is what Complexity's range-degree getters count. LENGTH yields the
          // same prefix, so over a parameter x both rng and length give "srng(x)".
          return "srng(" + visitSize(n.getChild(0)) + ")";
        }
        if (n.getSubform() == SubForm.DOM) {
          return "sdom(" + visitSize(n.getChild(0)) + ")";
        }
        if (n.getSubform() == SubForm.LENGTH) {
          return "srng(" + visitSize(n.getChild(0)) + ")";
        }
        // Any other UNOP passes its operand's size through unchanged.
        return visitSize(n.getChild(0));

      case Form.NARYOP:
        switch (n.getSubform()) {
          case SubForm.UNION:
            return visitSize(n.getChild(1));
          case SubForm.INTER:
            return visitSize(n.getChild(1));
          case SubForm.FILTER:
            return visitSize(n.getChild(1));
          default:
            throw new RuntimeException(
                "case not covered : " + Helper.getFormName(n.getForm()) + "/" + Helper.getSubFormName(n.getSubform()));

        }
      case Form.EXTOP: {
        String s1 = visitSize(n.getChild(0));
        if (n.getNChildren() > 1) {
          String s2 = visitSize(n.getChild(1));
          // The second child wins unless it is empty or equal to the first: ("a","b") gives "b",
          // ("a","") gives "a", and ("","b") gives "b".
          if (s1.equals(s2) || s2.equals("")) {
            return s1;
          } else {
            return s2;
          }
        }
        return s1;
      }
      case Form.BINOP: {
        String s1 = visitSize(n.getChild(0));
        String s2 = visitSize(n.getChild(1));
        if (s1.equals(s2) || s2.equals("")) {
          return s1;
        } else {
          return s2;
        }
      }
      default:
        throw new RuntimeException("case not covered : " + Helper.getFormName(n.getForm()) + Printer.toString(n));
    }
  }
}
