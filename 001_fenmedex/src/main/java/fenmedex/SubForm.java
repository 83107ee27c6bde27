/*
 * Lists the integer codes that tell operators of the same Form apart, such as union versus inter,
 * and tag value kinds such as NUM or TRUE. Node.getSubform returns one of these codes, and
 * NodeFactory and NaryopBehavior key their tables on them. Interface fields are implicitly static
 * and final, so the codes are compile-time constants.
 */
package fenmedex;

public interface SubForm {
    /**
     * The two negative codes mark an error and an undetermined subform. NOSUB marks a node whose
     * form needs no subform.
     */
    public final int ERROR = -2;
    
    public final int UNKNOWN = -1;
    public final int NOSUB = 0;
    
    public final int BOUND = 1;
    /**
     * NodeFactory also uses INTMINUS for set minus and unary minus, which are told apart by form
     * and type.
     */
    public final int INTMINUS = 2;
    public final int UNION = 3;
    public final int INTER = 4;
    public final int SETMINUS = 5;
    public final int SETEQ = 6;
    public final int SUBSETEQ = 7;
    public final int LT = 8;
    public final int GT = 9;
    public final int GEQ = 10;
    public final int LEQ = 11;
    public final int INTEQ = 12;
    public final int BOOLEQ = 13;
    public final int OR = 14;
    public final int AND = 15;
    
    public final int ALL = 16;
    public final int FILTER = 17;
    
    public final int TRUE = 18;
    public final int FALSE = 19;
    public final int EMPTYSET = 20;
    public final int UNIVERSE = 21;
    public final int RANGE = 22;
    public final int LBUB = 23;
    public final int MIN = 24;
    public final int MAX = 25;
    public final int CARD = 26;
    public final int DOM = 27;
    public final int VAL = 28;
    public final int B2I = 29;
    public final int INF = 30;
    public final int SUP = 31;
    public final int ARRAYACCESS = 32;
    public final int IDXpos = 33;
    public final int IDXneg = 34;
    public final int IDXub = 35;
    public final int IDXlb = 36;
    public final int IDXentailed = 37;
    public final int IDXfailed = 38;
    public final int NEQ = 39;
    public final int INSET = 40;
    public final int NOT = 41;
    /**
     * The numbering skips some values, such as 42 and 60, so codes should be compared by equality,
     * not treated as a contiguous range.
     */
    public final int NUM = 43;
    public final int TIMES = 44;
    public final int DIVTRUNC = 45;
    public final int DIVUR = 46;
    public final int DIVLR = 47;
    public final int DIVFILTER = 48;
    public final int IDXassign = 49;
    public final int IDXremove = 50;
    public final int ASSIGNdecl = 51;
    public final int ASSIGNupdate = 52;
    public final int ARRAYDECL = 53;
    public final int FIRST = 54;
    public final int LAST = 55;
    public final int FRESHVAR = 56;
    public final int IDXpost = 57;
    public final int CHECKentail = 58;
    public final int CHECKsatis = 59;
    public final int MODULO = 61;
    public final int ISEMPTY = 62;
    public final int CHECKcheck = 63;
    // ternary if
    public final int ITE = 64;
    public final int ANDTHEN = 65;
    public final int ORELSE = 66;
    // set extension
    public final int SETEXTENSION = 67;
    public final int SUM = 68;
    public final int ADD2SET = 75;
    public final int LENGTH = 76;
    public final int DECL = 77;
    /**
     * The METHOD codes start at 100 and APPLY sits at 200, apart from the operator codes.
     */
    public final int METHODpost = 100;
    public final int METHODpropag = 101;
    public final int METHODcreate = 102;
    public final int METHODcheck = 103;
    public final int METHODsatis = 104;
    public final int METHODentail = 105;
    public final int RETURN = 106;
    public final int APPLY = 200;


}
