package fenmedex.compilation;

import fenmedex.AR.Simplification;
import fenmedex.Constraints;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.VisitException;
import fenmedex.compilation.idxs.Fenmedex;
import fenmedex.compiler.CompilationToIdx;
import fenmedex.compiler.Environment;
import fenmedex.functions.check2prop.Check2Satis;
import fenmedex.functions.monotonicity.ValGuarding;
import fenmedex.pattern.PatternInstantiation;
import fenmedex.tools.Copier;
import fenmedex.tools.Matcher;
import fenmedex.tools.Printer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Turns a compiled propagator body into onCreate, onPost and onPropag blocks, and derives the
 * [inf..sup] bounds used to initialize local set variables.
 */
public class CompilationSupport {

    /**
     * This method splits the instructions into three parts, with a
     * onCreate() method, a onPost() and a onPropag() one.
     * Variable definitions go into onCreate(), while a declaration
     * of each of them is kept in the body.
     * 
     * Instructions whose fenmedex have no input variable
     * are put into the onPost().
     * 
     * The rest goes into onPropag().
     */
    public static void createPost(Node n, Fenmedex idxs){
	NodeFactory nf = NodeFactory.getFactory();

	// Create the three elements
	Node create = nf.create("onCreate", Form.METHOD, SubForm.METHODcreate, Type.VOID);
	Node createB = nf.create("INSTRS");
	create.addChild(createB);

	Node post = nf.create("onPost", Form.METHOD, SubForm.METHODpost, Type.VOID);
	Node postB = nf.create("INSTRS");
	post.addChild(postB);

	Node propag = nf.create("onPropag", Form.METHOD, SubForm.METHODpropag, Type.VOID);
	Node propagB = nf.create("INSTRS");
	propag.addChild(propagB);


	// Create a tmp container
	// Decompose instructions
	Node tmp = nf.create("INSTRS");
	// Iterate over a snapshot, since each instruction is moved into another block inside the loop.
	List<Node> instrs=new ArrayList<Node>(n.getChild(0).getChildren());
	for (Node i : instrs) {
	    // VarDef case
	    if (i.getForm()==Form.ASSIGN){
		// A var def is split in two. A copy without its initializer (child 1) becomes a "decl"
		// kept in the body, and the original, marked subform ASSIGNupdate, moves to onCreate.
		Node init = Copier.copy(i);
		tmp.addChild(init);
		init.removeChild(1);		
		init.getInstruction().setForm(Form.INSTR);
		init.getInstruction().setSubform(SubForm.DECL); // Declaration
		init.getInstruction().setText("decl");

		createB.addChild(i);
		i.getInstruction().setSubform(SubForm.ASSIGNupdate);

		continue;
	    } 
	    
	    
	    // Instructions of subform IDXfailed always go into onPost
	    boolean noInput = true;
	    if (i.getSubform()!=SubForm.IDXfailed){
		// One indexical with input variables is enough to send the instruction to onPropag. Every
		// instruction that is not subform IDXfailed must have a partOf entry.
		Set<Integer> partOf = idxs.getPartOf().get(i);
		for (int i1 : partOf) {
		    if (!idxs.getInputvars().get(i1).isEmpty()){
			noInput=false;
		    }
		}
	    }
	    if (noInput){
		postB.addChild(i);
	    } else {
		propagB.addChild(i);
	    }

	}

	// Put everything back into the correct container
	n.removeAllChildren();
	
	// Declarations come first, then onCreate, onPost and onPropag, all inside a single block that
	// becomes the only child of n.
	n.addChild(tmp);
	tmp.addChild(create);
	tmp.addChild(post);
	tmp.addChild(propag);
	
	// Must run after the regrouping, because it looks for the onCreate block (subform METHODcreate) among
	// the children of n.getChild(0).
	initLocalVariables(n,idxs);
    }
    
    
    /**
     * Any local variable supposed to hold a set of value is initialized
     * to [ INF .. SUP ] where INF and SUP are computed according
     * to the parts of the fenmedex writing that variable.
     */
    public static void initLocalVariables(Node n, Fenmedex idxs){
	for (Node i : n.getChild(0).getChildren()){
	    if (i.getSubform()!=SubForm.METHODcreate) continue; // Only onCreate is interesting

	    for (Node j : i.getChild(0).getChildren()){
		Node def = j.getChild(1);
		
		// built up x : int in [ inf .. sup ]
		if (def.getSubform()==SubForm.FRESHVAR){  // IN
		    // The new range node is read back as child 0, so def is expected to have no children
		    // here.
		    def.addChild(NodeFactory.getFactory().create("..")); // [LB..UB]
		    def.getChild(0).addChild(findLB(j.getChild(0).getText(),idxs,n)); // LB
		    def.getChild(0).addChild(findUB(j.getChild(0).getText(),idxs,n)); // UB
		} 

		// built up x : int := int <- state[i];
		// in the context of reading on an array of freshvints
		else if (def.getSubform()==SubForm.ALL && def.getChild(2).getSubform()==SubForm.FRESHVAR){ // Assign of IN
		    // An assignment read from an array becomes a freshvint over the same index range (def
		    // child 1), bounded from the fenmedex writing that array.
		    Node ndef = NodeFactory.getFactory().create("freshvint");
		    ndef.getInstruction().setType(Type.INTVARARRAY);
		    ndef.addChild(NodeFactory.getFactory().create("..")); // [LB..UB]
		    ndef.getChild(0).addChild(findLBarray(j.getChild(0).getText(),idxs,n,def.getChild(1))); // LB
		    ndef.getChild(0).addChild(findUBarray(j.getChild(0).getText(),idxs,n,def.getChild(1))); // UB
		    ndef.addChild(def.getChild(1));

		    Copier.copyInto(ndef, def);
		}
	    }	    
	}
    }
    
    
    


    /**
     * Find the upper bound of an array variable
     */
    private static Node findUBarray(String text, Fenmedex idxs, Node prop, Node range) {
	// Bounds from every indexical writing an element of the named array are combined with minE.
	// Once a constant indexical (no inputs) is seen, the result restarts from sup and only
	// constant fenmedex count from then on. Writers A (inputs), B (constant) and C (inputs) give
	// minE(sup, ub(B)) in any iteration order.
	Set<Integer> id = idxs.getIdxs(prop);
	boolean fix=false;
	NodeFactory nf = NodeFactory.getFactory();
	Node res = nf.create("sup");
	for (int i : id){
	    if (idxs.getOutputvars().get(i)!= null 
		    && idxs.getOutputvars().get(i).getSubform()==SubForm.ARRAYACCESS
		    && idxs.getOutputvars().get(i).getChild(0).getText().equals(text)){

		boolean toadd=false;

		// Check if constant
		if (idxs.getInputvars().get(i).isEmpty()){			
		    if (!fix){
			// reset to something meaningfull
			res=nf.create("sup");
			fix=true;
		    }
		    toadd=true;			
		} else if (!fix) {
		    toadd=true;
		}

		// Expand if necessary
		if (toadd){
		    PatternInstantiation pi = nf.createPattern("(minE (?X) (?Y))");
		    pi.addMatch("?X",res);
		    pi.addMatch("?Y",getUBArray(idxs,i,range));
		    res=pi.instantiate();
		}
	    }
	}

	Simplification.simplifyBinarize(res);
	return res;
    }


    /**
     * Any VarDef, IF or IF ELSE part gives sup, and so does the lack of a FORALL over the matched sequence
     * or range. Otherwise the per-element bound is lifted with maxN over the loop index and range.
     */
    private static Node getUBArray(Fenmedex idxs, Integer i, Node range) {
	Set<Node> parts=idxs.getParts().get(i);		
	NodeFactory nf=NodeFactory.getFactory();

	Node res=null;
	boolean cond=false;
	Node loop=null;

	for (Node part : parts){

	    switch (part.getForm()){
	    case Form.ASSIGN: // VAR DEF
	    case Form.COND: // IF
	    case Form.TERNARYOP: // IF ELSE
		cond=true;
		break;
	    case Form.FORALL: // FORALL
		// If the forall iterate over a sequence s with a particular
		// value in mind, then we use this value instead of the range
		// variable
		if (part.getChild(1).getSubform()==SubForm.RANGE && // sequence
			part.getChild(1).getChild(0).text().equals(
				idxs.getOutputvars().get(i).getChild(0).getText())){
		    loop=part;
		}
		else if (Matcher.match(part.getChild(1), range)){
		    loop=part;
		}

		break;
	    case Form.IDX: // ReflectiveInstr
		// Subforms IDXneg and IDXlb leave the upper side open, IDXub bounds it by child 1, and IDXpos by the max
		// of a copy of child 1. getLBArray mirrors this, with IDXlb bounding the lower side.
		switch (part.getSubform()){
		case SubForm.IDXneg:
		    res=nf.create("sup");
		    break;
		case SubForm.IDXpos:
		    res=nf.create("maxS");
		    res.addChild(Copier.copy(part.getChild(1)));
		    break;
		case SubForm.IDXub:
		    res=part.getChild(1);
		    break;
		case SubForm.IDXlb:
		    res=nf.create("sup");
		    break;
		}
		break;
	    default:
		throw new VisitException(part);
	    }
	}

	if (! cond && loop!=null){
	    PatternInstantiation pi = nf.createPattern("(maxN (?i) (?R) (?X))");
	    pi.addMatch("?X",res);
	    pi.addMatch("?i",loop.getChild(0));
	    pi.addMatch("?R", range);
	    return pi.instantiate();
	} else {
	    // Default, no bound
	    return nf.create("sup");
	}
    }



    /**
     * Find the lower bound of an array
     */
    private static Node findLBarray(String text, Fenmedex idxs, Node prop, Node range) {
	// Same scheme as findUBarray, combined with maxE starting from inf.
	Set<Integer> id = idxs.getIdxs(prop);
	boolean fix=false;
	NodeFactory nf = NodeFactory.getFactory();
	Node res = nf.create("inf");
	for (int i : id){
	    if (idxs.getOutputvars().get(i)!= null 
		    && idxs.getOutputvars().get(i).getSubform()==SubForm.ARRAYACCESS
		    && idxs.getOutputvars().get(i).getChild(0).getText().equals(text)){

		boolean toadd=false;

		// Check if constant
		if (idxs.getInputvars().get(i).isEmpty()){			
		    if (!fix){
			// reset to something meaningfull
			res=nf.create("inf");

			fix=true;
		    }
		    toadd=true;			
		} else if (!fix) {
		    toadd=true;
		}

		// Expand if necessary
		if (toadd){
		    PatternInstantiation pi = nf.createPattern("(maxE (?X) (?Y))");
		    pi.addMatch("?X",res);
		    pi.addMatch("?Y",getLBArray(idxs,i,range));
		    res=pi.instantiate();
		}
	    }
	}

	Simplification.simplifyBinarize(res);
	return res;	
    }

    private static Node getLBArray(Fenmedex idxs, Integer i, Node range) {
	Set<Node> parts=idxs.getParts().get(i);		
	NodeFactory nf=NodeFactory.getFactory();

	Node res=null;
	boolean cond=false;
	Node loop=null;

	for (Node part : parts){

	    switch (part.getForm()){
	    case Form.ASSIGN: // VAR DEF
	    case Form.COND: // IF
	    case Form.TERNARYOP: // IF ELSE
		cond=true;
		break;
	    case Form.FORALL: // FORALL
		// If the forall iterate over a sequence s with a particular
		// value in mind, then we use this value instead of the range
		// variable
		if (part.getChild(1).getSubform()==SubForm.RANGE && // sequence
			part.getChild(1).getChild(0).text().equals(
				idxs.getOutputvars().get(i).getChild(0).getText())){
		    loop=part;
		}
		else if (Matcher.match(part.getChild(1), range)){
		    loop=part;
		}
		break;
	    case Form.IDX: // ReflectiveInstr
		switch (part.getSubform()){
		case SubForm.IDXneg:
		    res=nf.create("inf");
		    break;
		case SubForm.IDXpos:
		    res=nf.create("minS");
		    res.addChild(Copier.copy(part.getChild(1)));
		    break;
		case SubForm.IDXub:
		    res=nf.create("inf");
		    break;
		case SubForm.IDXlb:
		    res=part.getChild(1);
		    break;
		}
		break;
	    default:
		throw new VisitException(part);
	    }
	}

	if (!cond && loop!=null){
	    PatternInstantiation pi = nf.createPattern("(minN (?i) (?R) (?X))");
	    pi.addMatch("?X",res);
	    pi.addMatch("?i",loop.getChild(0));
	    pi.addMatch("?R", range);
	    return pi.instantiate();
	} else {
	    // Default, no bound
	    return nf.create("inf");
	}
    }


    /**
     * Scalar form of findUBarray: the output variable is matched by its own text rather than by an
     * array name.
     */
    private static Node findUB(String text, Fenmedex idxs, Node prop) {
	Set<Integer> id = idxs.getIdxs(prop);		
	boolean fix=false;
	NodeFactory nf = NodeFactory.getFactory();
	Node res = nf.create("sup");
	for (int i : id){
	    if (idxs.getOutputvars().get(i)!= null && idxs.getOutputvars().get(i).getText().equals(text)){

		boolean toadd=false;

		// Check if constant
		if (idxs.getInputvars().get(i).isEmpty()){			
		    if (!fix){
			// reset to something meaningfull
			res=nf.create("sup");

			fix=true;
		    }
		    toadd=true;			
		} else if (!fix) {
		    toadd=true;
		}

		// Expand if necessary
		if (toadd){
		    PatternInstantiation pi = nf.createPattern("(minE (?X) (?Y))");
		    pi.addMatch("?X",res);
		    pi.addMatch("?Y",getUB(idxs,i));
		    res=pi.instantiate();
		}
	    }
	}

	Simplification.simplifyBinarize(res);
	return res;
    }


    /**
     * FORALL parts are not accepted here. They reach the default branch, which prints the
     * enclosing PROPAG node before throwing. Subform IDXassign bounds both sides by child 1.
     */
    private static Node getUB(Fenmedex idxs, Integer i) {
	Set<Node> parts = idxs.getParts().get(i);		
	NodeFactory nf=NodeFactory.getFactory();

	Node res=null;
	boolean cond=false;

	for (Node n : parts){
	    switch (n.getForm()){
	    case Form.ASSIGN: // VAR DEF
	    case Form.COND: // IF
	    case Form.TERNARYOP: // IF ELSE
		cond=true;
		break;
	    case Form.IDX: // ReflectiveInstr
		switch (n.getSubform()){
		case SubForm.IDXneg:
		case SubForm.IDXlb:
		    res=nf.create("sup");
		    break;
		case SubForm.IDXpos:
		    res=nf.create("maxS");
		    res.addChild(Copier.copy(n.getChild(1)));
		    break;
		case SubForm.IDXub:
		case SubForm.IDXassign:
		    res=n.getChild(1);
		    break;
		default:
		    throw new VisitException(n);
		}
		break;
	    default:
		System.out.println(CompilationToIdx.toIdx(n.getAncestorByForm(Form.PROPAG)));
		throw new VisitException(n);
	    }
	}
	// A VarDef, IF or IF ELSE part overrides any bound found in the reflective parts.
	if (cond) return nf.create("sup");
	else return res;
    }

    private static Node findLB(String text, Fenmedex idxs, Node prop) {
	Set<Integer> id = idxs.getIdxs(prop);		
	boolean fix=false;
	NodeFactory nf = NodeFactory.getFactory();
	Node res = nf.create("inf");
	for (int i : id){
	    if (idxs.getOutputvars().get(i)!= null && idxs.getOutputvars().get(i).getText().equals(text)){

		boolean toadd=false;

		// Check if constant
		if (idxs.getInputvars().get(i).isEmpty()){			
		    if (!fix){
			// reset to something meaningfull
			res=nf.create("inf");

			fix=true;
		    }
		    toadd=true;			
		} else if (!fix) {
		    toadd=true;
		}

		// Expand if necessary
		if (toadd){
		    PatternInstantiation pi = nf.createPattern("(maxE (?X) (?Y))");
		    pi.addMatch("?X",res);
		    pi.addMatch("?Y",getLB(idxs,i));
		    res=pi.instantiate();
		}
	    }
	}

	Simplification.simplifyBinarize(res);
	return res;
    }

    private static Node getLB(Fenmedex idxs, Integer i) {
	Set<Node> parts = idxs.getParts().get(i);		
	NodeFactory nf=NodeFactory.getFactory();

	Node res=null;
	boolean cond=false;

	for (Node n : parts){
	    switch (n.getForm()){
	    case Form.ASSIGN: // VAR DEF
	    case Form.COND: // IF
	    case Form.TERNARYOP: // IF ELSE
		cond=true;
		break;
	    case Form.IDX: // ReflectiveInstr
		switch (n.getSubform()){
		case SubForm.IDXneg:
		    res=nf.create("inf");
		    break;
		case SubForm.IDXpos:
		    res=nf.create("minS");
		    res.addChild(Copier.copy(n.getChild(1)));
		    break;
		case SubForm.IDXub:
		    res=nf.create("inf");
		    break;
		case SubForm.IDXlb:
		    res=n.getChild(1);
		    break;
		case SubForm.IDXassign:
		    res=n.getChild(1);
		    break;
		default:
		    throw new VisitException(n);
		}
		break;
	    default:
		System.out.println(Printer.toString(n.getAncestorByForm(Form.PROPAG)));

		System.out.println(CompilationToIdx.toIdx(n.getAncestorByForm(Form.PROPAG)));
		throw new VisitException(n);
	    }
	}
	if (cond) return nf.create("inf");
	else return res;			

    }


    /**
     * Restructure return to reflect answers
     */
    public static void createReturnOfChecker(Node n) {
	// Only form CHECKER is rewritten. Its first child becomes the condition of a when returning t or f,
	// and any other children are dropped.
	if (n.getForm()!=Form.CHECKER) return;
	
	NodeFactory nf = NodeFactory.getFactory();
	PatternInstantiation pi = nf.createPattern("(INSTRS (when (?X) (INSTRS (return (t))) (INSTRS (return (f)))))");
	pi.addMatch("?X",n.getChild(0));
	n.removeAllChildren();
	n.addChild(pi.instantiate());
    }


    /**
     * Adds to the last block of instructions an entailment test
     * for each component of the checker of the original constraint.
     */
    public static void createEntailmentDetection(Node n, Environment env, boolean noDom) {
	// Takes the INSTRS of the last block; after createPost that block is onPropag.
	Node instrs = n.getChild(0).getChild(n.getChild(0).getNChildren()-1).getChild(0);	
	
	// Use the original constraint to get the semantics of the constraint
	// but still make a variable substitution to make sure it is right
	// variable-wise
	Node checker = Constraints.getChecker(env.getConstraints().getOriginalConstraint(n.getParent()),
		false,
		new String[]{n.getText()});
	
	
	if (checker==null) return; // We can only support constraints for which we have a checker
	Node checki = checker.getChild(0);

	Node[] checksi = new Node[]{checki};
	// A disjunction is entailed as soon as one disjunct is, so each disjunct gets its own
	// entailment test.
	if (checki.getForm()==Form.EXTOP && checki.getSubform()==SubForm.OR){ // We have a disjunction
	    checksi=checki.getChildren().toArray(checksi);
	} 

	for (int i=0; i<checksi.length; i++){
	    Node entail = Check2Satis.getEntailment(checksi[i]);

	    if (noDom){
		// The rewrite comes before simplification so the simplifier sees the rewritten formula.
		env.applyMatcher("AC2BC", entail);
	    }

	    fenmedex.AR.Simplification
	    .simplifyBinarize(entail);
	    // Guarding runs on the simplified formula, and the guarded result is what goes into the
	    // if.
	    ValGuarding vg = new ValGuarding();
	    vg.guardBooleanFormula(entail);
	    
	    PatternInstantiation pi = NodeFactory.getFactory().createPattern("(if (?X) (INSTRS (entail)))");
	    pi.addMatch("?X", entail);
	    instrs.addChild(pi.instantiate());
	}
    }

}
