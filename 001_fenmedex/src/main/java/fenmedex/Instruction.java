/*
 * Holds the data attached to one tree node: form, subform, type, text, a link back to its Node, a
 * scope and a set of annotations. When no scope is set here, scope lookup climbs the node's
 * parents. createScope runs ScopeFinder over the enclosing constraint and then returns whatever
 * getScope finds.
 */
package fenmedex;

import fenmedex.scopesAndVariables.Scope;
import fenmedex.scopesAndVariables.ScopeFinder;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Instruction{
    
    private int form;
    private int subform;

    private int type;
    private String text;

    private Node node;
    
    private Scope scope;
    private Set<String> annotation;



    public Instruction(String t){
	this(t,Form.UNKNOWN,SubForm.UNKNOWN,Type.UNKNOWN);
    }
    
    public Instruction(String t, int form,int subform,int type){
	setText(t);
	setNode(null);	
	setForm(form);
	setSubform(subform);
	setType(type);
    }

    public void setForm(int form){this.form=form;}
    public int getForm(){return form;}    
    public void setType(int type){this.type=type;}
    public int getType(){return type;}
    public void setText(String text){this.text=text;}
    public String getText(){return text;}        
    public void setNode(Node node){this.node=node;}
    public Node getNode(){return node;}    
    public void setSubform(int subform){this.subform=subform;}
    public int getSubform(){return subform;}
    public String toString(){return text;}

    // Scopes
    public void setScope(Scope scope){this.scope=scope;}
    /**
     * The node must be set before this is called. The climb stops at the root, which yields null
     * when no ancestor has a scope.
     */
    public Scope getScope(){
	// Here look up the tree to find a nearest scope
	if(scope==null && node.getParent()!=null)
	    return node.getParent().getInstruction().getScope();
	return scope;
    }
    
    // annotations
    public void addAnnotations(Collection<String> annots){
	if(annots==null) return;
	for(String annot:annots) addAnnotation(annot);
    }
    public void addAnnotation(String annot){
	// The set is created on first use, so getAnnotations returns null until an annotation has been
	// added.
	if(annotation==null) annotation = new HashSet<String>();
	annotation.add(annot);	
    }
    public boolean hasAnnotation(String annot){
	if(annotation==null) return false;
	return annotation.contains(annot);	
    }
    public void removeAnnotation(String annot){
	if(annotation!=null) annotation.remove(annot);
    }
    public Set<String> getAnnotations(){
	return annotation;
    }
    // Scope
    public Scope createScope(Constraints cs){
	Node n = getNode();
	
	if(n.getForm()==Form.CSTR){
	    new ScopeFinder(n,cs);
	}else{
	    // For a node that is not itself a constraint, the whole enclosing constraint is scanned.
	    Node c = n.getAncestorByForm(Form.CSTR);
	    // No enclosing constraint: print the ancestors for diagnosis
	    if(c == null) for(;n!=null;n=n.getParent()) System.err.println(n);
	    new ScopeFinder(c,cs);
	}
	return getScope();
    }
    
}
