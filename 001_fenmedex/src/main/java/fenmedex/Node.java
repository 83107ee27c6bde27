/*
 * Builds the mutable expression tree. Each node keeps an ordered child list, a link to its parent
 * and one Instruction, which holds the text, form, subform, type and scope. The child-editing
 * methods keep both links in step through updateParent, which first takes a node out of any former
 * parent's list. Form, subform and type queries delegate to the instruction, and normalizeChildren
 * flattens container children into the parent.
 */
package fenmedex;

import fenmedex.scopesAndVariables.Scope;
import fenmedex.verif.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Node {
    protected List<Node> children = new ArrayList<Node>();
    private Node parent = null;
    private Instruction instruction;
    private int ID;
    /**
     * Shared counter: each new node takes the current value as its ID and then increments it, so
     * IDs follow creation order from 0.
     */
    private static int nextID = 0;

    public Node(String text) {
        this(new Instruction(text));
    }

    public Node(String text, int form) {
        this(text, form, Type.UNKNOWN);
    }

    public Node(String text, int form, int type) {
        this(text, form, SubForm.NOSUB, type);
    }

    public Node(String text, int form, int subform, int type) {
        this(new Instruction(text, form, subform, type));
    }

    public Node(Instruction i) {
        setInstruction(i);
        ID = nextID++;
    }

    // ///////////////////
    // ///////////////////
    // // TREE ABILITIES
    // ///////////////////
    // ///////////////////

    private void setParent(Node p) {
        parent = p;
    }

    /**
     * Removes p from its former parent's child list before linking it here. Re-adding a node that
     * is already under this one moves it to the end: addChild appends first, and List.remove then
     * drops the first, older occurrence.
     */
    protected void updateParent(Node p) {
        if (p.getParent() != null) {
            Node oldparent = p.getParent();
            oldparent.removeChild(p);
        }
        p.setParent(this);
    }

    protected void removeParent(Node p) {
        p.setParent(null);
    }

    public void addChild(Node p) {
        children.add(p);
        updateParent(p);
    }

    public void addChildren(Collection<Node> p) {
        children.addAll(p);
        for (Node n : p) {
            updateParent(n);
        }
    }

    public void removeChildren(Collection<Node> c) {
        children.removeAll(c);
        for (Node n : c) {
            removeParent(n);
        }
    }

    /**
     * p is detached before indexOf because removing p from this same list could shift ref's index.
     * If ref is not a child, indexOf gives -1 and List.add throws IndexOutOfBoundsException.
     */
    public void addChildBefore(Node p, Node ref) {
        updateParent(p);
        int i = children.indexOf(ref);
        children.add(i, p);
    }

    public void addChildrenBefore(Collection<Node> p, Node ref) {
        int i = children.indexOf(ref);
        children.addAll(i, p);
        for (Node n : p) {
            updateParent(n);
        }
    }

    /**
     * If ref is missing, i is -1, so p is inserted at index 0.
     */
    public void addChildAfter(Node p, Node ref) {
        updateParent(p);
        int i = children.indexOf(ref);
        children.add(i + 1, p);
    }

    // by reference
    public void replaceChild(Node p, Node ref) {
        // ref loses its parent link but keeps its own children. If ref is missing, set(-1) throws.
        int i = children.indexOf(ref);
        children.set(i, p);
        updateParent(p);
        removeParent(ref);
    }

    // by index
    public void replaceChild(Node p, int i) {
        Node ref = children.get(i);
        children.set(i, p);
        updateParent(p);
        removeParent(ref);
    }

    public void removeChild(Node p) {
        // removeParent runs whether or not p was in the list, so p's parent link is cleared either
        // way.
        children.remove(p);
        removeParent(p);
    }

    public void removeChild(int n) {
        removeParent(children.remove(n));
    }

    public Node getParent() {
        return parent;
    }

    /**
     * The search starts at the parent, never at this node, and returns null when no ancestor has
     * the form.
     */
    public Node getAncestorByForm(int form) {
        Node curp = parent;
        while (curp != null && curp.getForm() != form) {
            curp = curp.parent;
        }
        return curp;
    }

    public Node getAncestorBySubform(int subform) {
        Node curp = parent;
        while (curp != null && curp.getSubform() != subform) {
            curp = curp.parent;
        }
        return curp;
    }

    /**
     * Returns the live list, so edits made through it skip the parent bookkeeping.
     */
    public List<Node> getChildren() {
        return children;
    }

    public int getNChildren() {
        return children.size();
    }

    public void removeAllChildren() {
        for (Node n : children) {
            removeParent(n);
        }
        children.clear();
    }

    public Node getChild(int i) {
        return getChildren().get(i);
    }

    // ///////////////////
    // ///////////////////
    // // INSTRUCTION ABILITIES
    // ///////////////////
    // ///////////////////

    public void setInstruction(Instruction instruction) {
        // An instruction belongs to one node at a time: the node that held it loses it and is left
        // with a null instruction, which hasInstruction reports.
        this.instruction = instruction;
        // clear "previous" node vis-a-vis instruction
        if (instruction.getNode() != null) {
            this.instruction.getNode().instruction = null;
        }
        this.instruction.setNode(this);
    }

    public Instruction getInstruction() {
        return instruction;
    }

    public String getText() {
        return getInstruction().getText();
    }

    public String text() {
        return getText();
    }

    public int getType() {
        return instruction.getType();
    }

    public int getForm() {
        return instruction.getForm();
    }

    public int getSubform() {
        return instruction.getSubform();
    }

    /**
     * Only for form ID. Returns null without a scope and throws when the scope cannot resolve the
     * text.
     */
    public Node resolveID() {
        Assert.form(this, Form.ID);
        Scope sc = instruction.getScope();
        if (sc == null) {
            return null;
        }
        Node n = sc.resolve(instruction.getText());
        if (n == null) {
            throw new RuntimeException("Symbol not found: " + instruction.getText());
        }
        return n;
    }


    public void setScope(Scope s) {
        instruction.setScope(s);
    }

    public Scope getScope() {
        return instruction.getScope();
    }

    public boolean hasInstruction() {
        if (instruction != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // Shows this node's instruction, then the parent's instruction in braces, or empty braces
        // for a root.
        return instruction.toString() + "{" + (parent != null ? parent.instruction.toString() : "") + "}";
    }

    // inline the children of container nodes
    public void normalizeChildren() {
        // Copies first because removeAllChildren empties the list. Children of form CONTAINER nodes are
        // spliced in one level deep, in order, and the container itself is dropped.
        List<Node> l = new ArrayList<Node>(getChildren());
        removeAllChildren();
        for (Node n2 : l) {
            if (n2.getForm() == Form.CONTAINER) {
                // The container's list is copied because each addChild detaches n3 from the
                // container, which removes it from the list being walked.
                List<Node> l2 = new ArrayList<Node>(n2.getChildren());
                for (Node n3 : l2) {
                    addChild(n3);
                }
            } else {
                addChild(n2);
            }
        }
    }
}
