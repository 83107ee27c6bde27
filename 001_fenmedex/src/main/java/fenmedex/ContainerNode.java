package fenmedex;

// A container node holds a set of nodes (typically, children)
// without taking over their parenthood
public class ContainerNode extends Node{

    public ContainerNode(String t){
	super(t,Form.CONTAINER,Type.UNKNOWN);	
    }
    public void addChild(Node child){
	children.add(child);
    }
    /**
     * Left empty so that adding a node here keeps its real parent link.
     */
    protected void updateParent(Node child){  }
    protected void removeParent(Node child){ }   
}
