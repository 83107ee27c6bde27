/*
 * Parses a token stream of rewrite rules into Rule objects. rules scans a sequence of rules and
 * TEXT tokens and keeps only the rules; each rule is a left-hand pattern, the '->' token and one
 * or more ';'-terminated right-hand nodes. lhs and nodeLHS build the pattern tree through the
 * shared NodeFactory map, nesting parenthesised nodes recursively and turning '?' plus ID into
 * variable leaves. nodeRHS builds right-hand trees the same way and also accepts call forms that
 * map turns into nodes through createFC. The map field is set only by the NodeFactory constructor
 * and is used on the ID paths of lhs, nodeLHS and nodeRHS. Every rule method catches
 * RecognitionException, reports it, resynchronises and returns what it had built so far.
 */
package fenmedex.functions;

import fenmedex.Node;
import fenmedex.NodeFactory;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

/**
 * Recursive-descent parser on the runtime Parser: each rule method peeks with input.LA(k) to
 * choose an alternative and consumes tokens with match.
 */
public class FunctionsExtParser extends Parser {
    /**
     * Display names indexed by token type, so tokenNames[13] is '->' and tokenNames[14] is ';';
     * entries 0 to 3 are the runtime's reserved types.
     */
    public static final String[] tokenNames = new String[] {
        "<invalid>", "<EOR>", "<DOWN>", "<UP>", "COMM", "EMARK", "ID", "LPAR", "QMARK", "RPAR", "TEXT", "WS", "WS1", "'->'", "';'"
    };
    public static final int EOF=-1;
    /**
     * Literal token types: 13 is '->' and 14 is ';', matching tokenNames; rule and rhs pass these
     * numbers directly to match.
     */
    public static final int T__13=13;
    public static final int T__14=14;
    /**
     * Token types in input must use these numbers. Two decisions below rely on adjacency:
     * EMARK..ID (5..6) and ID..LPAR (6..7) are tested as ranges.
     */
    public static final int COMM=4;
    public static final int EMARK=5;
    public static final int ID=6;
    public static final int LPAR=7;
    public static final int QMARK=8;
    public static final int RPAR=9;
    public static final int TEXT=10;
    public static final int WS=11;
    public static final int WS1=12;

    // delegates
    public Parser[] getDelegates() {
        return new Parser[] {};
    }


    /**
     * Creates fresh shared state; map stays null here, since only the NodeFactory constructor sets
     * it.
     */
    public FunctionsExtParser(TokenStream input) {
        this(input, new RecognizerSharedState());
    }
    /**
     * The shared state holds the follow-set stack indexed by _fsp, which pushFollow and recover
     * use.
     */
    public FunctionsExtParser(TokenStream input, RecognizerSharedState state) {
        super(input, state);
         
    }
        

    public String[] getTokenNames() { return FunctionsExtParser.tokenNames; }
    public String getGrammarFileName() { return "/home/devuser/devhome/workspace/IndexicalCompilation/src/fenmedex/functions/FunctionsExt.g"; }


    /**
     * Package-private and not final; assigned only in the three-argument constructor.
     */
    NodeFactory map; // creates the nodes built while parsing

    /**
     * Chains to the one-argument constructor for fresh shared state, then stores the factory that
     * lhs, nodeLHS and nodeRHS call.
     */
    public FunctionsExtParser(TokenStream input, NodeFactory map) {
    	this(input);
    	this.map = map;
    }



    // $ANTLR start "rules"
    // rules returns [List<Rule> list] : ( WS )? ( ( rule | text ) ( WS )? )* ;
    public final List<Rule> rules() throws RecognitionException {
        List<Rule> list = null;

        Rule rule1 = null;


        try {
            {

            	// Created before any token is read, so the method returns an empty, non-null list
            	// when input starts with a token other than WS, ID or TEXT.
            	list = new ArrayList<Rule>();
            		
            // ( WS )?
            int alt1=2;
            int LA1_0 = input.LA(1);

            if ( (LA1_0==WS) ) {
                alt1=1;
            }
            switch (alt1) {
                case 1 :
                    {
                    match(input,WS,FOLLOW_WS_in_rules37); 

                    }
                    break;

            }


            // ( ( rule | text ) ( WS )? )*
            loop4:
            do {
                int alt4=2;
                int LA4_0 = input.LA(1);

                // ID always means a rule, because lhs begins with ID; TEXT means a text chunk.
                if ( (LA4_0==ID||LA4_0==TEXT) ) {
                    alt4=1;
                }


                switch (alt4) {
            	case 1 :
            	    {
            	    // ( rule | text )
            	    int alt2=2;
            	    int LA2_0 = input.LA(1);

            	    if ( (LA2_0==ID) ) {
            	        alt2=1;
            	    }
            	    else if ( (LA2_0==TEXT) ) {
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
            	            // pushFollow records what may follow the call so recovery inside rule
            	            // can resynchronise; the state._fsp-- after the call pops it again,
            	            // keeping the stack balanced for the next iteration.
            	            pushFollow(FOLLOW_rule_in_rules41);
            	            rule1=rule();

            	            state._fsp--;

            	            		// Whatever rule returns is added, including null when rule hit
            	            		// an error and recovered.
            	            		list.add(rule1);
            	            		

            	            }
            	            break;
            	        case 2 :
            	            {
            	            pushFollow(FOLLOW_text_in_rules47);
            	            // The TEXT token is consumed and discarded; nothing is recorded for
            	            // it.
            	            text();

            	            state._fsp--;

            	            }
            	            break;

            	    }

            	    // ( WS )?
            	    int alt3=2;
            	    int LA3_0 = input.LA(1);

            	    // The WS after each item is optional, so two items may sit back to back.
            	    if ( (LA3_0==WS) ) {
            	        alt3=1;
            	    }
            	    switch (alt3) {
            	        case 1 :
            	            {
            	            match(input,WS,FOLLOW_WS_in_rules50); 

            	            }
            	            break;

            	    }


            	    }
            	    break;

            	default :
            	    break loop4;
                }
            } while (true);


            		
            }

        }
        catch (RecognitionException e) {
          // reportError reports the problem and recover skips tokens to a resynchronisation point;
          // the partly filled list is still returned.
          reportError(e);
          recover(input,e);
        }

        return list;
    }
    // $ANTLR end "rules"


    // $ANTLR start "text"
    // text : TEXT ;
    public final void text() throws RecognitionException {
        try {
            {
            match(input,TEXT,FOLLOW_TEXT_in_text63); 

            }

        }
        catch (RecognitionException e) {
          reportError(e);
          recover(input,e);
        }

    }
    // $ANTLR end "text"


    // $ANTLR start "rule"
    // rule returns [ Rule result] : lhs ( WS )? '->' rhs ;
    public final Rule rule() throws RecognitionException {
        Rule result = null;

        Node lhs2 = null;

        List<Node> rhs3 = null;


        try {
            {
            pushFollow(FOLLOW_lhs_in_rule79);
            lhs2=lhs();

            // Pops the follow set pushed before lhs.
            state._fsp--;

            // ( WS )?
            int alt5=2;
            int LA5_0 = input.LA(1);

            if ( (LA5_0==WS) ) {
                alt5=1;
            }
            switch (alt5) {
                case 1 :
                    {
                    match(input,WS,FOLLOW_WS_in_rule81); 

                    }
                    break;

            }


            // Type 13 is '->' in tokenNames.
            match(input,13,FOLLOW_13_in_rule84); 

            pushFollow(FOLLOW_rhs_in_rule88);
            rhs3=rhs();

            state._fsp--;


            // If an exception escapes any step above, this line is skipped and result stays null.
            result = new GenericExtRule(lhs2, rhs3);

            }

        }
        catch (RecognitionException e) {
          reportError(e);
          recover(input,e);
        }

        return result;
    }
    // $ANTLR end "rule"


    // $ANTLR start "lhs"
    // lhs returns [Node result] : ID nodeLHS ;
    public final Node lhs() throws RecognitionException {
        Node result = null;

        Token ID4=null;
        Node nodeLHS5 = null;


        try {
            {
            ID4=(Token)match(input,ID,FOLLOW_ID_in_lhs105); 

            pushFollow(FOLLOW_nodeLHS_in_lhs109);
            nodeLHS5=nodeLHS();

            state._fsp--;


            // createFD gets the ID text rather than the token; if nodeLHS recovered from an error,
            // the tree passed here may be null.
            result = map.createFD(ID4.getText(), nodeLHS5);

            }

        }
        catch (RecognitionException e) {
          reportError(e);
          recover(input,e);
        }

        return result;
    }
    // $ANTLR end "lhs"


    // $ANTLR start "nodeLHS"
    // nodeLHS returns [Node node] : LPAR ( ( ID | EMARK ) ( WS nodeLHS | WS QMARK ID )* | QMARK ID ) ( WS )? RPAR ;
    public final Node nodeLHS() throws RecognitionException {
        Node node = null;

        Token ID6=null;
        Token ID9=null;
        Token ID10=null;
        Node nodeLHS7 = null;


        try {
            {
            match(input,LPAR,FOLLOW_LPAR_in_nodeLHS123); 

            // ( ( ID | EMARK ) ( WS nodeLHS | WS QMARK ID )* | QMARK ID )
            int alt8=2;
            int LA8_0 = input.LA(1);

            // EMARK (5) and ID (6) are adjacent types, so this range covers exactly those two;
            // QMARK selects the lone-variable form.
            if ( ((LA8_0>=EMARK && LA8_0<=ID)) ) {
                alt8=1;
            }
            else if ( (LA8_0==QMARK) ) {
                alt8=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 8, 0, input);

                throw nvae;
            }

            switch (alt8) {
                case 1 :
                    {
                    // ( ID | EMARK )
                    int alt6=2;
                    int LA6_0 = input.LA(1);

                    if ( (LA6_0==ID) ) {
                        alt6=1;
                    }
                    else if ( (LA6_0==EMARK) ) {
                        alt6=2;
                    }
                    else {
                        NoViableAltException nvae =
                            new NoViableAltException("", 6, 0, input);

                        throw nvae;
                    }

                    switch (alt6) {
                        case 1 :
                            {
                            ID6=(Token)match(input,ID,FOLLOW_ID_in_nodeLHS138); 

                            		node = map.createExt(ID6.getText());
                            		

                            }
                            break;
                        case 2 :
                            {
                            match(input,EMARK,FOLLOW_EMARK_in_nodeLHS142); 


                            		// The EMARK head is built with the Node constructor rather
                            		// than through map, using the same -3 code as the ?ID children
                            		// below.
                            		node = new Node("", -3);
                            		

                            }
                            break;

                    }


                    // ( WS nodeLHS | WS QMARK ID )*
                    loop7:
                    do {
                        int alt7=3;
                        int LA7_0 = input.LA(1);

                        // Two tokens of lookahead are needed: WS then QMARK picks a variable
                        // child, WS then LPAR picks a nested pattern. WS followed by anything
                        // else, such as RPAR, ends the loop and leaves that WS for the optional WS
                        // before RPAR. Example: (a ?x ) reads child ?x, then sees WS RPAR and
                        // exits.
                        if ( (LA7_0==WS) ) {
                            int LA7_1 = input.LA(2);

                            if ( (LA7_1==QMARK) ) {
                                alt7=2;
                            }
                            else if ( (LA7_1==LPAR) ) {
                                alt7=1;
                            }


                        }


                        switch (alt7) {
                    	case 1 :
                    	    {
                    	    match(input,WS,FOLLOW_WS_in_nodeLHS148); 

                    	    pushFollow(FOLLOW_nodeLHS_in_nodeLHS152);
                    	    nodeLHS7=nodeLHS();

                    	    state._fsp--;


                    	    		// Recursion allows nesting to any depth; each nested call
                    	    		// consumes its own parentheses.
                    	    		node.addChild(nodeLHS7);
                    	    		

                    	    }
                    	    break;
                    	case 2 :
                    	    {
                    	    match(input,WS,FOLLOW_WS_in_nodeLHS156); 

                    	    match(input,QMARK,FOLLOW_QMARK_in_nodeLHS158); 

                    	    ID10=(Token)match(input,ID,FOLLOW_ID_in_nodeLHS162); 

                    	    				// The variable child is labelled with '?' before the
                    	    				// ID text, so QMARK followed by ID x gives the label
                    	    				// ?x.
                    	    				node.addChild(new Node("?"+ID10.getText(), -3));
                    	    				

                    	    }
                    	    break;

                    	default :
                    	    break loop7;
                        }
                    } while (true);

                    }
                    break;
                case 2 :
                    {
                    match(input,QMARK,FOLLOW_QMARK_in_nodeLHS186); 

                    ID9=(Token)match(input,ID,FOLLOW_ID_in_nodeLHS190); 

                    		// The lone-variable form uses the one-argument Node constructor,
                    		// unlike the children above, which also pass -3. It never gets
                    		// children, because the child loop exists only in the other branch.
                    		node = new Node("?"+ID9.getText());
                    		

                    }
                    break;

            }


            // ( WS )?
            int alt10=2;
            int LA10_0 = input.LA(1);

            if ( (LA10_0==WS) ) {
                alt10=1;
            }
            switch (alt10) {
                case 1 :
                    {
                    match(input,WS,FOLLOW_WS_in_nodeLHS202); 

                    }
                    break;

            }


            // RPAR closes this pattern; in a nested call the caller resumes its child loop right
            // after it.
            match(input,RPAR,FOLLOW_RPAR_in_nodeLHS205); 

            }

        }
        catch (RecognitionException e) {
          reportError(e);
          recover(input,e);
        }

        return node;
    }
    // $ANTLR end "nodeLHS"


    // $ANTLR start "rhs"
    // rhs returns [List<Node> nodes] : ( ( WS )? nodeRHS ( WS )? ';' )+ ;
    public final List<Node> rhs() throws RecognitionException {
        List<Node> nodes = null;

        Node nodeRHS11 = null;


        try {
            {

            	nodes = new ArrayList<Node>();
            		
            // ( ( WS )? nodeRHS ( WS )? ';' )+
            int cnt14=0;
            loop14:
            do {
                int alt14=2;
                // LPAR always starts an entry. ID LPAR LPAR is an entry, the call form that takes
                // a nested pattern. ID LPAR QMARK ID RPAR is an entry only when ID, ';', or WS
                // then ';' follows; if '->' or WS '->' follows, it is the next rule's lhs. ID LPAR
                // followed by ID or EMARK can only be an lhs, so alt14 stays 2 and the loop ends.
                switch ( input.LA(1) ) {
                case LPAR:
                    {
                    alt14=1;
                    }
                    break;
                case ID:
                    {
                    int LA14_3 = input.LA(2);

                    if ( (LA14_3==LPAR) ) {
                        int LA14_8 = input.LA(3);

                        if ( (LA14_8==QMARK) ) {
                            int LA14_11 = input.LA(4);

                            if ( (LA14_11==ID) ) {
                                int LA14_12 = input.LA(5);

                                if ( (LA14_12==RPAR) ) {
                                    int LA14_13 = input.LA(6);

                                    if ( (LA14_13==ID||LA14_13==14) ) {
                                        alt14=1;
                                    }
                                    else if ( (LA14_13==WS) ) {
                                        int LA14_19 = input.LA(7);

                                        if ( (LA14_19==14) ) {
                                            alt14=1;
                                        }


                                    }


                                }


                            }


                        }
                        else if ( (LA14_8==LPAR) ) {
                            alt14=1;
                        }


                    }


                    }
                    break;
                // The same tests shifted by one token for a leading WS, plus WS LPAR as a direct
                // entry. Example: WS g ( ? y ) ; puts ';' at LA(7), so the loop continues. Any
                // other token after WS ends the loop and leaves the WS for the caller's optional
                // WS.
                case WS:
                    {
                    int LA14_5 = input.LA(2);

                    if ( (LA14_5==ID) ) {
                        int LA14_10 = input.LA(3);

                        if ( (LA14_10==LPAR) ) {
                            int LA14_14 = input.LA(4);

                            if ( (LA14_14==QMARK) ) {
                                int LA14_16 = input.LA(5);

                                if ( (LA14_16==ID) ) {
                                    int LA14_17 = input.LA(6);

                                    if ( (LA14_17==RPAR) ) {
                                        int LA14_18 = input.LA(7);

                                        if ( (LA14_18==ID||LA14_18==14) ) {
                                            alt14=1;
                                        }
                                        else if ( (LA14_18==WS) ) {
                                            int LA14_20 = input.LA(8);

                                            if ( (LA14_20==14) ) {
                                                alt14=1;
                                            }


                                        }


                                    }


                                }


                            }
                            else if ( (LA14_14==LPAR) ) {
                                alt14=1;
                            }


                        }


                    }
                    else if ( (LA14_5==LPAR) ) {
                        alt14=1;
                    }


                    }
                    break;

                }

                switch (alt14) {
            	case 1 :
            	    {
            	    // ( WS )?
            	    int alt11=2;
            	    int LA11_0 = input.LA(1);

            	    if ( (LA11_0==WS) ) {
            	        alt11=1;
            	    }
            	    switch (alt11) {
            	        case 1 :
            	            {
            	            match(input,WS,FOLLOW_WS_in_rhs231); 

            	            }
            	            break;

            	    }


            	    pushFollow(FOLLOW_nodeRHS_in_rhs234);
            	    nodeRHS11=nodeRHS();

            	    state._fsp--;


            	    // ( WS )?
            	    int alt12=2;
            	    int LA12_0 = input.LA(1);

            	    if ( (LA12_0==WS) ) {
            	        alt12=1;
            	    }
            	    switch (alt12) {
            	        case 1 :
            	            {
            	            match(input,WS,FOLLOW_WS_in_rhs236); 

            	            }
            	            break;

            	    }


            	    // ';' is required after every entry, including the last.
            	    match(input,14,FOLLOW_14_in_rhs239); 

            	    		// The node nodeRHS returned is added, which is null if nodeRHS
            	    		// recovered from an error before building one.
            	    		nodes.add(nodeRHS11);
            	    		

            	    }
            	    break;

            	default :
            	    // cnt14 counts finished entries. Leaving with zero entries raises
            	    // EarlyExitException, which the catch below reports, so an rhs needs at least
            	    // one entry.
            	    if ( cnt14 >= 1 ) break loop14;
                        EarlyExitException eee =
                            new EarlyExitException(12, input);
                        throw eee;
                }
                cnt14++;
            } while (true);


            		
            }

        }
        catch (RecognitionException e) {
          reportError(e);
          recover(input,e);
        }

        return nodes;
    }
    // $ANTLR end "rhs"


    // $ANTLR start "nodeRHS"
    // nodeRHS returns [Node node] : LPAR ( ( ID | EMARK ) ( WS nodeRHS | WS QMARK ID )* | QMARK ID ) ( WS )? RPAR | ID LPAR QMARK ID RPAR ( ID )? | ID LPAR nodeLHS RPAR ( ID )? ;
    public final Node nodeRHS() throws RecognitionException {
        Node node = null;

        Token ID12=null;
        Token ID15=null;
        Token ID16=null;
        Token ID17=null;
        Token ID19=null;
        Token ID20=null;
        Token ID21=null;
        Node nodeRHS13 = null;

        Node nodeLHS22 = null;


        try {
            int alt26=3;
            // LPAR picks the parenthesised form. After ID LPAR, a QMARK picks the variable call
            // and another LPAR picks the pattern call. Example: g((h ?y)) reads ID LPAR LPAR and
            // takes alternative 3. Anything else throws NoViableAltException, which the catch
            // below handles.
            switch ( input.LA(1) ) {
            case LPAR:
                {
                alt26=1;
                }
                break;
            case ID:
                {
                int LA26_2 = input.LA(2);

                if ( (LA26_2==LPAR) ) {
                    int LA26_3 = input.LA(3);

                    if ( (LA26_3==QMARK) ) {
                        alt26=2;
                    }
                    else if ( (LA26_3==LPAR) ) {
                        alt26=3;
                    }
                    else {
                        NoViableAltException nvae =
                            new NoViableAltException("", 19, 3, input);

                        throw nvae;
                    }
                }
                else {
                    NoViableAltException nvae =
                        new NoViableAltException("", 19, 2, input);

                    throw nvae;
                }
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("", 19, 0, input);

                throw nvae;
            }

            switch (alt26) {
                case 1 :
                    // LPAR ( ( ID | EMARK ) ( WS nodeRHS | WS QMARK ID )* | QMARK ID ) ( WS )? RPAR
                    {
                    match(input,LPAR,FOLLOW_LPAR_in_nodeRHS258); 

                    // ( ( ID | EMARK ) ( WS nodeRHS | WS QMARK ID )* | QMARK ID )
                    int alt15=2;
                    int LA15_0 = input.LA(1);

                    // The same EMARK..ID range test as in nodeLHS.
                    if ( ((LA15_0>=EMARK && LA15_0<=ID)) ) {
                        alt15=1;
                    }
                    else if ( (LA15_0==QMARK) ) {
                        alt15=2;
                    }
                    else {
                        NoViableAltException nvae =
                            new NoViableAltException("", 15, 0, input);

                        throw nvae;
                    }

                    switch (alt15) {
                        case 1 :
                            {
                            // ( ID | EMARK )
                            int alt13=2;
                            int LA13_0 = input.LA(1);

                            if ( (LA13_0==ID) ) {
                                alt13=1;
                            }
                            else if ( (LA13_0==EMARK) ) {
                                alt13=2;
                            }
                            else {
                                NoViableAltException nvae =
                                    new NoViableAltException("", 13, 0, input);

                                throw nvae;
                            }

                            switch (alt13) {
                                case 1 :
                                    {
                                    ID12=(Token)match(input,ID,FOLLOW_ID_in_nodeRHS273); 

                                    		node = map.createExt(ID12.getText());
                                    		

                                    }
                                    break;
                                case 2 :
                                    {
                                    match(input,EMARK,FOLLOW_EMARK_in_nodeRHS277); 


                                    		node = new Node("", -3);
                                    		

                                    }
                                    break;

                            }


                            // ( WS nodeRHS | WS QMARK ID )*
                            loop19:
                            do {
                                int alt19=3;
                                int LA19_0 = input.LA(1);

                                if ( (LA19_0==WS) ) {
                                    int LA19_1 = input.LA(2);

                                    if ( (LA19_1==QMARK) ) {
                                        alt19=2;
                                    }
                                    else if ( ((LA19_1>=ID && LA19_1<=LPAR)) ) {
                                        alt19=1;
                                    }


                                }


                                switch (alt19) {
                            	case 1 :
                            	    {
                            	    match(input,WS,FOLLOW_WS_in_nodeRHS283); 

                            	    pushFollow(FOLLOW_nodeRHS_in_nodeRHS287);
                            	    nodeRHS13=nodeRHS();

                            	    state._fsp--;


                            	    		node.addChild(nodeRHS13);
                            	    		

                            	    }
                            	    break;
                            	case 2 :
                            	    {
                            	    match(input,WS,FOLLOW_WS_in_nodeRHS291); 

                            	    match(input,QMARK,FOLLOW_QMARK_in_nodeRHS293); 

                            	    ID16=(Token)match(input,ID,FOLLOW_ID_in_nodeRHS297); 

                            	    				node.addChild(new Node("?"+ID16.getText(), -3));
                            	    				

                            	    }
                            	    break;

                            	default :
                            	    break loop19;
                                }
                            } while (true);

                            }
                            break;
                        case 2 :
                            {
                            match(input,QMARK,FOLLOW_QMARK_in_nodeRHS322); 

                            ID15=(Token)match(input,ID,FOLLOW_ID_in_nodeRHS326); 

                            		// As in nodeLHS, the lone variable uses the one-argument
                            		// constructor and never takes children.
                            		node = new Node("?"+ID15.getText());
                            		

                            }
                            break;

                    }


                    // ( WS )?
                    int alt20=2;
                    int LA20_0 = input.LA(1);

                    if ( (LA20_0==WS) ) {
                        alt20=1;
                    }
                    switch (alt20) {
                        case 1 :
                            {
                            match(input,WS,FOLLOW_WS_in_nodeRHS338); 

                            }
                            break;

                    }


                    // Any WS before this RPAR was consumed just above; that is why the child loop
                    // looks two tokens ahead before taking a WS.
                    match(input,RPAR,FOLLOW_RPAR_in_nodeRHS341); 

                    }
                    break;
                case 2 :
                    // ID LPAR QMARK ID RPAR ( ID )?
                    {
                    ID17=(Token)match(input,ID,FOLLOW_ID_in_nodeRHS407); 

                    match(input,LPAR,FOLLOW_LPAR_in_nodeRHS409); 

                    match(input,QMARK,FOLLOW_QMARK_in_nodeRHS411); 

                    ID19=(Token)match(input,ID,FOLLOW_ID_in_nodeRHS415); 

                    match(input,RPAR,FOLLOW_RPAR_in_nodeRHS417); 

                    // ( ID )?
                    int alt21=2;
                    int LA21_0 = input.LA(1);

                    if ( (LA21_0==ID) ) {
                        alt21=1;
                    }
                    switch (alt21) {
                        case 1 :
                            {
                            // ID21 stays null unless this trailing ID is present; the ternary
                            // below then passes null. The trailing ID must follow RPAR directly,
                            // because no WS is accepted between them.
                            ID21=(Token)match(input,ID,FOLLOW_ID_in_nodeRHS421); 

                            }
                            break;

                    }




                    		// Example: tokens ID g, LPAR, QMARK, ID y, RPAR, ID t give
                    		// createFC("g", "?y", "t").
                    		node = map.createFC(ID17.getText(), "?"+ID19.getText(), ID21 == null ? null : ID21.getText());
                    		

                    }
                    break;
                case 3 :
                    // ID LPAR nodeLHS RPAR ( ID )?
                    {
                    ID20=(Token)match(input,ID,FOLLOW_ID_in_nodeRHS367); 

                    match(input,LPAR,FOLLOW_LPAR_in_nodeRHS370); 

                    pushFollow(FOLLOW_nodeLHS_in_nodeRHS374);
                    // The inner pattern goes through nodeLHS, so its children are patterns and
                    // variables but not calls. nodeLHS consumes its own parentheses, and the outer
                    // RPAR is matched next, so g((h ?y)) ends with two RPARs.
                    nodeLHS22=nodeLHS();

                    state._fsp--;


                    match(input,RPAR,FOLLOW_RPAR_in_nodeRHS376); 

                    // ( ID )?
                    int alt25=2;
                    int LA25_0 = input.LA(1);

                    if ( (LA25_0==ID) ) {
                        alt25=1;
                    }
                    switch (alt25) {
                        case 1 :
                            {
                            ID21=(Token)match(input,ID,FOLLOW_ID_in_nodeRHS380); 

                            }
                            break;

                    }




                    		// Same as the variable call but with the pattern Node; if nodeLHS
                    		// recovered from an error, null is passed.
                    		node = map.createFC(ID20.getText(), nodeLHS22, ID21 == null ? null : ID21.getText());
                    		

                    }
                    break;

            }
        }
        catch (RecognitionException e) {
          // After recovery, the node built so far, or null, goes back to the caller, which adds it
          // as a child or an rhs entry.
          reportError(e);
          recover(input,e);
        }

        return node;
    }
    // $ANTLR end "nodeRHS"


 

    public static final BitSet FOLLOW_WS_in_rules37 = new BitSet(new long[]{0x0000000000000442L});
    /**
     * Follow sets for error recovery, each a bit mask indexed by token type. Sets named after a
     * rule call are pushed by pushFollow before that call, and sets named after a token are passed
     * to match for that token.
     */
    public static final BitSet FOLLOW_rule_in_rules41 = new BitSet(new long[]{0x0000000000000C42L});
    public static final BitSet FOLLOW_text_in_rules47 = new BitSet(new long[]{0x0000000000000C42L});
    public static final BitSet FOLLOW_WS_in_rules50 = new BitSet(new long[]{0x0000000000000442L});
    public static final BitSet FOLLOW_TEXT_in_text63 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_lhs_in_rule79 = new BitSet(new long[]{0x0000000000002800L});
    public static final BitSet FOLLOW_WS_in_rule81 = new BitSet(new long[]{0x0000000000002000L});
    /**
     * The sets for '->' and ';' carry the literal type numbers 13 and 14 in their names.
     */
    public static final BitSet FOLLOW_13_in_rule84 = new BitSet(new long[]{0x00000000000008C0L});
    public static final BitSet FOLLOW_rhs_in_rule88 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_ID_in_lhs105 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_nodeLHS_in_lhs109 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_LPAR_in_nodeLHS123 = new BitSet(new long[]{0x0000000000000160L});
    public static final BitSet FOLLOW_ID_in_nodeLHS138 = new BitSet(new long[]{0x0000000000000A00L});
    public static final BitSet FOLLOW_EMARK_in_nodeLHS142 = new BitSet(new long[]{0x0000000000000A00L});
    public static final BitSet FOLLOW_WS_in_nodeLHS148 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_nodeLHS_in_nodeLHS152 = new BitSet(new long[]{0x0000000000000A00L});
    public static final BitSet FOLLOW_WS_in_nodeLHS156 = new BitSet(new long[]{0x0000000000000100L});
    public static final BitSet FOLLOW_QMARK_in_nodeLHS158 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_ID_in_nodeLHS162 = new BitSet(new long[]{0x0000000000000A00L});
    public static final BitSet FOLLOW_QMARK_in_nodeLHS186 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_ID_in_nodeLHS190 = new BitSet(new long[]{0x0000000000000A00L});
    public static final BitSet FOLLOW_WS_in_nodeLHS202 = new BitSet(new long[]{0x0000000000000200L});
    public static final BitSet FOLLOW_RPAR_in_nodeLHS205 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_WS_in_rhs231 = new BitSet(new long[]{0x00000000000000C0L});
    public static final BitSet FOLLOW_nodeRHS_in_rhs234 = new BitSet(new long[]{0x0000000000004800L});
    public static final BitSet FOLLOW_WS_in_rhs236 = new BitSet(new long[]{0x0000000000004000L});
    public static final BitSet FOLLOW_14_in_rhs239 = new BitSet(new long[]{0x00000000000008C2L});
    public static final BitSet FOLLOW_LPAR_in_nodeRHS258 = new BitSet(new long[]{0x0000000000000160L});
    public static final BitSet FOLLOW_ID_in_nodeRHS273 = new BitSet(new long[]{0x0000000000000A00L});
    public static final BitSet FOLLOW_EMARK_in_nodeRHS277 = new BitSet(new long[]{0x0000000000000A00L});
    public static final BitSet FOLLOW_WS_in_nodeRHS283 = new BitSet(new long[]{0x00000000000000C0L});
    public static final BitSet FOLLOW_nodeRHS_in_nodeRHS287 = new BitSet(new long[]{0x0000000000000A00L});
    public static final BitSet FOLLOW_WS_in_nodeRHS291 = new BitSet(new long[]{0x0000000000000100L});
    public static final BitSet FOLLOW_QMARK_in_nodeRHS293 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_ID_in_nodeRHS297 = new BitSet(new long[]{0x0000000000000A00L});
    public static final BitSet FOLLOW_QMARK_in_nodeRHS322 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_ID_in_nodeRHS326 = new BitSet(new long[]{0x0000000000000A00L});
    public static final BitSet FOLLOW_WS_in_nodeRHS338 = new BitSet(new long[]{0x0000000000000200L});
    public static final BitSet FOLLOW_RPAR_in_nodeRHS341 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_ID_in_nodeRHS367 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_LPAR_in_nodeRHS370 = new BitSet(new long[]{0x0000000000000080L});
    /**
     * The nodeRHS sets are not in grammar order; each is looked up only by name, so their order
     * here has no effect.
     */
    public static final BitSet FOLLOW_ID_in_nodeRHS407 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_LPAR_in_nodeRHS409 = new BitSet(new long[]{0x0000000000000100L});
    public static final BitSet FOLLOW_QMARK_in_nodeRHS411 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_nodeLHS_in_nodeRHS374 = new BitSet(new long[]{0x0000000000000200L});
    public static final BitSet FOLLOW_ID_in_nodeRHS415 = new BitSet(new long[]{0x0000000000000200L});
    public static final BitSet FOLLOW_RPAR_in_nodeRHS376 = new BitSet(new long[]{0x0000000000000042L});
    public static final BitSet FOLLOW_RPAR_in_nodeRHS417 = new BitSet(new long[]{0x0000000000000042L});
    public static final BitSet FOLLOW_ID_in_nodeRHS380 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_ID_in_nodeRHS421 = new BitSet(new long[]{0x0000000000000002L});

}
