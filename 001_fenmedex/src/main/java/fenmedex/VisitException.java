/*
 * Reports a node that no visit case handles, naming its form, subform, type and text.
 */
package fenmedex;

import fenmedex.tools.Helper;

public class VisitException extends RuntimeException {
  public VisitException(Node n) {
    super("Case not covered: "+Helper.getFormName(n.getForm())+"/"+Helper.getSubFormName(n.getSubform())+"/"+Helper.getTypeName(n.getType())+" :: "+n.getText());
  }
}
