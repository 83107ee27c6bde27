package fenmedex;

/**
 * Actors are the core devices by which a tree is traversed.
 * Here the tree traversal is mostly deep-first, with actions before or after children have been visited.
 */
public interface Actor {
    /**
     * Runs on n before its children are visited; after runs once they are done.
     */
    public void before(Node n);
    public void after(Node n);
    public void between(Node n);
}
