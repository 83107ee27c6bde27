/*
 * Walks a node tree and checks each node's shape according to its form: child counts, its own
 * type, and the types and forms of its children. The checks also depend on whether the tree is
 * input or output. checkNode signals a failure by throwing a RuntimeException from test. The
 * walkers catch it and pass it to reportProblem, whose flags decide whether to print it, rethrow
 * it, and whether it counts as a failure. checkNoStop walks the whole tree, while checkStop ends
 * at the first counted failure. The public flag fields can be changed before any check call.
 */
package fenmedex.verif;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.NodeWithSource;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.tools.Helper;
import fenmedex.tools.Printer;
import fenmedex.tools.Serializer;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class SanitaryCheck {

	/**
	 * throwError rethrows the failure after reporting it. reportError prints it. When returnError
	 * is false, failures are printed but do not make a check return false.
	 */
	public boolean throwError = false;
	public boolean reportError = true;
	public boolean returnError = true;
	/**
	 * checkInput forbids INTERNALFUNC and VARREG nodes and makes INSTR fail too. inOutput relaxes
	 * the COND, CHECKER, METHOD and INSTR checks.
	 */
	public boolean checkInput = false;
	public boolean inOutput = false;

	public SanitaryCheck() {
	}

	/**
	 * This constructor leaves inOutput false.
	 */
	public SanitaryCheck(boolean throwError, boolean reportError,
			boolean returnError, boolean checkInput) {
		super();
		this.throwError = throwError;
		this.reportError = reportError;
		this.returnError = returnError;
		this.checkInput = checkInput;
	}

	/**
	 * Returns false when the failure should count. Reporting always happens before the rethrow, so
	 * a thrown failure has already been printed when reportError is set.
	 */
	private boolean reportProblem(Node n, RuntimeException e) {
		String msg = e.getMessage() + " :: " + Printer.toString(n);
		if (reportError) {
			// A NodeWithSource gets the message and its parent's serialization. Any other node
			// gets itself, up to two ancestors, its serialization, the message and its CSTR
			// ancestor.
			if (n instanceof NodeWithSource) {
				System.err.println(msg);
				System.err.println(Serializer.toNamedString(n.getParent()));
			} else {
				System.out.println("----");
				Printer.println(n);
				if (n.getParent() != null) {
					Printer.println(n.getParent());
					if (n.getParent().getParent() != null) {
						Printer.println(n.getParent().getParent());
					}

				}
				System.out.println(Serializer.toNamedString(n));
				System.err.println(msg);
				System.err.println(" in constraint " + n.getAncestorByForm(Form.CSTR));
			}
		}

		if (throwError) {
			throw e;
		}
		if (returnError) {
			return false;
		}
		return true;

	}

	public boolean check(Collection<Node> ns) {
		boolean ok = true;
		for (Node n : ns) {
			// &= always evaluates check(n), so every node is checked even after an earlier one
			// failed.
			ok &= check(n);
		}
		return ok;
	}

	public boolean check(Node n) {
		return checkNoStop(n);
	}

	/**
	 * Children are still checked when this node failed, so one call reports every problem in the
	 * tree. It returns false if any node counted as failed.
	 */
	public boolean checkNoStop(Node n) {
		boolean ok = true;
		try {
			checkNode(n);
		} catch (RuntimeException e) {
			if (!reportProblem(n, e))
				ok = false;
		}
		for (Node child : n.getChildren()) {
			if (!checkNoStop(child))
				ok = false;
		}
		return ok;
	}

	/**
	 * The walk is preorder and returns false at the first counted failure, so later nodes are left
	 * unchecked.
	 */
	public boolean checkStop(Node n) {
		try {
			checkNode(n);
		} catch (RuntimeException e) {
			if (!reportProblem(n, e))
				return false;
		}
		for (Node child : n.getChildren()) {
			if (!checkStop(child))
				return false;
		}
		return true;
	}

	private void test(boolean b, String msg) {
		if (!b)
			throw new RuntimeException(msg);
	}

	private void testNbChildren(Node n, int targ) {
		test(n.getNChildren() == targ,
				"The node should have " + targ + " children but has "
						+ n.getNChildren() + ". ");
	}

	/**
	 * Both bounds are inclusive. For example, (0, 2) accepts zero, one or two children.
	 */
	private void testNbChildren(Node n, int min, int max) {
		boolean b = n.getNChildren() >= min;
		b = b && n.getNChildren() <= max;
		test(b, "The node should have between " + min + " and " + max
				+ " children but has " + n.getNChildren() + ". ");
	}

	private void testType(Node n, Set<Integer> targ) {
		test(targ.contains(n.getType()), "The node should have type " + targ
				+ " but has type " + Helper.getTypeName(n.getType()));
	}

	private void testType(Node n, int targ) {
		test(n.getType() == targ, "The node should have type "
				+ Helper.getTypeName(targ) + " but has type "
				+ Helper.getTypeName(n.getType()));
	}

	/**
	 * Passes when the node's form equals any of the listed forms.
	 */
	private void testForm(Node n, Integer... targ) {
		test(Arrays.asList(targ).contains(n.getForm()),
				"The node should have form " + Helper.getFormName(targ)
						+ " but has form "
						+ Helper.getFormName(n.getForm()));
	}

	private void testSubForm(Node n, int targ) {
		test(n.getSubform() == targ, "The node should have subform "
				+ Helper.getSubFormName(targ) + " but has subform "
				+ Helper.getSubFormName(n.getSubform()));
	}

	/**
	 * Each failed test throws immediately, so the first failing condition ends the checks for that
	 * node and later tests on it do not run.
	 */
	private void checkNode(Node n) {
		switch (n.getForm()) {
		// Form INTERNALFUNC fails only when checkInput is set; forms CONTAINER and EXTOP are never checked.
		case Form.INTERNALFUNC:
			if (checkInput) {
				test(false, "No INTERNALFUNC node in input");
			}
			break;
		case Form.CONTAINER:
		case Form.EXTOP:
			break;
		case Form.ERROR:
			test(false, "Error Node should not happen");
			break;
		case Form.UNKNOWN:
			test(false, "Unknown Node should not happen");
			break;
		case Form.CSTRS:
			testType(n, Type.VOID); // TODO add more tests
			break;
		case Form.CSTR:
			testType(n, Type.CSTRTMPL);
			// The first child of a CSTR must have form PARAMS.
			testForm(n.getChild(0), Form.PARAMS);
			break;
		case Form.INSTRS:
			testType(n, Type.VOID);
			break;
		case Form.ASSIGN:
			testNbChildren(n, 2);
			testType(n, Type.VOID);
			// Both sides of an assignment must share a type. The only exception is a type CSTRTMPL left
			// side, which may take a type CSTR value.
			boolean b = n.getChild(0).getType() == n.getChild(1).getType();
			b = b || (n.getChild(0).getType() == Type.CSTRTMPL && n.getChild(1).getType() == Type.CSTR);
			test(b, "The two sides of the assignment have different types: "
					+ Helper.getTypeName(n.getChild(0).getType()) + " vs "
					+ Helper.getTypeName(n.getChild(1).getType()));
			// For subform ASSIGNdecl once scopes are set, the left-hand name must resolve to that very
			// node, so the assignment is its declaration.
			if ((n.getInstruction().getScope()) != null
					&& n.getSubform() == SubForm.ASSIGNdecl) {
				Node id = n.getChild(0);
				Node ref = id.resolveID();
				test(ref != null, "The name " + id.getText() + " from " + id
						+ "cannot be resolved.");
				test(ref == id, "The name " + id.getText()
						+ " does not refer to the right Node: " + id + " vs "
						+ ref);
			}
			break;
		case Form.COND:
			// Only in output may COND carry a third child, and that child must have form INSTRS.
			if (!this.inOutput)
				testNbChildren(n, 2);
			else
				testNbChildren(n, 2, 3);
			testType(n, Type.VOID);
			testType(n.getChild(0), Type.BOOL);
			testForm(n.getChild(1), Form.INSTRS);
			// The third child is checked only when it is present.
			if (this.inOutput && n.getNChildren()>2)
				testForm(n.getChild(2), Form.INSTRS);
			break;
		case Form.FORALL:
			// A FORALL needs an INT identifier, a SET-typed second child and an INSTRS third
			// child.
			testNbChildren(n, 3);
			testType(n, Type.VOID);
			testType(n.getChild(0), Type.INT);
			testForm(n.getChild(0), Form.ID);
			testType(n.getChild(1), Type.SET);
			testForm(n.getChild(2), Form.INSTRS);
			break;
		case Form.IDX:
			testNbChildren(n, 0, 2); // TODO add more tests
			testType(n, Type.VOID);
			break;
		case Form.INSTR:
			// With checkInput set, this always fails here. Otherwise it fails unless inOutput is
			// set.
			if (this.checkInput)
				test(false, "No INSTR node in input");
			if (!this.inOutput)
				test(false, "No INSTR node unless in output");
			break;
		case Form.VAL:
			// A FRESHVAR value may have up to two children, and every other VAL none.
			if (n.getSubform() != SubForm.FRESHVAR) {
				testNbChildren(n, 0);
			} else {
				testNbChildren(n, 0, 2);
			}
			break;
		case Form.ID:
			// An ID node may have one child only as the left side of an assignment with type CSTRTMPL;
			// otherwise it must have none.
			if (!(n.getParent().getForm() == Form.ASSIGN
					&& n.getParent().getChild(0) == n && n.getType() == Type.CSTRTMPL))
				testNbChildren(n, 0);
			else
				testNbChildren(n, 1);
			break;
		case Form.UNOP:
			testNbChildren(n, 1);
			switch (n.getSubform()) {
			// BOUND and VAL both need an INTVAR operand, and VAL must also yield INT. Other
			// subforms, apart from LENGTH, are checked only for their single child.
			case SubForm.BOUND:
				testType(n.getChild(0), Type.INTVAR);
				break;
			case SubForm.VAL:
				testType(n, Type.INT);
				testType(n.getChild(0), Type.INTVAR);
				break;
			// Array types are ARRAY or more; this case falls through to the empty default.
			case SubForm.LENGTH:
				test(n.getChild(0).getType() >= Type.ARRAY,
						"The node should have type of array but has type "
								+ Helper.getTypeName(n.getType()));
				testType(n, Type.INT);
			default:
			}
			break;
		case Form.NARYOP:
			// A NARYOP needs three children, the first of type INT.
			testNbChildren(n, 3);
			testType(n.getChild(0), Type.INT);
			break;
		case Form.BINOP:
			testNbChildren(n, 2);
			switch (n.getSubform()) {
			case SubForm.ARRAYACCESS:
				testType(n.getChild(1), Type.INT);
				// The element type is the array type minus ARRAY, e.g. INTARRAY gives INT.
				testType(n, n.getChild(0).getType() - Type.ARRAY);
				break;
			default:
			}
			break;
		case Form.TERNARYOP:
			testNbChildren(n, 3);
			switch (n.getSubform()) {
			// Only ITE has checks beyond the count: a BOOL condition, two branches of the same
			// type, and a result of that type. Other ternary subforms pass once they have three
			// children.
			case SubForm.ITE:
				testType(n.getChild(0), Type.BOOL);
				test(n.getChild(1).getType() == n.getChild(2).getType(),
						"The two branches of the ITE operator should be of the same type.");
				test(n.getChild(1).getType() == n.getType(),
						"The branches of the ITE operator should be of the same type as the ITE op.");
			}
			break;
		case Form.PARAMS:
			testType(n, Type.VOID);
			// A PARAMS node's parent must have form ID, CSTR or CSTRCALL.
			testForm(n.getParent(), Form.ID,Form.CSTR,Form.CSTRCALL);
			break;
		case Form.INCLUDE:
			testNbChildren(n, 1);
			testType(n, Type.VOID);
			break;
		case Form.STATEMENT:
			testType(n, Type.VOID);
			break;
		case Form.COMMENT:
			testNbChildren(n, 0);
			break;
		// In output, the single child may also be VOID instead of BOOL.
		case Form.CHECKER:
			testNbChildren(n, 1);
			testType(n, Type.VOID);
			if (!this.inOutput) {
				testType(n.getChild(0), Type.BOOL);

			} else {
				testType(n.getChild(0), new HashSet<Integer>(Arrays.asList(Type.BOOL, Type.VOID)));
			}
			break;
		case Form.PROPAG:
			testNbChildren(n, 1);
			testType(n, Type.VOID);
			testForm(n.getChild(0), Form.INSTRS);
			break;
		case Form.CSTRCALL:
			// A CSTRCALL needs an ID child and then a PARAMS child, and is itself type CSTR.
			testNbChildren(n, 2);
			testType(n, Type.CSTR);
			testForm(n.getChild(0), Form.ID);
			testForm(n.getChild(1), Form.PARAMS);
			break;
		case Form.VARREG:
			// With checkInput set, VARREG fails even before the child count is checked.
			if (this.checkInput)
				test(false, "No VARREG node in input");
			testNbChildren(n, 1);
			break;
		case Form.TOKEN:
			testNbChildren(n, 0);
			testType(n, Type.VOID);
			break;
		case Form.METHOD:
			// Outside output this fails first, so the child count matters only when inOutput is
			// set.
			if (!this.inOutput) {
				test(false, "No METHOD form should appear, unless in output.");
			}
			testNbChildren(n, 1);
			break;
		default:
			// Any form value not listed above fails.
			test(false,
					"Check Case not covered. This Form value does not exist.");
			break;
		}

	}

}
