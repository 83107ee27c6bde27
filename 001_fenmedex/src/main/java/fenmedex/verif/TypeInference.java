package fenmedex.verif;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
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
		case Form.UNKNOWN:
		case Form.ERROR:
		case Form.CONTAINER:
		case Form.INTERNALFUNC:
			// negative numbers represent errors
			setType(n, Type.UNKNOWN);
			break;
		case Form.CSTRS:
		case Form.INSTRS:
		case Form.ASSIGN:
		case Form.COND:
		case Form.FORALL:
		case Form.IDX:
		case Form.INSTR:
		case Form.PARAMS:
		case Form.INCLUDE:
		case Form.STATEMENT:
		case Form.COMMENT:
		case Form.CHECKER:
		case Form.PROPAG:
		case Form.VARREG:
			setType(n, Type.VOID);
			break;
		case Form.CSTR:
			setType(n, Type.CSTRTMPL);
			break;
		case Form.ID:
			if (sc == null) {
				Printer.println(n);
				Printer.println(n.getParent());
			}
			if (sc.resolve(n.getText()) == null) {
				// An unresolved name is accepted only as the second child of a subform IDXpost node or
				// as a child of form STATEMENT. It then gets type VOID and form TOKEN; otherwise it is just
				// reported and keeps its type.
				boolean postarg2 = n.getParent().getSubform() == SubForm.IDXpost
						&& n.getParent().getChildren().size() >= 2
						&& n.getParent().getChild(1) == n;
				boolean statarg = n.getParent().getForm() == Form.STATEMENT;
				if (postarg2 || statarg) {
					setType(n, Type.VOID);
					n.getInstruction().setForm(Form.TOKEN);
				} else {
					System.err.println(n.getText()+" has not been found");
					System.err.println(sc);
				}
			} else
				setType(n, sc.resolve(n.getText()).getType());
			break;
		case Form.CSTRCALL:
			setType(n, Type.CSTR);
			break;
		case Form.VAL:
		case Form.UNOP:
		case Form.NARYOP:
		case Form.EXTOP:
		case Form.BINOP:
		case Form.TERNARYOP:
			switch (n.getSubform()) {
			case SubForm.INTMINUS:
			case SubForm.DIVTRUNC:
			case SubForm.DIVUR:
			case SubForm.DIVLR:
			case SubForm.DIVFILTER:
			case SubForm.MODULO:
				// The result has type SET if either operand has type SET, else type INT.
				if (n.getChild(0).getType() == Type.SET
						|| (n.getNChildren() > 1 && n.getChild(1).getType() == Type.SET))
					setType(n, Type.SET);
				else
					setType(n, Type.INT);
				break;
			case SubForm.UNION:
			case SubForm.INTER:
			case SubForm.SETMINUS:
			case SubForm.FILTER:
			case SubForm.EMPTYSET:
			case SubForm.UNIVERSE:
			case SubForm.RANGE:
			case SubForm.LBUB:
			case SubForm.DOM:
			case SubForm.SETEXTENSION:
				setType(n, Type.SET);
				break;
			case SubForm.SETEQ:
			case SubForm.INTEQ:
			case SubForm.BOOLEQ:
				// The subform is rewritten from the first operand's type (INT to INTEQ, SET to SETEQ, BOOL to
				// BOOLEQ) and other types keep it. The result is always type BOOL.
				switch (n.getChild(0).getType()) {
				case Type.INT:
					n.getInstruction().setSubform(SubForm.INTEQ);
					break;
				case Type.SET:
					n.getInstruction().setSubform(SubForm.SETEQ);
					break;
				case Type.BOOL:
					n.getInstruction().setSubform(SubForm.BOOLEQ);
					break;
				}
				setType(n, Type.BOOL);
				break;
			case SubForm.SUBSETEQ:
			case SubForm.LT:
			case SubForm.GT:
			case SubForm.GEQ:
			case SubForm.LEQ:
			case SubForm.OR:
			case SubForm.AND:
			case SubForm.TRUE:
			case SubForm.FALSE:
			case SubForm.NEQ:
			case SubForm.INSET:
			case SubForm.NOT:
			case SubForm.CHECKentail:
			case SubForm.CHECKsatis:
			case SubForm.CHECKcheck:
			case SubForm.ANDTHEN:
			case SubForm.ORELSE:
				setType(n, Type.BOOL);
				break;
			case SubForm.ALL:
				// array types are the element type plus ARRAY
				setType(n, n.getChild(2).getType() + Type.ARRAY);
				break;
			case SubForm.MIN:
			case SubForm.MAX:
			case SubForm.CARD:
			case SubForm.VAL:
			case SubForm.B2I:
			case SubForm.INF:
			case SubForm.SUP:
			case SubForm.NUM:
				setType(n, Type.INT);
				break;
			case SubForm.ARRAYACCESS:
				// element type of the indexed array
				setType(n, n.getChild(0).getType() - Type.ARRAY);
				break;
			case SubForm.TIMES:
			case SubForm.SUM:
				// For form NARYOP the third child decides the type; for other forms the first child
				// does.
				if (n.getForm() == Form.NARYOP)
					if (n.getChild(2).getType() == Type.SET)
						setType(n, Type.SET);
					else
						setType(n, Type.INT);
				else {
					if (n.getChild(0).getType() == Type.SET)
						setType(n, Type.SET);
					else
						setType(n, Type.INT);
				}
				break;
			case SubForm.FRESHVAR:
				setType(n, Type.INTVAR);
				break;
			case SubForm.ITE:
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
