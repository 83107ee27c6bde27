package fenmedex.transformation;

import fenmedex.Constraints;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.scopesAndVariables.ScopeFinder;

public class PostReplacement extends CallReplacement {
	private Constraints c;

	public PostReplacement(Node n, Constraints c, boolean onlymeta) {
		super(n, c, onlymeta);
		this.c = c;
		apply();
	}

	/**
	 * Collects subform IDXpost nodes and does not look inside them, so such nodes nested below one are
	 * not collected.
	 */
	protected void collectInto(Node n) {
		if (n.getSubform() != SubForm.IDXpost) {

			for (Node child : n.getChildren()) {
				collectInto(child);
			}
			return;
		}
		collect(n);
	}



	protected Node getReplacement(Node cstr, Node cstrcall) {
		new ScopeFinder(cstr, c);
		Node n = cstrcall.getParent();
		String[] names = null;

		// Names are the call's second child text, if present, followed by the text of the nearest
		// PROPAG ancestor.
		if (n.getChildren().size() > 1) {
			names = new String[] {
					n.getChild(1).getText(),
					n.getAncestorByForm(Form.PROPAG).getText() };
		} else {
			names = new String[] { (n).getAncestorByForm(Form.PROPAG)
					.getText() };
		}
		Node p = Constraints.getPropag(cstr, true, names);

		// p is attached to cstr only while ScopeFinder runs, so that p gets a scope; it is then
		// detached again.
		if (p.getScope() == null) {
			cstr.addChild(p);
			new ScopeFinder(cstr, c);
			cstr.removeChild(p);
		}
		return p.getChild(0);
	}

	protected boolean distrib() {
		return true;
	}

}
