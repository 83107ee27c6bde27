package fenmedex;

/**
 * Node form codes. Values must stay distinct because code dispatches on them with switch and
 * equality tests. Instruction uses UNKNOWN as its default.
 */
public interface Form{

    // Forms
    public static final int ERROR = -2;	
    public static final int UNKNOWN = -1;

    /**
     * Constraints.addConstraints recurses into CONTAINER nodes exactly as into CSTRS lists.
     */
    public static final int CONTAINER = -3;// Empty node, just as a container
    public static final int INTERNALFUNC = -4;// Only defined inside the byte-code representation. Representes an efficient function described in java

    public static final int CSTRS = 0;

    public static final int CSTR = 1;// Constraint definition
    public static final int INSTRS = 2;// ActionBlocks
    public static final int ASSIGN = 3;// Defs/Assignements
    public static final int COND = 4; // IF :  children are condition (ExpBlock) and action (InstrBlock)
    public static final int FORALL = 5;
    public static final int IDX = 6;// variable or constant used as index
    public static final int INSTR = 7;// Also for definition
    public static final int FOR = 8;

    
    public static final int VAL = 20;
    public static final int ID = 21;
    public static final int UNOP = 22;
    public static final int NARYOP = 23;
    public static final int EXTOP = 24;
    public static final int BINOP = 25;
    public static final int TERNARYOP = 26;

    public static final int PARAMS  = 40;
    public static final int INCLUDE = 50;
    public static final int STATEMENT = 51

;    public static final int COMMENT = 52;
    public static final int CHECKER = 53;// form of the checker
    public static final int PROPAG = 54;// form of the propagator
    public static final int CSTRCALL = 55;// call a constraint as defined in CSTR
    public static final int VARREG = 56;// to allow us to use extra info in varreg
    public static final int TOKEN = 57;// special token for extras like free, free2, unique
    public static final int METHOD = 60;

}
