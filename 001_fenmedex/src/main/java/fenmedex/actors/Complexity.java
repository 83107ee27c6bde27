package fenmedex.actors;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * @see
 *      fenmedex.actors.ComplexityCalculator
 */
public class Complexity {

  /**
   * true if the estimated code reasons on the domain of a variable; printed as
   * "with domain reasoning".
   */
  private boolean domReasoning;

  /**
   * This set will thought as a sum of multisubsets, and the notation
   * {a,a,b,d,e} will be formulated a^2bde
   */
  private Set<Map<String, Integer>> formula;

  public boolean isDomReasoning() {
    return domReasoning;
  }

  /**
   * A term's degree is the sum of its exponents, so a^2bde has degree 5; an empty formula, printed
   * O(1), gives 0.
   */
  public int getHighestDegree() {
    int res = 0;
    for (Map<String, Integer> term : formula) {
      int tmp = 0;
      for (String var : term.keySet()) {
        tmp += term.get(var);
      }
      res = Math.max(res, tmp);
    }
    return res;
  }

  /**
   * Returns the variables of the first term in HashSet order that reaches the highest degree,
   * because the comparison is strict. Ties therefore depend on iteration order. Returns null when
   * no term has a positive degree.
   */
  public Set<String> getHighestDegreeVariables() {
    int res = 0;
    Map<String, Integer> map = null;
    for (Map<String, Integer> term : formula) {
      int tmp = 0;
      for (String var : term.keySet()) {
        tmp += term.get(var);
      }
      if (tmp > res) {
        map = term;
      }
      res = Math.max(res, tmp);
    }
    if (map != null) {
      return map.keySet();
    }
    return null;
  }

  /**
   * Only variables whose name starts with "srng" count, so srng(x)^2y scores 2.
   */
  public int getHighestDegreeWithRange() {
    int res = 0;
    for (Map<String, Integer> term : formula) {
      int tmp = 0;
      for (String var : term.keySet()) {
        if (var.startsWith("srng")) {
          tmp += term.get(var);
        }
      }
      res = Math.max(res, tmp);
    }
    return res;
  }

  public Set<String> getHighestDegreeVariablesWithRange() {
    int res = 0;
    Map<String, Integer> map = null;
    for (Map<String, Integer> term : formula) {
      int tmp = 0;
      for (String var : term.keySet()) {
        if (var.startsWith("srng")) {
          tmp += term.get(var);
        }
      }
      if (tmp > res) {
        map = term;
      }
      res = Math.max(res, tmp);
    }
    if (map != null) {
      return map.keySet();
    }
    return null;
  }

  private Complexity(boolean dr) {
    domReasoning = dr;
    formula = new HashSet<>();
  }

  public static Complexity visitDom() {
    return new Complexity(true);
  }

  public static Complexity visitBound() {
    return new Complexity(false);
  }

  public static Complexity constant() {
    return new Complexity(false);
  }

  /**
   * Terms that are submultisets of another term are dropped, so a + a^2b becomes a^2b. The loop
   * walks a snapshot so that removing terms does not disturb the iteration.
   */
  public Complexity plus(Complexity c) {
    Complexity res = new Complexity(domReasoning || c.domReasoning);
    res.formula.addAll(formula);
    res.formula.addAll(c.formula);

    HashSet<Map<String, Integer>> tmp = new HashSet<>(res.formula);
    for (Map<String, Integer> s1 : tmp) {
      for (Map<String, Integer> s2 : tmp) {
        if (s1 != s2) {
          if (isSubmultiset(s1, s2)) {
            res.formula.remove(s1);
          }
        }
      }
    }
    return res;
  }

  /**
   * Raises n's exponent by one in every term, so (a + b) times a gives a^2 + ab. On an empty
   * formula, which is O(1), the result is just n. An empty n names no size and changes nothing.
   * The terms are copied, so this Complexity is left as it is.
   */
  public Complexity times(String n) {
    Complexity res = new Complexity(domReasoning);
    if (n.isEmpty()) {
      res.formula.addAll(formula);
    } else if (!formula.isEmpty()) {
      for (Map<String, Integer> term : formula) {
        Map<String, Integer> nm = new HashMap<>(term);
        if (nm.containsKey(n)) {
          nm.put(n, nm.get(n) + 1);
        } else {
          nm.put(n, 1);
        }
        res.formula.add(nm);
      }
    } else {
      Map<String, Integer> nm = new HashMap<>();
      nm.put(n, 1);
      res.formula.add(nm);
    }
    return res;
  }

  @Override
  public String toString() {
    // Terms are joined with " + ", and exponents of 1 are omitted.
    String res = "O(";
    if (!formula.isEmpty()) {
      boolean first = true;
      for (Map<String, Integer> map : formula) {
        if (first) {
          first = false;
        } else {
          res += " + ";
        }
        for (String str : map.keySet()) {
          res += str;
          int exp = map.get(str);
          if (exp > 1) {
            res += "^" + exp;
          }
        }
      }
    } else {
      res += "1";
    }
    res += ")";
    if (domReasoning) {
      res += " (with domain reasoning)";
    }
    return res;
  }

  /**
   * True when every count in s1 is at most the matching count in s2, as with {a:1} and {a:2,b:1}.
   * An empty s1 is a submultiset of anything.
   */
  public boolean isSubmultiset(Map<String, Integer> s1, Map<String, Integer> s2) {
    for (String str : s1.keySet()) {
      if (!s2.containsKey(str)) {
        return false;
      }
      if (s1.get(str) > s2.get(str)) {
        return false;
      }
    }
    return true;
  }

}
