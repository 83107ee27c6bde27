/*
 * Parser that rebuilds a Node tree from its serialized text form, reading tokens from a
 * TokenStream. node() reads an opening paren, a name, three integers inside double brackets, any
 * number of child nodes, and a closing paren. id() reads the name and num() reads each integer.
 * Each rule catches recognition errors, reports them, recovers, and returns whatever it had built
 * so far. As a result, a caller can receive null or a partial tree instead of an exception. The
 * FOLLOW sets at the end are passed to pushFollow for that recovery.
 */
package fenmedex.serialization;

import fenmedex.Node;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

@SuppressWarnings("all")
public class SerialParserParser extends Parser {
    /**
     * Indexed by token type, so index 4 is ID and index 8 is '('. This array must stay aligned
     * with the type constants below.
     */
    public static final String[] tokenNames = new String[] {
        "<invalid>", "<EOR>", "<DOWN>", "<UP>", "ID", "NUM", "STR", "WS", "'('", "')'", "','", "'[['", "']]'"
    };
    public static final int EOF=-1;
    public static final int T__8=8;
    public static final int T__9=9;
    public static final int T__10=10;
    public static final int T__11=11;
    public static final int T__12=12;
    public static final int ID=4;
    public static final int NUM=5;
    public static final int STR=6;
    public static final int WS=7;

    public Parser[] getDelegates() {
        return new Parser[] {};
    }

    public SerialParserParser(TokenStream input) {
        this(input, new RecognizerSharedState());
    }
    public SerialParserParser(TokenStream input, RecognizerSharedState state) {
        super(input, state);

    }

    @Override
	public String[] getTokenNames() { return SerialParserParser.tokenNames; }
    @Override
	public String getGrammarFileName() { return "/home/devuser/workspace/IndexicalCompilation/src/serialParser/SerialParser.g"; }



	// $ANTLR start "node"
	// node returns [Node n] : '(' id '[[' f= num ',' s= num ',' t= num ']]' (ch= node )* ')' ;
	public final Node node() throws RecognitionException {
	    // Example: ('x'[[1,2,3]] ('y'[[0,0,0]])) yields a node x with one child y. Whitespace
	    // between tokens is skipped.
	    Node n = null;
	    Integer f = null;
	    Integer s = null;
	    Integer t = null;
	    Node ch = null;
	   String id1 = null;
	    try {
	        {
	        // match takes token type codes, as listed in tokenNames: 8 is '(', 11 is '[[', 10 is
	        // ',', 12 is ']]' and 9 is ')'.
	        match(input,8,FOLLOW_8_in_node33); 
	        pushFollow(FOLLOW_id_in_node35);
	        id1=id();

	        // Each decrement balances the pushFollow before the sub-rule call, which keeps the
	        // follow stack at the right depth for recovery.
	        state._fsp--;


	        match(input,11,FOLLOW_11_in_node38); 
	        pushFollow(FOLLOW_num_in_node42);
	        f=num();

	        state._fsp--;


	        match(input,10,FOLLOW_10_in_node44); 
	        pushFollow(FOLLOW_num_in_node48);
	        s=num();

	        state._fsp--;


	        match(input,10,FOLLOW_10_in_node50); 
	        pushFollow(FOLLOW_num_in_node54);
	        t=num();

	        state._fsp--;


	        match(input,12,FOLLOW_12_in_node56); 

	         // The node is created before its children are read, so the loop can attach them in
	         // input order.
	         n = new Node(id1, f, s, t); 
	        	 
	        // (ch= node )*
	        loop1:
	        do {
	            int alt1=2;
	            int LA1_0 = input.LA(1);

	            // Another '(' means another child follows. Any other token ends the list, and for
	            // a leaf it ends at once.
	            if ( (LA1_0==8) ) {
	                alt1=1;
	            }


	            switch (alt1) {
			case 1 :
			    {
			    pushFollow(FOLLOW_node_in_node64);
			    ch=node();

			    state._fsp--;


			    	n.addChild(ch);
			    	

			    }
			    break;

			default :
			    break loop1;
	            }
	        } while (true);


	        match(input,9,FOLLOW_9_in_node71); 

	    }

	    }
	    catch (RecognitionException re) {
	        // On a syntax error, recover skips tokens. n is returned as far as it was built, which
	        // is null if the error came before the node was created.
	        reportError(re);
	        recover(input,re);
	    }

	    return n;
	}
	// $ANTLR end "node"



	// $ANTLR start "id"
	// id returns [String s] : ( STR |tmp= ID );
	public final String id() throws RecognitionException {
	    String s = null;
	    Token tmp=null;
	    Token STR2=null;

	    try {
	        int alt2=2;
	        int LA2_0 = input.LA(1);

	        // A double-quoted STR token keeps its text as matched, quotes included. Only an ID
	        // token has its first and last characters removed.
	        if ( (LA2_0==STR) ) {
	            alt2=1;
	        }
	        else if ( (LA2_0==ID) ) {
	            alt2=2;
	        }

	        else {
	            NoViableAltException nvae =
	                new NoViableAltException("", 2, 0, input);

	            throw nvae;

	        }

	        switch (alt2) {
	            case 1 :
	                {
	                STR2=(Token)match(input,STR,FOLLOW_STR_in_id86); 

	                	s = STR2.getText(); 

	                }
	                break;
	            case 2 :
	                {
	                // For example, the token text 'ab' yields ab.
	                tmp=(Token)match(input,ID,FOLLOW_ID_in_id93); 

	                	// strip the surrounding quotes
	                	String tmp2 = tmp.getText();
	                	s = tmp2.substring(1, tmp2.length()-1); 

	                }
	                break;

	        }
	    }

	    catch (RecognitionException re) {
	        reportError(re);
	        recover(input,re);
	    }

	    return s;
	}
	// $ANTLR end "id"



	// $ANTLR start "num"
	// num returns [Integer i] : NUM ;
	public final Integer num() throws RecognitionException {
	    Integer i = null;
	    Token NUM4=null;

	    try {
	        {
	        NUM4=(Token)match(input,NUM,FOLLOW_NUM_in_num110); 

	         // NUM may start with a minus sign, which parseInt accepts. A value outside the int
	         // range throws NumberFormatException, which this catch does not handle.
	         i = Integer.parseInt(NUM4.getText()); 

	        }

	    }

	    catch (RecognitionException re) {
	        reportError(re);
	        recover(input,re);
	    }

	    return i;
	}
	// $ANTLR end "num"



	public static final BitSet FOLLOW_8_in_node33 = new BitSet(new long[]{0x0000000000000050L});
	/**
	 * Follow sets for error recovery, one per match or sub-rule call, each named after the element
	 * and rule it follows.
	 */
	public static final BitSet FOLLOW_id_in_node35 = new BitSet(new long[]{0x0000000000000800L});
	public static final BitSet FOLLOW_11_in_node38 = new BitSet(new long[]{0x0000000000000020L});
	public static final BitSet FOLLOW_num_in_node42 = new BitSet(new long[]{0x0000000000000400L});
	public static final BitSet FOLLOW_10_in_node44 = new BitSet(new long[]{0x0000000000000020L});
	public static final BitSet FOLLOW_num_in_node48 = new BitSet(new long[]{0x0000000000000400L});
	public static final BitSet FOLLOW_10_in_node50 = new BitSet(new long[]{0x0000000000000020L});
	public static final BitSet FOLLOW_num_in_node54 = new BitSet(new long[]{0x0000000000001000L});
	public static final BitSet FOLLOW_12_in_node56 = new BitSet(new long[]{0x0000000000000300L});
	public static final BitSet FOLLOW_node_in_node64 = new BitSet(new long[]{0x0000000000000300L});
	public static final BitSet FOLLOW_9_in_node71 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_STR_in_id86 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_ID_in_id93 = new BitSet(new long[]{0x0000000000000002L});
	public static final BitSet FOLLOW_NUM_in_num110 = new BitSet(new long[]{0x0000000000000002L});
}
