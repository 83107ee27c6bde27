/*
 * Integer codes for node value types, with the array types numbered from ARRAY (100) upward.
 */
package fenmedex;

public abstract class Type {
    public final static int ERROR = -2;
    
    public final static int UNKNOWN = -1;
    public final static int VOID = 0;
    public final static int INT = 1;
    public final static int INTVAR = 2;
    public final static int SET = 3;
    public final static int BOOL = 4;
    public final static int CSTR = 5;
    public final static int CSTRTMPL = 6;
    public final static int INTARRAY = 101;
    public final static int INTVARARRAY = 102; 
    public final static int SETARRAY = 103;
    public final static int BOOLARRAY = 104;
    public final static int ARRAY = 100;
    
    /**
     * Any code of 100 or more counts as an array, including ARRAY itself. The negative ERROR and
     * UNKNOWN codes do not.
     */
    public static boolean isArray(int i) {
	if(i >= ARRAY) return true;
	return false;
    }
}
