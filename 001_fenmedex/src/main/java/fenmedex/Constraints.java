/*
 * Keeps a registry of constraint definitions by name, where one name can hold several overloads
 * that differ in their argument type sequence. addConstraints walks CONTAINER and CSTRS trees and
 * registers each CSTR node, rejecting those with no variable argument and those whose name and
 * exact argument types are already registered. getConstraintForCall first looks for an overload
 * whose types equal the call's, then for one where the call passes INT or BOOL for a v parameter;
 * in that case it returns a grounded, simplified copy. Static helpers pick a propagator or checker
 * by preferred name, derive one from the other on request, and build names from type letters. The
 * class also serves as the outermost Scope, where use fails on unregistered names.
 */
package fenmedex;

import fenmedex.AR.Simplification;
import fenmedex.functions.check2prop.Check2Prop;
import fenmedex.scopesAndVariables.Scope;
import fenmedex.tools.Copier;
import fenmedex.tools.Helper;
import fenmedex.tools.Printer;
import fenmedex.tools.Serializer;
import fenmedex.transformation.CheckCreator;
import fenmedex.transformation.GroundVarToBool;
import fenmedex.transformation.GroundVarToInt;
import fenmedex.verif.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Constraints implements Scope{
    // Indexed by name
    private Map<String,Set<Node>> cstrs;

    public Constraints(){
	cstrs = new HashMap<String,Set<Node>>();
    }

    public void addConstraints(Node n){
	addConstraints(n,false);
    }
    /**
     * Container and CSTRS nodes are flattened recursively, so nested groups all land in the one
     * registry; any other form throws VisitException. The silent flag is handed down unchanged to
     * each addConstraint call.
     */
    public void addConstraints(Node n, boolean silent){
	switch(n.getForm()){
	case Form.CONTAINER:
	case Form.CSTRS:
	    for(Node child: n.getChildren())
		addConstraints(child,silent);
	    break;
	case Form.CSTR:
	    addConstraint(n,silent);
	    break;
	default:
	    throw new VisitException(n);
	}
    }
    public void addConstraint(Node n){
	addConstraint(n,false);
    }
    /**
     * Child 0 is the argument list. When silent is true, a constraint with no variable argument or
     * with an already registered signature is dropped and no error is raised; otherwise
     * InputException is thrown.
     */
    public void addConstraint(Node n, boolean silent){
	assert n.getForm() == Form.CSTR;
	
	// Check that one of the arguments is a variable
	boolean ok = true;
	boolean hasvar = false;
	for(Node arg: n.getChild(0).getChildren()){
	    // The type code's last two digits give the base kind and the hundreds give the array
	    // depth. Kinds INTVAR, CSTR and CSTRTMPL (named v, c, C by getnameOfType) count as variables.
	    int type = arg.getType()%Type.ARRAY;
	    if(type==Type.INTVAR || type==Type.CSTR || type==Type.CSTRTMPL)
		hasvar = true;
	}
	if(!hasvar){
	    if(!silent){
		String argTypes = "";
		for(Node arg: n.getChild(0).getChildren())				
		    argTypes += Helper.getTypeName(arg.getType()) + " ";					
		throw new InputException(n,"Defining a constraint with no variable: "+n.getText()+" with args: "+argTypes);
	    }
	    ok = false;
	}
	// Duplicates are judged by matchArgs, which needs exactly equal type codes. So c(v,i) and
	// c(v,v) are both kept as overloads, while a second c(v,i) is rejected.
	if(ok){
	    // Check: same name, same arguments
	    if(cstrs.containsKey(n.getText())){
		for(Node other: cstrs.get(n.getText())){
		    if(matchArgs(n.getChild(0),other.getChild(0))){
			if(!silent){
			    String argTypes = "";
			    for(Node arg: other.getChild(0).getChildren())				
				argTypes += Helper.getTypeName(arg.getType()) + " ";					
			    throw new InputException(n,"Redefining a constraint that already exists: "+n.getText()+" with args: "+argTypes);
			}
			ok = false;
		    }
		}
	    }else{
		// A new name gets an empty set here, and ok is still true, so the add below puts the
		// constraint in it.
		cstrs.put(n.getText(),new HashSet<Node>());
	    }
	}
	if(ok) cstrs.get(n.getText()).add(n);
    }

    /** Checks that there a constraint with same name AND same type already defined **/
    public boolean hasSameConstraint(Node n){
	assert n.getForm()==Form.CSTR;
	
	if(!cstrs.containsKey(n.getText())){			
	    return false;
	} else {		    
	    for(Node other: cstrs.get(n.getText())){	    
		if(matchArgs(n.getChild(0),other.getChild(0))){		    
		    return true;
		}
	    }
	    return false;
	}
    }
    /**
     * The pseudo-names allcstrs and allcstrsalpha, in any case, always count as present, because
     * getConstraints expands them to every registered constraint.
     */
    public boolean hasConstraint(String text){
	if(cstrs.containsKey(text) 
	   || text.equalsIgnoreCase("allcstrs") 
	   || text.equalsIgnoreCase("allcstrsalpha"))
	    return true;
	return false;
    }



    
    /// Return the constraint definitions, or an empty collection if there are none
    public Collection<Node> getConstraints(String name){
	// A registered name is checked before the pseudo-names. For a real name the map's own set is
	// returned, so adding to the result changes the registry.
	if(cstrs.containsKey(name))
	    return cstrs.get(name);
	else if(name.equalsIgnoreCase("allcstrs"))
	    return getAllCstrs();
	else if(name.equalsIgnoreCase("allcstrsalpha"))
	    return getAllCstrsAlpha();
	return new HashSet<Node>();
    }



    /**
     * Names come in HashMap order, so the order is unspecified. getAllCstrsAlpha sorts the names
     * case-insensitively, but the overloads under one name still come in HashSet order.
     */
    public Collection<Node> getAllCstrs(){
	Collection<Node> result = new ArrayList<Node>();
	for(String key:cstrs.keySet())
	    for(Node cstr : cstrs.get(key))
		result.add(cstr);		
	return result;	
    }
    public Collection<Node> getAllCstrsAlpha(){
	Collection<Node> result = new ArrayList<Node>();
	List<String> names = new ArrayList<String>(cstrs.keySet());
	Collections.sort(names,String.CASE_INSENSITIVE_ORDER);
	for(String key: names)
	    for(Node cstr : cstrs.get(key))
		result.add(cstr);		
	return result;	
    }

    
    //// CSTRCALL

    /** Get the constraint corresponding to calledCstr **/
    public Node getConstraintForCall(Node call){
	Assert.form(call,Form.CSTRCALL);
	Collection<Node> cstr = getConstraints(call.getChild(0).getText());
	for(Node other:cstr){
	    if(matchArgs(call.getChild(1),other.getChild(0))){
		return other;
	    }
	}

	// this allows the generation of code for free variables propagator for constants vaiables
	// here the instantiation of var var constants is necessary and the propag is specialized
	for(Node other:cstr){
	    if(matchArgsWithGround(call.getChild(1),other.getChild(0))){
		return groundVarsForCall(other,call);
	    }
	}

	throw new InputException(call,"Calling a constraint which has no definition: "+Serializer.toString(call)+" in "+call.getAncestorByForm(Form.CSTR).getText());
    }
    /**
     * Here the node is shaped like a definition: its own text is the name and child 0 holds the
     * arguments. Only exact type matching is tried, with no grounding.
     */
    public Node getOriginalConstraint(Node call){
	Collection<Node> cstr = getConstraints(call.getText());
	for(Node other:cstr){
	    if(matchArgs(call.getChild(0),other.getChild(0))){
		return other;
	    }
	}	
	throw new InputException(call,"retrieving a constraint which does not exist: "+Serializer.toString(call));
    }
    /**
     * Works on a copy, so the registered definition is never altered. A v parameter is grounded to
     * int when the call passes kind INT, or to bool when it passes kind BOOL, at the same depth. The
     * result is then simplified.
     */
    private static Node groundVarsForCall(Node cstr, Node call){
	cstr = Copier.copy(cstr);
	Iterator<Node> defIter = cstr.getChild(0).getChildren().iterator();
	Iterator<Node> callIter = call.getChild(1).getChildren().iterator();		
	// This is only reached for pairs that matchArgsWithGround accepted, so the two lists have the
	// same length and the iterators stay in step.
	while(defIter.hasNext()){
	    Node n1 = defIter.next();
	    int t1=n1.getType();
	    int t2=callIter.next().getType();
	    // Example: a parameter of kind v at depth 0 called with an INT at depth 0 is grounded to
	    // int. An array of v called with a single INT has a different depth and is left alone.
	    if(t1%Type.ARRAY==Type.INTVAR && t2%Type.ARRAY==Type.INT &&( t1/Type.ARRAY)==(t2/Type.ARRAY)){
		new GroundVarToInt(cstr,n1.getText());
	    }else if(t1%Type.ARRAY==Type.INTVAR && t2%Type.ARRAY==Type.BOOL &&( t1/Type.ARRAY)==(t2/Type.ARRAY)){
		new GroundVarToBool(cstr,n1.getText());
	    }
	}
	Simplification.simplify(cstr);		
	return cstr;
    }
    // return true if call matches def, with some variable grounded
    public static boolean matchArgsWithGround(Node call, Node def){
	if(call.getChildren().size()!=def.getChildren().size()) return false;
	Iterator<Node> callIter = call.getChildren().iterator();
	Iterator<Node> defIter = def.getChildren().iterator();		
	while(callIter.hasNext())
	    {
		boolean ok=false;
		int t1=callIter.next().getType();
		int t2=defIter.next().getType();
		if(t1==t2) ok=true;
		if(t1%Type.ARRAY==Type.INT && t2%Type.ARRAY==Type.INTVAR &&( t1/Type.ARRAY)==(t2/Type.ARRAY)) ok=true;
		if(t1%Type.ARRAY==Type.BOOL && t2%Type.ARRAY==Type.INTVAR &&( t1/Type.ARRAY)==(t2/Type.ARRAY)) ok=true;
		if(!ok) return false;
	    }
	return true;
    }

    // return true if call matches def
    public static boolean matchArgs(Node call, Node def){
	if(call.getChildren().size()!=def.getChildren().size()) return false;
	Iterator<Node> callIter = call.getChildren().iterator();
	Iterator<Node> defIter = def.getChildren().iterator();		
	while(callIter.hasNext()) if(callIter.next().getType()!=defIter.next().getType()) return false;
	return true;		
    }
    

    ///////// Propagators
    
    
    public static List<Node> filterPropagators(Collection<Node> propags, String pname){
	Assert.form(propags,Form.PROPAG);
	List<Node> res = new ArrayList<Node>();
	for(Node p:propags)
	    if(p.getText().equals(pname)) res.add(p);
	return res;
    }
    /**
     * Compares each constraint's letter string from getFullType with p. For example, p "vi" keeps
     * constraints whose arguments are v then i.
     */
    public static List<Node> filterTypedConstraint(Collection<Node> n, String p){
	Assert.form(n,Form.CSTR);
	List<Node> res = new ArrayList<Node>();
	for(Node cstr:n) if(getFullType(cstr).equals(p)) res.add(cstr);
	return res;
    }

    /**
     * True as soon as any argument has base kind CSTR or CSTRTMPL.
     */
    public static boolean isMetaConstraint(Node n){

	for(Node arg: n.getChild(0).getChildren()){
	    int type = arg.getType()%Type.ARRAY;
	    if(type==Type.CSTR || type==Type.CSTRTMPL)
		return true;
	}
	return false;		
    }

    public static List<Node> getPropags(Node n){
	List<Node> res = new ArrayList<Node>();
	for(Node child:n.getChildren()) if(child.getForm()==Form.PROPAG) res.add(child);
	return res;
    }
    public static List<Node> getCheckers(Node n){
	List<Node> res = new ArrayList<Node>();
	for(Node child:n.getChildren()) if(child.getForm()==Form.CHECKER) res.add(child);
	return res;
    }

    /**
     * Names are tried in order, and the first name carried by any item wins. If none matches, the
     * first item is returned, so the list must not be empty; both callers check this first.
     */
    private static Node getItemWithPreferredName(List<Node> n,List<String> names){
	for(String name:names)
	    for(Node item:n)
		if(item.getText().equals(name))
		    return item;
	return n.get(0);
    }
    
    /**
     * Preference order is the caller's names, then prop, then propagator. With no propagator and
     * create set, a checker is chosen (caller's names, then checker) and converted by Check2Prop.
     * A checker literally named checker is passed on under the name gen.
     */
    public static Node getPropag(Node n, boolean create,String[] name){
	Assert.form(n,Form.CSTR);		
	List<Node> pp = getPropags(n);
	if(!pp.isEmpty()){
	    // order by preference
	    List<String> names  = new ArrayList<String>();
	    for(int i=0;i<name.length;i++) names.add(name[i]);
	    names.add("prop");
	    names.add("propagator");	    
	    return getItemWithPreferredName(pp,names);
	}else if(create){
	    List<Node> cc = getCheckers(n);
	    if(!cc.isEmpty()){
		// order by preference
		List<String> names  = new ArrayList<String>();
		for(int i=0;i<name.length;i++) names.add(name[i]);
		names.add("checker");
		Node ch=getItemWithPreferredName(cc,names);
		return Check2Prop.getPropagator(ch,ch.getText().equals("checker")?"gen":ch.getText());
	    }else{
		throw new InputException(n,"This constraint has neither checker nor propagator: "+n.getText());
	    }
	}else{
	    throw new InputException(n,"This constraint has no propagator: "+n.getText());
	}
    }
    /**
     * This mirrors getPropag: with no checker and create set, the preferred propagator is turned
     * into a checker by CheckCreator. It throws when neither exists or when create is false.
     */
    public static Node getChecker(Node n, boolean create,String[] name){
	Assert.form(n,Form.CSTR);		
	List<Node> cc = getCheckers(n);
	if(!cc.isEmpty()){
	    // order by preference
	    List<String> names  = new ArrayList<String>();
	    for(int i=0;i<name.length;i++) names.add(name[i]);
	    names.add("checker");
	    return getItemWithPreferredName(cc,names);
	}else if(create){
	    List<Node> pp = getPropags(n);
	    if(!pp.isEmpty()){
		// order by preference
		List<String> names  = new ArrayList<String>();
		for(int i=0;i<name.length;i++) names.add(name[i]);
		names.add("prop");
		names.add("propagator");		
		Node p = getItemWithPreferredName(pp,names);
		return CheckCreator.getChecker(p);
	    }else{
		throw new InputException(n,"This constraint has neither checker nor propagator: "+n.getText());
	    }
	}else{
	    throw new InputException(n,"This constraint has no checker: "+n.getText());
	}
    }

    
    /**
     * One letter per argument, with an "a" for each array level. Example: types INTVAR, INT, INTVARARRAY give
     * "viav".
     */
    public static String getFullType(Node n){
	String res="";
	for(Node arg: n.getChild(0).getChildren()){
	    res+=getnameOfType(arg);
	}
	return res;
    }
    /**
     * One a is prepended per array level, and unknown base kinds give x. For example, a two-level
     * array of INT gives aai.
     */
    public static String getnameOfType(Node n2){
	int t = n2.getType();
	String res = getnameOfType(t%Type.ARRAY);
	for(int i=0; i<t/Type.ARRAY;i++) res="a"+res;
	return res;
    }
    public static String  getnameOfType(int n){
	switch(n){
	case Type.INT: return "i";
	case Type.INTVAR: return "v";
	case Type.SET: return "s";
	case Type.BOOL: return "b";
	case Type.CSTR: return "c";		
	case Type.CSTRTMPL: return "C";	
	default : return "x";
	}
    }

    public static String getConstraintName(Node n){
	assert n.getForm()==Form.CSTR;
	return n.getText();
    }
    /**
     * Example: constraint c with argument types INTVAR and INT gives "c_vi".
     */
    public static String getFullConstraintName(Node n){
	assert n.getForm()==Form.CSTR;
	String res = n.getText();
	res +="_";
	for(Node arg: n.getChild(0).getChildren()){
	    res+=getnameOfType(arg);		    
	}
	return res;
    }
    /**
     * The parent must be the owning CSTR. For example, propagator prop of constraint c with types
     * (v,i) gives c_vi_prop.
     */
    public static String getPropagatorName(Node n){
	assert n.getForm()==Form.PROPAG;
	return getFullConstraintName(n.getParent())+"_"+n.getText();
    }




    //////////////////// Scope interface
    public void define(Node s){this.addConstraint(s);}
    /**
     * Null marks this as the outermost scope, where any upward lookup ends.
     */
    public Scope getEnclosingScope(){return null;}
    public String getScopeName(){return "Global Scope";}	
    public Set<Node> getUses(String s){
	System.err.println("this method is called for "+s);
	return null;
    }
    /**
     * Unlike hasConstraint, this does not accept the pseudo-names. Before throwing, it prints the
     * enclosing constraint to standard output to help diagnosis.
     */
    public void use(Node s){
	if(!cstrs.containsKey(s.getText()))
	    if(s instanceof NodeWithSource){
		System.out.println(s.getAncestorByForm(Form.CSTR));
		throw new InputException(s,"Undefined identifier is used: "+s);
	    }else{
		System.out.println(Printer.toString(s));
		System.out.println(Printer.toString(s.getAncestorByForm(Form.CSTR)));
		throw new InputException(s,"Undefined identifier is used: "+s);
	    }
    }
    /**
     * With several overloads, the one returned is whichever the HashSet yields first. Null means
     * no constraint by that name.
     */
    public Node resolve(String s){
	Collection<Node> res = getConstraints(s);
	if(res.size()==0) return null;
	return res.iterator().next();
    }
    public Set<String> getDefinedSymbols(){
	return new HashSet<String>(cstrs.keySet());
    }
    public Set<String> getDefinedSymbols(int type){
	return new HashSet<String>();
    }    
    
}
