/*
 * Unchecked error for bad input; a NodeWithSource message starts with its location.
 */
package fenmedex;

public class InputException extends RuntimeException{
    public InputException(Node n, String msg){
	super(msg+" "+n.toString());
    }
    public InputException(NodeWithSource n, String msg){
	super(n.getErrorLocation() +": "+msg);
    }
}
