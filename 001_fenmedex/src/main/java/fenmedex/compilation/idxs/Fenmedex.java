package fenmedex.compilation.idxs;

import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.compilation.events.Event;
import fenmedex.compilation.events.Events;
import fenmedex.scopesAndVariables.FreeVariables;
import fenmedex.scopesAndVariables.Scope;
import fenmedex.tools.Copier;
import fenmedex.tools.Printer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Set of fenmedex used in a proposal.
 * 
 * The main elements of a indexical are the parts (intervals), output
 * variable (optional) and input variables. These sub components are
 * not extracted by this class but grouped here (see {@link IndexicalFinder1}).
 * In this class, they are accessed by Fenmedex (e.g. {@link #getParts()}).
 * 
 */
public class Fenmedex {

	/**
	 * Number of fenmedex, i.e.,
	 * should be the size of parts, outputvars and invars.
	 */
	// Integer instead of int simplifies code
	private Integer nbIdx;
	/**
	 * Set of intervals and fenmedex that include this interval.
	 * This does not include forall in which the interval is included.
	 */
	private Map<Node,Set<Integer>> partOf;
	/**
	 * Fenmedex for which this variable is output.
	 */
	private Map<Node,Set<Integer>> outputvarOf;
	/**
	 * Fenmedex for which this variable is input.
	 */
	private Map<Node,Set<Integer>> inputvarOf;
	/**
	 * Index numbers and corresponding intervals.
	 * Point 0 for the forall line.
	 */
	private List<Set<Node>> parts;
	/**
	 * Index numbers and corresponding output variables.
	 * No forall line (no outputvar).
	 * A null element corresponds to a free X (no outputvar).
	 */
	private List<Node> outputvars;
	/**
	 * Index numbers and corresponding input variables.
	 * Point 0 for the forall line.
	 */
	private List<Set<Node>> inputvars;
	/**
	 * Indicators that correspond to a given indexical.
	 * This is the inverse map for parts etc.
	 * TODO: this is an ugly approach: if the map were directly aligned with
	 *       the data structure (notably parts, intervals etc.), these problems
	 *       could be prevented.
	 */
	private Map<Node,Set<Integer>> idxs;
	
	/**
	 * Events attached to these fenmedex.
	 */
	private Events evts;
	
	/**
	 * All members list are empty. Not even empty intervals are
	 * added.
	 */
	public Fenmedex() {
		nbIdx = new Integer(0);
		partOf = new HashMap<Node,Set<Integer>>();
		outputvarOf = new HashMap<Node,Set<Integer>>();
		inputvarOf = new HashMap<Node,Set<Integer>>();
		parts = new ArrayList<Set<Node>>();
		outputvars = new ArrayList<Node>();
		inputvars = new ArrayList<Set<Node>>();
		idxs = new HashMap<Node,Set<Integer>>();
	}

	/**
	 * Creates a new indexical in the index.
	 * The indicator must be the root subtree of the indexical.
	 * This adds an empty indexical with no parts etc.
	 * @param n root subtree of indexical
	 */
	public void newIndexical(Node n) {
		// register the indexical under its enclosing constraint
		Node c = n.getAncestorByForm(Form.PROPAG);
		// Fenmedex are grouped by their nearest form PROPAG ancestor; collectEvents2 reads input
		// variables through this grouping.
		if (idxs.get(c) == null) {
			idxs.put(c, new HashSet<Integer>());
		}
		idxs.get(c).add(nbIdx);
		
		// add empty indexical
		parts.add(nbIdx, new HashSet<Node>());
		inputvars.add(nbIdx, new HashSet<Node>());
		
		// set up output variable
		if (n.getChildren().size() > 0) {
			// output variable found: point to it
			outputvars.add(nbIdx, n.getChild(0));
			if (outputvarOf.get(n.getChild(0)) == null) {
				outputvarOf.put(n.getChild(0), new HashSet<Integer>());
			}
			outputvarOf.get(n.getChild(0)).add(nbIdx);
		} else {
			outputvars.add(nbIdx, null);
		}
		
		// add indexical as interval in case it is nested under a forall
		addPart(n, nbIdx);
		
		// find parts (up to forall)
		n = n.getParent().getParent(); // first intervaldesc
		// Climbs two levels at a time while the form is COND, TERNARYOP or FORALL, and stops at the first other form.
		// Form COND (if) and TERNARYOP (if ... else) ancestors become parts; form FORALL ancestors become forall parts.
		while (n.getForm() == Form.COND || n.getForm() == Form.TERNARYOP || n.getForm() == Form.FORALL) {
			if (n.getForm() != Form.FORALL) {
				addPart(n, nbIdx);
			} else {
				addPartForall(n, nbIdx);
			}
			n = n.getParent().getParent();
		}
		// Incremented last, so every call above uses the new indexical's number.
		nbIdx = nbIdx + 1;
	}

	/**
	 * Add n as part of indexical idx.
	 * This functions assumes that n is in a forall.
	 * It first checks that the part has not already been found.
	 * If not, it adds the part and finds input/output variables
	 * of the part.
	 * 
	 * @param n the forall node
	 * @param idx index of the indexical
	 */
	public void addPartForall(Node n, int idx) {
		// Nodes not of form FORALL are ignored. Only child 1, the body, is scanned.
		if (n.getForm() != Form.FORALL) {
			return;
		}
		// This check ends the recursion, since IndexicalFinder1 can call back here for the same
		// part.
		if (parts.get(idx).contains(n)) {
			return;
		}
		parts.get(idx).add(n);
		if (partOf.get(n) == null) {
			partOf.put(n, new HashSet<Integer>());
		}
		partOf.get(n).add(idx);

		// find input variables:
		// descend into the body to find relations between parts
		// Well this probably gives wrong results if there are multiple forall's, but is
		// something like that even possible in a valid indexical?
		new IndexicalFinder1(n.getChild(1), idx, this);
	}

	/**
	 * Add n as part of indexical idx.
	 * This functions assumes that n is *not* in a forall.
	 * It first checks that the part has not already been found.
	 * If not, it adds the part and finds input/output variables
	 * of the part.
	 * @param n the part
	 * @param idx index of the indexical
	 */
	public void addPart(Node n, int idx) {
		// Same guard as addPartForall: IndexicalFinder1 may reach this part again.
		if (parts.get(idx).contains(n)) {
			return;
		}
		parts.get(idx).add(n);
		if (partOf.get(n) == null) {
			partOf.put(n, new HashSet<Integer>());
		}
		partOf.get(n).add(idx);

		// find input variables:
		// descend into the part to find relations between parts
		new IndexicalFinder1(n, idx, this);
	}

	/**
	 * Add n as input variable of indexical idx.
	 * It first checks that the variable has not already been found.
	 * @param n the input variable
	 * @param idx index of the indexical
	 */
	public void addInputVar(Node n, int idx) {
		// A variable already recorded for idx is ignored, so repeated visits add nothing.
		if (inputvars.get(idx).contains(n)) {
			return;
		}
		inputvars.get(idx).add(n);
		if (inputvarOf.get(n) == null) {
			inputvarOf.put(n, new HashSet<Integer>());
		}
		inputvarOf.get(n).add(idx);
	}

	/**
	 * @return Number of fenmedex, i.e.,
	 * 			should be the size of parts, outputvars and invars.
	 */
	public Integer getNbIdx() {
		return nbIdx;
	}
	/**
	 * 
	 * @param nbIdx Number of indexical, i.e.,
	 * 			should be the size of parts, outputvars and invars
	 */
	public void setNbIdx(Integer nbIdx) {
		this.nbIdx = nbIdx;
	}

	/**
	 * @return Set of intervals and fenmedex that include this interval.
	 *         This does not include forall in which the interval is included.
	 */
	public Map<Node, Set<Integer>> getPartOf() {
		return partOf;
	}

	/**
	 * @param partOf Set of intervals and fenmedex that include this interval.
	 *         This does not include forall in which the interval is included.
	 */
	public void setPartOf(Map<Node, Set<Integer>> partOf) {
		this.partOf = partOf;
	}

	/**
	 * @return Fenmedex for which this variable is output.
	 */
	public Map<Node, Set<Integer>> getOutputvarOf() {
		return outputvarOf;
	}
	/**
	 * @param outputvarOf Fenmedex for which this variable is output.
	 */
	public void setOutputvarOf(Map<Node, Set<Integer>> outputvarOf) {
		this.outputvarOf = outputvarOf;
	}

	/**
	 * @return Fenmedex for which this variable is input.
	 */
	public Map<Node, Set<Integer>> getInputvarOf() {
		return inputvarOf;
	}

	/**
	 * @param inputvarOf Fenmedex for which this variable is input.
	 */
	public void setInputvarOf(Map<Node, Set<Integer>> inputvarOf) {
		this.inputvarOf = inputvarOf;
	}

	/**
	 * @return Fenmedex and corresponding intervals.
	 * Point 0 for the forall line.
	 */
	public List<Set<Node>> getParts() {
		return parts;
	}

	/**
	 * @param parts Fenmedex and corresponding intervals.
	 * Point 0 for the forall line.
	 */
	public void setParts(List<Set<Node>> parts) {
		this.parts = parts;
	}

	/**
	 * @return Fenmedex and corresponding output variables.
	 * No forall line (no outputvar).
	 * A null element corresponds to a free X (no outputvar).
	 */
	public List<Node> getOutputvars() {
		return outputvars;
	}
	/**
	 * @param outputvars Fenmedex and corresponding output variables.
	 * No forall line (no outputvar).
	 * A null element corresponds to a free X (no outputvar).
	 */
	public void setOutputvars(List<Node> outputvars) {
		this.outputvars = outputvars;
	}

	/**
	 * @return Fenmedex and corresponding input variables.
	 * Point 0 for the forall line.
	 */
	public List<Set<Node>> getInputvars() {
		return inputvars;
	}

	/**
	 * @param inputvars Fenmedex and corresponding input variables.
	 * Point 0 for the forall line.
	 */
	public void setInputvars(List<Set<Node>> inputvars) {
		this.inputvars = inputvars;
	}
	
	
	
	/**
	 * Sets the map from constraint to idx.
	 * 
	 * @param idxs map from constraint to idx
	 */
	public void setIdxs(Map<Node, Set<Integer>> idxs) {
		this.idxs = idxs;
	}

	/**
	 * @return the map from constraint to idx.
	 */
	public Map<Node, Set<Integer>> getIdxs() {
		return idxs;
	}
	
	/**
	 * Returns the set of idx that belongs to prop,
	 * or the empty set.
	 * 
	 * @param prop a constraint
	 * @return all fenmedex in prop
	 */
	public Set<Integer> getIdxs(Node prop) {
		Set<Integer> ret = idxs.get(prop);
		if (ret != null) {
			return ret;
		} else {
			// A new empty set is returned without being stored.
			return new HashSet<Integer>();
		}
	}
	
	
	
	/**
	 * Collects all events.
	 * 
	 * @param n the node to search
	 * @param evs the events collected so far
	 */
	public void collectEvents(Node n, Events evs) {
		// Only forms CONTAINER, CSTRS and CSTR are descended. Form PROPAG nodes collect events. Subtrees of any
		// other form are skipped.
		switch (n.getForm()) {
		case Form.CONTAINER:
		case Form.CSTRS:
		case Form.CSTR:
			for (Node n2 : n.getChildren()) {
				collectEvents(n2, evs);
			}
			break;
		case Form.PROPAG:
			collectEvents2(n, evs);
			break;
		}
	}

	/**
	 * Collects all possible events that can trigger n.
	 * @param n a constraint
	 * @param evs the events collected so far
	 */
	private void collectEvents2(Node n, Events evs) {
		// Input variables of all fenmedex of the constraint are merged, so a shared input yields
		// one event. A constraint with no fenmedex yields none.
		Set<Integer> idxs = getIdxs().get(n);
		Set<Node> iv = new HashSet<Node>();
		if (idxs != null) {
			for (Integer i : idxs) {
				iv.addAll(getInputvars().get(i));
			}
		}
		for (Node n2 : iv) {
			int ev = 0;
			// The input's parent subform sets the event type: MIN gives 2, MAX gives 4, DOM gives 8,
			// VAL gives 1. Other subforms leave 0, print a message and add no event.
			switch (n2.getParent().getSubform()) {
			case SubForm.MIN:
				ev = 2;
				break;
			case SubForm.MAX:
				ev = 4;
				break;
			case SubForm.DOM:
				ev = 8;
				break;
			case SubForm.VAL:
				ev = 1;
				break;
			}
			if (ev > 0) {
				if (n2.getForm() == Form.ID) {
					evs.addEvent(n, new Event(Copier.copy(n2), ev));
				} else {
					// this has type ARRAYDOMAIN
					Node n3 = Copier.copy(n2);
					Node n4 = n3.getChild(1);
					n3.removeChild(n4);
					
					// replace the indexical with a set
					n4 = replaceIndexBySet(n4, n2.getInstruction().getScope());
					n3.addChild(n4);
					
					evs.addEvent(n, new Event(n3, ev));
				}
			} else if (ev == 0) {
				System.out.println("Unknown event " + n2.getParent().getText());
				System.out.println(Printer.toString(n2.getParent().getParent().getParent()));
			}
		}
	}


	/**
	 * Sets the events map.
	 * 
	 * @param evts the events to set
	 */
	public void setEvents(Events evts) {
		this.evts = evts;
	}


	/**
	 * @return the events
	 */
	public Events getEvents() {
		return evts;
	}

	/**
	 * For a given indexical (e.g. I[i][X]),
	 * replace the index by a set.
	 * @param n indexical (must have ARRAYDOMAIN)
	 * @param s associated scope
	 * @return AST of the corresponding set
	 */
	private Node replaceIndexBySet(Node n, Scope s) {
		// find identifiers
		Set<String> fis = FreeVariables.getFreeIndices(n);
		
		// {i}+... if needed
		Node cur = new Node("{", Form.EXTOP, SubForm.SETEXTENSION, Type.SET); 
		cur.addChild(n);
		
		// Each round expands the current free indices and collects the free indices of their
		// definitions for the next round. The loop ends once a round finds none. Every index must
		// resolve in s.
		while(!fis.isEmpty()) {
			Set<String> fis2 = new HashSet<String>();
			for (String fi : fis) {
				
				// replace it by definition
				fis2.remove(fi);
				Node def = s.resolve(fi).getParent();
				// only replace it if defined (should always be the case)
				if (def.getForm() != Form.PARAMS) {
					// fi is variable
					def = def.getChild(1);
					def = Copier.copy(def);
					fis2.addAll(FreeVariables.getFreeIndices(def));
					// combine parts with cur
					Node union = new Node("union", Form.NARYOP, SubForm.UNION, Type.SET); 
					union.addChild(new Node(fi, Form.ID, Type.INT)); // member
					union.addChild(def);
					union.addChild(cur);
					cur = union;
				}
			}
			fis = fis2;
		}
		return cur;
	}
}
