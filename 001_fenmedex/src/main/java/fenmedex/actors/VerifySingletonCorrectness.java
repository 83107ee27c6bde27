/*
 * Compares each propagator with its constraint's checker by trying to prove implication between
 * the two checker trees. Propagator-implies-checker is the completeness test, and
 * checker-implies-propagator is the soundness test. The three wrappers choose which directions to
 * test, always print, and discard the count. check walks CONTAINER, CSTRS and CSTR nodes and
 * returns how many propagators passed.
 */
package fenmedex.actors;

import fenmedex.AR.Relations;
import fenmedex.Constraints;
import fenmedex.Form;
import fenmedex.InputException;
import fenmedex.Node;
import fenmedex.transformation.CheckCreator;

public class VerifySingletonCorrectness {

  public static void checkCorrectness(Node n) {
    check(n, true, true, false);
  }

  public static void checkCompleteness(Node n) {
    check(n, false, true, false);
  }

  public static void checkSoundness(Node n) {
    check(n, true, false, false);
  }

  /**
   * Counts the PROPAG nodes under n that pass every requested check; a check that is not
   * requested counts as passed. When silent is true, nothing is printed.
   */
  public static int check(Node n, boolean sound, boolean complete, boolean silent) {
    int cnt = 0;
    switch (n.getForm()) {
      case Form.CONTAINER:
      // These forms are only containers, so their counts are summed; any other non-PROPAG form
      // adds 0.
      case Form.CSTRS:
      case Form.CSTR:
        for (Node n2 : n.getChildren()) {
          cnt += check(n2, sound, complete, silent);
        }
        break;

      case Form.PROPAG:
        try {
          // The checker is taken from the parent constraint, restricted to this propagator's name.
          // Child 0 of both trees is the expression actually compared.
          Node checker = Constraints.getChecker(n.getParent(), false, new String[] { n.getText() });
          boolean c = false;
          checker = checker.getChild(0);

          Node propag = CheckCreator.getChecker(n).getChild(0);
          if (complete) {
            // Completeness: the propagator's checker must provably imply the constraint's checker.
            if (Relations.provablyImplies(propag, checker)) {
              if (!silent) {
                System.out.println(Constraints.getPropagatorName(n) + " is singleton-complete with respect to its checker.");
              }
              c = true;
            } else if (!silent) {
              // A failed proof is reported as "maybe", not as a disproof.
              System.out.println(Constraints.getPropagatorName(n) + " is maybe NOT singleton-complete with respect to its checker." );
            }
          }
          boolean s = false;
          if (sound) {
            // Soundness is the reverse direction: the constraint's checker must provably imply the
            // propagator's.
            if (Relations.provablyImplies(checker, propag)) {
              if (!silent) {
                System.out.println(Constraints.getPropagatorName(n) + " is singleton-sound with respect to its checker.");
              }
              s = true;
            } else if (!silent) {
              System.out.println(Constraints.getPropagatorName(n) + " is maybe NOT singleton-sound with respect to its checker." );
            }
          }
          // With complete=true and sound=false, only c decides; s stays false but is ignored.
          if ((c || !complete) && (s || !sound)) {
            cnt++;
          }
        } catch (InputException e) {
          if (!silent) {
            System.out.println("Unable to check singleton correctness of " + Constraints.getPropagatorName(n) + " because the constraint has no checker.");
          }
        }

        break;

      default:
        break;
    }

    return cnt;
  }

}
