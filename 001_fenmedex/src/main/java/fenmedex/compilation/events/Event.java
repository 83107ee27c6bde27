package fenmedex.compilation.events;

import fenmedex.Node;
import fenmedex.tools.Copier;
import fenmedex.tools.Serializer;

/**
 * An event on which a propagator wakes up: a variable (an identifier or an array access) and an
 * event code (1 val, 2 min, 4 max, 6 bounds, 8 domain).
 */
public class Event {
	private Node var;
	private int ev;

	public Event(Node var, int ev) {
		this.var = var;
		this.ev = ev;
	}

	/**
	 * The copy gets its own copy of the variable, so later changes to one do not reach the other.
	 */
	public Event(Event e) {
		this(Copier.copy(e.var), e.ev);
	}

	public Node getVar() {
		return var;
	}

	public int getEv() {
		return ev;
	}

	public void setEv(int ev) {
		this.ev = ev;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Event && ((Event) o).ev == ev
				&& Serializer.toString(((Event) o).var).equals(Serializer.toString(var));
	}

	@Override
	public int hashCode() {
		return 31 * ev + Serializer.toString(var).hashCode();
	}
}
