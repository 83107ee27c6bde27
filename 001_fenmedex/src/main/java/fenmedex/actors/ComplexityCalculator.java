package fenmedex.actors;

import fenmedex.Node;
import fenmedex.scopesAndVariables.Scope;
import fenmedex.tools.Helper;
import fenmedex.tools.Printer;

public class ComplexityCalculator {

  /**
   * Descends through forms 0 and 1 and prints one "text :: O(...)" line per form-54 node. Other
   * children of a form-1 node are skipped, and any other form throws.
   */
  public static String print(Node n) {
    String res = "";
    switch (n.getForm()) {

      case 0:
        for (Node n2 : n.getChildren()) {
          res += print(n2);
        }
        break;
      case 1:
        res += n.getText() + " ::\n";
        for (Node n2 : n.getChildren()) {
          if (n2.getForm() == 54) {
            res += "\t" + print(n2);
          }
        }
        break;
      case 54:
        res += n.getText() + " :: ";
        res += visit(n.getChild(0)).toString();
        res += "\n";
        break;

      default:
        throw new RuntimeException("case not covered : " + Helper.getFormName(n.getForm()));
    }
    return res;
  }

  /**
   * Unsupported forms and subforms throw a RuntimeException that names them, so every node kind
   * reachable here needs a case.
   */
  public static Complexity visit(Node n) {
    switch (n.getForm()) {
      case 2: {
        Complexity c = Complexity.constant();
        for (Node n2 : n.getChildren()) {
          c = c.plus(visit(n2));
        }
        return c;
      }
      case 3:
        return visit(n.getChild(1));
      case 4:
        return visit(n.getChild(0)).plus(visit(n.getChild(1)));
      case 5:
        // The cost of child 2 is multiplied by the size name of child 1, and the cost of
        // evaluating child 1 is added. A constant body over s gives O(s).
        return visit(n.getChild(2)).times(visitSize(n.getChild(1))).plus(visit(n.getChild(1)));
      case 6:
        switch (n.getSubform()) {
          case 33:
          case 34:
            return Complexity.constant().plus(visit(n.getChild(1)));

          case 35:
          case 36:
          case 49:
          case 50:
            return visit(n.getChild(1));

          case 37:
          case 38:
            return Complexity.constant();

          case 57:
            return Complexity.constant();

          default:
            throw new RuntimeException(
                "case not covered : " + Helper.getFormName(n.getForm()) + "/" + Helper.getSubFormName(n.getSubform()));
        }
      case 7:
        switch (n.getSubform()) {
          case 75:
            return Complexity.constant().plus(visit(n.getChild(0))).plus(visit(n.getChild(1)));

          case 77:
            return Complexity.constant();

          default:
            throw new RuntimeException(
                "case not covered : " + Helper.getFormName(n.getForm()) + "/" + Helper.getSubFormName(n.getSubform()));
        }

      case 20:
        return Complexity.constant();

      case 21:
        return Complexity.constant();

      case 22:
        switch (n.getSubform()) {
          case 1:
          case 2:
          case 22:
          case 24:
          case 25:
          case 26:
          case 28:
          case 29:
          case 41:
          case 53:
          case 62:
          case 76:
            return Complexity.constant().plus(visit(n.getChild(0)));
          case 27:
            // This is the only subform that marks the result as using domain reasoning.
            return Complexity.visitDom().plus(visit(n.getChild(0)));
          default:
            throw new RuntimeException(
                "case not covered : " + Helper.getFormName(n.getForm()) + "/" + Helper.getSubFormName(n.getSubform()));

        }
      case 23:
        return visit(n.getChild(2)).times(visitSize(n.getChild(1))).plus(visit(n.getChild(1)));

      case 24: {
        Complexity c = Complexity.constant();
        for (Node n2 : n.getChildren()) {
          c = c.plus(visit(n2));
        }
        return c;
      }
      case 25: {
        Complexity c = Complexity.constant();
        c = c.plus(visit(n.getChild(0)));
        c = c.plus(visit(n.getChild(1)));

        return c;
      }

      case 26:
        switch (n.getSubform()) {
          case 64:
            return visit(n.getChild(0)).plus(visit(n.getChild(1))).plus(visit(n.getChild(2)));

          default:
            throw new RuntimeException(
                "case not covered : " + Helper.getFormName(n.getForm()) + "/" + Helper.getSubFormName(n.getSubform()));
        }

      case 60:
        return visit(n.getChild(0));

      default:
        throw new RuntimeException("case not covered : " + Helper.getFormName(n.getForm()));

    }
  }

  /**
   * Returns the name used as a size variable, where "" means no size was found.
   */
  private static String visitSize(Node n) {

    switch (n.getForm()) {
      case 20:
        return "";
      case 21: {
        Scope sc = n.getInstruction().getScope();
        // Without a scope, the identifier's own text is the size.
        if (sc == null) {
          return n.getText();
        }
        Node def = n.resolveID();
        if (def.getParent().getForm() == 40) {
          return n.getText();
        }
        // Follows the definition to child 1 of its parent, unless type % 100 == 2, in which case
        // the identifier itself is used.
        if (def.getParent().getForm() == 3) {
          if (def.getType() % 100 == 2) {
            return n.getText();
          }
          return visitSize(def.getParent().getChild(1));
        }
        return "";
      }
      case 22:
        if (n.getSubform() == 22) {
          // The "srng" prefix is what getHighestDegreeWithRange and
          // getHighestDegreeVariablesWithRange look for.
          return "srng(" + visitSize(n.getChild(0)) + ")";
        }
        if (n.getSubform() == 27) {
          return "sdom(" + visitSize(n.getChild(0)) + ")";
        }
        if (n.getSubform() == 76) {
          return "srng(" + visitSize(n.getChild(0)) + ")";
        }
        return visitSize(n.getChild(0));

      case 23:
        switch (n.getSubform()) {
          case 3:
            return visitSize(n.getChild(1));
          case 4:
            return visitSize(n.getChild(1));
          case 17:
            return visitSize(n.getChild(1));
          default:
            throw new RuntimeException(
                "case not covered : " + Helper.getFormName(n.getForm()) + "/" + Helper.getSubFormName(n.getSubform()));

        }
      case 24: {
        String s1 = visitSize(n.getChild(0));
        if (n.getNChildren() > 1) {
          String s2 = visitSize(n.getChild(1));
          // When the two sizes differ, the second wins unless it is empty.
          if (s1.equals(s2) || s2.equals("")) {
            return s1;
          } else {
            return s2;
          }
        }
        return s1;
      }
      case 25: {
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
