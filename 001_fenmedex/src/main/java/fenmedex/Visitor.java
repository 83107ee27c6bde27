/*
 * Walks a node tree depth-first, calling the actor's before on entry, between (with the parent)
 * between siblings, and after at the end.
 */
package fenmedex;

public class Visitor {
    private Actor actor;

    public Visitor(Actor actor) {
        this.actor = actor;
    }

    public void visit(Node n) {
        actor.before(n);
        boolean first = true;
        for (Node n2 : n.getChildren()) {
            if (!first) {
                actor.between(n);
            } else {
                first = false;
            }
            visit(n2);
        }
        actor.after(n);
    }
}
