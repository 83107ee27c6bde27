package fenmedex.verif;

import fenmedex.Node;
import fenmedex.VisitException;
import fenmedex.scopesAndVariables.Scope;
import fenmedex.scopesAndVariables.ScopeFinder;
import fenmedex.tools.Helper;
import fenmedex.tools.Printer;

/**
 * Assigns a type to every node, bottom-up, once scopes are computed.
 */
public class TypeInference {

	public boolean reportError = false;

	public void inferTypes(Node n, Scope c) {
		// Scopes must exist before typing, because VAR nodes resolve their names through them.
		new ScopeFinder(n, c);
		n.getInstruction().setScope(c);

		inferTypeRecur(n);

	}

	private void inferTypeRecur(Node n) {
		// Children are typed before their parent because many rules read the child types.
		for (Node child : n.getChildren()) {
			inferTypeRecur(child);
		}
		inferType(n);
	}

	/**
	 * Always stores the type; the correction is printed only when reportError is set and the type
	 * changes.
	 */
	private void setType(Node n, int t) {
		if (reportError)
			if (n.getType() != t) {
				System.out.println(Printer.toString(n) + " had type "
						+ Helper.getTypeName(n.getType())
						+ ". It has been corrected to " + Helper.getTypeName(t)
						+ ".");
			}
		n.getInstruction().setType(t);
	}

	private void inferType(Node n) {
		Scope sc = n.getInstruction().getScope();
		switch (n.getForm()) {
		case -1:
		case -2:
		case -3:
		case -4:
			// negative numbers represent errors
			setType(n, -1);
			break;
		case 0:// ROOTCODE
		case 2: // DEFSTR
		case 3: // ASSIGN
		case 4: // DOM
		case 5: // FORLOOP
		case 6: // TYPE
		case 7:// INSTR
		case 40: // URI
		case 50: // DECL
		case 51: // DECLVAR
		case 52: // WILDCARD
		case 53: // INPUTNOT
		case 54: // INPUT
		case 56: // VARREG
			setType(n, 0);
			break;
		case 1: // CSTR
			setType(n, 6);
			break;
		case 21:// VAR
			if (sc == null) {
				Printer.println(n);
				Printer.println(n.getParent());
			}
			if (sc.resolve(n.getText()) == null) {
				// An unresolved name is accepted only as the second child of a subform 57 node or
				// as a child of form 51. It then gets type 0 and form 57; otherwise it is just
				// reported and keeps its type.
				boolean postarg2 = n.getParent().getSubform() == 57
						&& n.getParent().getChildren().size() >= 2
						&& n.getParent().getChild(1) == n;
				boolean statarg = n.getParent().getForm() == 51;
				if (postarg2 || statarg) {
					setType(n, 0);
					n.getInstruction().setForm(57);
				} else {
					System.err.println(n.getText()+" has not been found");
					System.err.println(sc);
				}
			} else
				setType(n, sc.resolve(n.getText()).getType());
			break;
		case 55: // VARIDX
			setType(n, 5);
			break;
		case 20:// NUM
		case 22: // UNOP
		case 23: // TENOP
		case 24:// BINOP
		case 25:// BINREF
		case 26:
			switch (n.getSubform()) {
			case 2:
			case 45:
			case 46:
			case 47:
			case 48:
			case 61:
				// The result has type 3 if either operand has type 3, else type 1.
				if (n.getChild(0).getType() == 3
						|| (n.getNChildren() > 1 && n.getChild(1).getType() == 3))
					setType(n, 3);
				else
					setType(n, 1);
				break;
			case 3:
			case 4:
			case 5:
			case 17:
			case 20:
			case 21:
			case 22:
			case 23:
			case 27:
			case 67:
				setType(n, 3);
				break;
			case 6:
			case 12:
			case 13:
				// The subform is rewritten from the first operand's type (1 to 12, 3 to 6, 4 to
				// 13) and other types keep it. The result is always type 4.
				switch (n.getChild(0).getType()) {
				case 1:
					n.getInstruction().setSubform(12);
					break;
				case 3:
					n.getInstruction().setSubform(6);
					break;
				case 4:
					n.getInstruction().setSubform(13);
					break;
				}
				setType(n, 4);
				break;
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 14:
			case 15:
			case 18:
			case 19:
			case 39:
			case 40:
			case 41:
			case 58:
			case 59:
			case 63:
			case 65:
			case 66:
				setType(n, 4);
				break;
			case 16:
				// array types are the element type plus 100
				setType(n, n.getChild(2).getType() + 100);
				break;
			case 24:
			case 25:
			case 26:
			case 28:
			case 29:
			case 30:
			case 31:
			case 43:
				setType(n, 1);
				break;
			case 32:
				// element type of the indexed array
				setType(n, n.getChild(0).getType() - 100);
				break;
			case 44:
			case 68:
				// For form 23 the third child decides the type; for other forms the first child
				// does.
				if (n.getForm() == 23) // TENOP
					if (n.getChild(2).getType() == 3)
						setType(n, 3);
					else
						setType(n, 1);
				else {
					if (n.getChild(0).getType() == 3)
						setType(n, 3);
					else
						setType(n, 1);
				}
				break;
			case 56:
				setType(n, 2);
				break;
			case 64:
				setType(n, n.getChild(1).getType());
				break;
			default:
				// An unlisted subform throws VisitException, as does an unlisted form.
				throw new VisitException(n);
			}
			break;
		default:
			throw new VisitException(n);
		}
	}
}
