package fenmedex.compilation.events;

import fenmedex.AR.Simplification;
import fenmedex.Constraints;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.tools.Copier;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collection of events.
 */
public class Events {

	/**
	 * Map from the name of a propagator (as given by
	 * {@link Constraints#getPropagatorName(Node)}) to a set of events.
	 */
	private Map<String, Set<Event>> events = new HashMap<String, Set<Event>>();

	/**
	 * Events of propagators that share a name go into one set, and the HashSet drops an event
	 * equal to one already stored.
	 */
	public void addEvent(Node p, Event e) {
		String name = Constraints.getPropagatorName(p);
		if (!events.containsKey(name)) {
			events.put(name, new HashSet<Event>());
		}
		events.get(name).add(e);
	}

	/**
	 * Returns all events of the given propagator.
	 * @param p a propagator
	 * @return a set of events
	 */
	public Set<Event> getEvents(Node p) {
		String name = Constraints.getPropagatorName(p);
		if (events.containsKey(name)) {
			// Returns the stored set itself, so changes by the caller change this collection. The
			// empty set below is new each time and is not stored.
			return events.get(name);
		}
		return new HashSet<Event>();
	}

	/**
	 * For the input set of events, return a copy in which events of
	 * type 4 and type 2 are transformed into events of type 6.
	 * @param evs a set of events
	 * @return a copy of the input with rules applied.
	 */
	public Set<Event> minmaxtobnd(Set<Event> evs) {
		Set<Event> res = new HashSet<Event>();
		for (Event e : evs) {
			// Each event is copied before retyping, so the input set is left unchanged. Event
			// types other than 4 and 2 keep their type.
			Event e2 = new Event(e);
			if (e.getEv() == 4) {
				e2.setEv(6);
			} else if (e.getEv() == 2) {
				e2.setEv(6);
			}
			res.add(e2);
		}
		return res;
	}

	/**
	 * Creates a map that associates the name of a variable to a set of
	 * events.
	 * @param evs a set of events
	 * @return a map from variable to events
	 */
	public Map<String, Set<Event>> getByVariable(Set<Event> evs) {
		Map<String, Set<Event>> map = new HashMap<String, Set<Event>>();
		for (Event e : evs) {
			String n = "";
			// Form ID events are keyed by their own text, all others by the text of child 0. So
			// every index set of one array shares one key. Empty input gives an empty map.
			if (e.getVar().getForm() == Form.ID) {
				n = e.getVar().getText();
			} else { // domain of array r[i]
				n = e.getVar().getChild(0).getText();
			}
			if (!map.containsKey(n)) {
				map.put(n, new HashSet<Event>());
			}
			map.get(n).add(e);
		}
		return map;
	}
	
	/**
	 * Creates a map that associates the type of an event to a set of events
	 * of that type.
	 * @param evs a set of events
	 * @return a map from event type to events
	 */
	public Map<Integer, Set<Event>> getByEventType(Set<Event> evs) {
		Map<Integer, Set<Event>> map = new HashMap<Integer, Set<Event>>();
		for (Event e : evs) {
			Integer n = e.getEv();
			if (!map.containsKey(n)) {
				map.put(n, new HashSet<Event>());
			}
			map.get(n).add(e);
		}
		return map;
	}

	/**
	 * For a given set of events, combine them in one event per variable
	 * and event type. Use the union of all array domains for arrays.
	 * @param evs set of events
	 * @return a new set of events
	 */
	public Set<Event> simplify(Set<Event> evs) {

		// divide in variables (arities)
		Map<String, Set<Event>> map = getByVariable(evs);
		
		
		// result
		Set<Event> res = new HashSet<Event>();

		// Exactly one event comes out per variable and event type. For example, three type-2
		// events on r give one type-2 event.
		for (String n : map.keySet()) {

			// divide in event type
			Map<Integer, Set<Event>> map2 = getByEventType(map.get(n));
			
			// combine events (for an array this will combine the domains)
			for (Integer i : map2.keySet()) {
				res.add(combineEvents(map2.get(i)));
			}
			
		}
		return res;
	}
	
	/**
	 * Removes events that are trivially covered by another event.
	 *
	 * @param evs set of events
	 * @param coveredby map from event types to sub event types
	 * @return a new set of events
	 */
	public Set<Event> removeMoreSpecificEvents(Set<Event> evs, Map<Integer, List<Integer>> coveredby) {
		Map<String, Set<Event>> map = getByVariable(evs);
		Set<Event> res = new HashSet<Event>();
		for (String n : map.keySet()) {
			Map<Integer, Set<Event>> map2 = getByEventType(map.get(n));
			for (Integer i : map2.keySet()) {
				boolean betterfound = false;
				// Every event type present must have an entry in coveredby, or the loop fails on
				// null. Type i is dropped when any listed type occurs for the same variable, never
				// across variables.
				for (Integer j : coveredby.get(i)) {
					if (map2.containsKey(j)) {
						betterfound = true;
					}
				}
				if (!betterfound) {
					res.addAll(map2.get(i));
				}
			}
		}
		return res;
	}	

	/**
	 * Combine the input events into one, the variable being the union of
	 * the input ones (for array domains).
	 * @param es a set of events for one specific (variable,event)
	 * @return an event
	 */
	private Event combineEvents(Set<Event> es) {
		// Returns null for an empty set. simplify never passes one, because getByEventType only
		// creates non-empty sets.
		Event res = null;
		for (Event e : es) {
			if (res == null) {
				// The first event's variable is copied before simplification, so input events are
				// not modified. Later events give only their child 1.
				Node n = Copier.copy(e.getVar());
				Simplification.simplify(n);
				res = new Event(n, e.getEv());
			} else {
				Node n1 = res.getVar();
				// Only subform ARRAYACCESS merges indexes. For any other subform, later events are
				// discarded and the kept one depends on HashSet iteration order.
				if (n1.getSubform() == SubForm.ARRAYACCESS) {
					// transform r[i] into r[i]+j
					Node c1 = n1.getChild(1);

					Node c2 = Copier.copy(e.getVar().getChild(1));
					// combine i+j
					Node union = new Node("union", Form.EXTOP, SubForm.UNION, Type.SET);
					union.addChild(c1);
					union.addChild(c2);
					// add i+j as index
					n1.addChild(union);
					Simplification.simplify(n1);
				}
			}
		}
		return res;
	}
	
	
	/**
	 * Replace ranges in the index of array domains by connections.
	 * Should not be used unless all connections are encoded in the engine
	 * (e.g. replace i..j by i+j).
	 * @param evs set of events whose array domains are changed in place
	 */
	public void simplifyArrayRanges(Set<Event> evs) {
		
		for (Event e : evs) {
			// Changes the events in place. Only subform ARRAYACCESS variables are touched: child 1 is
			// replaced by a new node holding a copy of child 0.
			if (e.getVar().getSubform() == SubForm.ARRAYACCESS) {
				// replace /i..j/ by /i+j/
				Node rng = new Node("rng", Form.UNOP, SubForm.RANGE, Type.SET);
				
				rng.addChild(Copier.copy(e.getVar().getChild(0)));
	
				e.getVar().replaceChild(rng,1);
			}
		}
	}
	
}
