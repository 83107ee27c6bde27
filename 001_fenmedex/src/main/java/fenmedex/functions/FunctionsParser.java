/*
 * Parses a token stream of rewrite rules into a list of Rule objects, using the ANTLR runtime's
 * recursive-descent Parser. Each Rule pairs a left-hand Node tree with a list of right-hand Nodes.
 * rules() is the entry point and calls rule() once per rule; rule() calls lhs() and then rhs().
 * lhs() wraps a nodeLHS() tree through NodeFactory.createFD, and rhs() collects ';'-terminated
 * nodeRHS() trees. nodeLHS and nodeRHS recurse into parenthesised children, and nodeRHS also
 * accepts a compact call form built with createFC. Named nodes come from the shared NodeFactory
 * field, '?' variables and EMARK heads are built with new Node, and each method catches its own
 * RecognitionException, reports it, recovers and returns whatever it had built.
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

public class FunctionsParser extends Parser {
    /**
     * Indexed by token type, so tokenNames[12] is '->' and tokenNames[13] is ';'; the first four
     * entries are reserved runtime types, which is why COMM starts at 4.
     */
    public static final String[] tokenNames = new String[] { "<invalid>", "<EOR>", "<DOWN>", "<UP>", "COMM", "EMARK", "ID", "LPAR", "QMARK", "RPAR", "WS", "WS1", "'->'", "';'" };
    public static final int EOF = -1;
    /**
     * Literal token types with no symbolic name: per tokenNames, 12 is '->' and 13 is ';', and the
     * methods below match them by these raw numbers.
     */
    public static final int T__12 = 12;
    public static final int T__13 = 13;
    /**
     * The lookahead tests below rely on this numbering: EMARK..ID is 5..6 and ID..LPAR is 6..7, so
     * one range test accepts two adjacent token types.
     */
    public static final int COMM = 4;
    public static final int EMARK = 5;
    public static final int ID = 6;
    public static final int LPAR = 7;
    public static final int QMARK = 8;
    public static final int RPAR = 9;
    public static final int WS = 10;
    public static final int WS1 = 11;
    
    /**
     * Factory for named nodes, dereferenced by lhs, nodeLHS and nodeRHS; it is set only by the
     * NodeFactory constructor, so the parser must be built with that one before parsing.
     */
    NodeFactory map;

  
    /**
     * No other parsers are combined into this one, so the delegate array is empty.
     */
    public Parser[] getDelegates() {
        return new Parser[] {};
    }

    /**
     * Starts with a fresh RecognizerSharedState, which holds the follow stack (_fsp) and error
     * state shared by all rule methods.
     */
    public FunctionsParser(TokenStream input) {
        this(input, new RecognizerSharedState());
    }
    public FunctionsParser(TokenStream input, RecognizerSharedState state) {
        super(input, state);
         
    }
        
    /**
     * Lets error reports print names from tokenNames instead of raw type numbers.
     */
    @Override
    public String[] getTokenNames() { return FunctionsParser.tokenNames; }
    @Override
    public String getGrammarFileName() { return "/home/devuser/projects/workspace/IndexicalCompilation/src/fenmedex/functions/Functions.g"; }


    /**
     * Chains to the single-argument constructor, then stores the factory that the node-building
     * methods read.
     */
    public FunctionsParser(TokenStream input, NodeFactory map) {
        this(input);
        this.map = map;
    }



    
    // $ANTLR start "rules"
    // rules returns [List<Rule> result] : ( WS )? (ruleNode= rule ( WS )? )* ;
    public final List<Rule> rules() throws RecognitionException {
        // The list is created before the try, so it is returned even after a failed rule; input
        // with no rules yields an empty list, not null.
        List<Rule> result = null;

        Rule ruleNode = null;


         
          result = new ArrayList<Rule>(); 
                    
        try {
            {
            // Optional leading WS: one token of lookahead decides whether to match it, and alt1
            // stays 2 otherwise.
            int alt1=2;
            int LA1_0 = input.LA(1);

            if ( (LA1_0==WS) ) {
                alt1=1;
            }
            switch (alt1) {
                case 1 :
                    {
                    match(input,WS,FOLLOW_WS_in_rules34); 

                    }
                    break;

            }

            // One rule per pass while the next token is ID, since every rule starts with lhs,
            // which starts with ID. Any other token ends the loop, and no EOF is matched, so
            // tokens after the last rule are left in the stream.
            loop3:
            do {
                int alt3=2;
                int LA3_0 = input.LA(1);

                if ( (LA3_0==ID) ) {
                    alt3=1;
                }


                switch (alt3) {
            	case 1 :
            	    {
            	    // pushFollow records what may come after this call so recover can
            	    // resynchronise; the state._fsp-- after the call pops it and must stay paired
            	    // with it.
            	    pushFollow(FOLLOW_rule_in_rules37);
            	    ruleNode=rule();

            	    state._fsp--;


            	      // Rules are kept in input order.
            	      result.add(ruleNode);
            	    // WS after each rule is optional and consumed here, so the next pass sees the
            	    // ID directly.
            	    int alt2=2;
            	    int LA2_0 = input.LA(1);

            	    if ( (LA2_0==WS) ) {
            	        alt2=1;
            	    }
            	    switch (alt2) {
            	        case 1 :
            	            {
            	            match(input,WS,FOLLOW_WS_in_rules40); 

            	            }
            	            break;

            	    }


            	    }
            	    break;

            	default :
            	    break loop3;
                }
            } while (true);


            }

        }
        catch (RecognitionException re) {
            // reportError reports the problem and recover consumes tokens against the follow
            // stack; result keeps the rules parsed before the error.
            reportError(re);
            recover(input,re);
        }
        return result;
    }
    // $ANTLR end "rules"



    // $ANTLR start "rule"
    // rule returns [Rule result] : lhsNode= lhs ( WS )? '->' rhsNodes= rhs ;
    public final Rule rule() throws RecognitionException {
        // result stays null if a step throws before the GenericRule is built.
        Rule result = null;

        Node lhsNode = null;

        List<Node> rhsNodes = null;


        try {
            {
            pushFollow(FOLLOW_lhs_in_rule59);
            lhsNode=lhs();

            state._fsp--;

            // Optional WS between the left side and the arrow; none is matched after the arrow,
            // because each rhs element begins with its own optional WS.
            int alt4=2;
            int LA4_0 = input.LA(1);

            if ( (LA4_0==WS) ) {
                alt4=1;
            }
            switch (alt4) {
                case 1 :
                    {
                    match(input,WS,FOLLOW_WS_in_rule61); 

                    }
                    break;

            }

            // Token type 12 is '->' per tokenNames.
            match(input,12,FOLLOW_12_in_rule64); 
            pushFollow(FOLLOW_rhs_in_rule68);
            rhsNodes=rhs();

            state._fsp--;


              // Example: ID(f) LPAR ID(g) RPAR '->' LPAR ID(h) RPAR ';' yields
              // GenericRule(createFD("f", create("g")), [create("h")]).
              result = new GenericRule(lhsNode, rhsNodes);
                        

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return result;
    }
    // $ANTLR end "rule"



    // $ANTLR start "lhs"
    // lhs returns [Node result] : idTok= ID nodeLhs= nodeLHS ;
    public final Node lhs() throws RecognitionException {
        // Left side is a name followed directly by a parenthesised tree; the two are combined by
        // the factory's createFD.
        Node result = null;

        Token idTok=null;
        Node nodeLhs = null;


        try {
            {
            // No WS is matched between this ID and the LPAR that nodeLHS requires, so the two
            // tokens must be adjacent.
            idTok=(Token)match(input,ID,FOLLOW_ID_in_lhs85); 
            pushFollow(FOLLOW_nodeLHS_in_lhs89);
            nodeLhs=nodeLHS();

            state._fsp--;


              // createFD receives the name text and the whole parsed tree; what it builds is left
              // to NodeFactory.
              result = map.createFD(idTok.getText(), nodeLhs);
                        

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return result;
    }
    // $ANTLR end "lhs"



    // $ANTLR start "nodeLHS"
    // nodeLHS returns [Node result] : LPAR ( (idTok= ID | EMARK ) ( WS child= nodeLHS | WS QMARK childQmarkId= ID )* | QMARK qmarkId= ID ) ( WS )? RPAR ;
    public final Node nodeLHS() throws RecognitionException {
        // Recursive tree parser for the left side. Inside '(' comes either a head followed by any
        // number of WS-separated children, or a lone ?ID variable, and then an optional WS and
        // ')'. Example: LPAR ID(f) WS LPAR ID(g) RPAR WS QMARK ID(x) RPAR gives create("f") with
        // children create("g") and Node("?x", -3).
        Node result = null;

        Token idTok=null;
        Token childQmarkId=null;
        Token qmarkId=null;
        Node child = null;


        try {
            {
            match(input,LPAR,FOLLOW_LPAR_in_nodeLHS103); 
            int alt7=2;
            int LA7_0 = input.LA(1);

            // EMARK is 5 and ID is 6, so this range test selects the head-and-children form, QMARK
            // selects the lone-variable form, and any other token throws NoViableAltException,
            // which is caught below.
            if ( ((LA7_0>=EMARK && LA7_0<=ID)) ) {
                alt7=1;
            }
            else if ( (LA7_0==QMARK) ) {
                alt7=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 7, 0, input);

                throw nvae;

            }
            switch (alt7) {
                case 1 :
                    {
                    int alt5=2;
                    int LA5_0 = input.LA(1);

                    if ( (LA5_0==ID) ) {
                        alt5=1;
                    }
                    else if ( (LA5_0==EMARK) ) {
                        alt5=2;
                    }
                    else {
                        NoViableAltException nvae =
                            new NoViableAltException("", 5, 0, input);

                        throw nvae;

                    }
                    switch (alt5) {
                        case 1 :
                            {
                            idTok=(Token)match(input,ID,FOLLOW_ID_in_nodeLHS118); 

                              result = map.create(idTok.getText());
                                         

                            }
                            break;
                        case 2 :
                            {
                            match(input,EMARK,FOLLOW_EMARK_in_nodeLHS122); 

                              // An EMARK head carries no name: it gets empty text and the same -3
                              // argument that child variables use.
                              result = new Node("", -3);
                                         

                            }
                            break;

                    }

                    // Children need two tokens of lookahead, because a WS alone may be the
                    // optional WS before ')'. WS LPAR means a nested child, WS QMARK means an
                    // inline variable, and WS followed by anything else ends the loop and leaves
                    // the WS unread.
                    loop6:
                    do {
                        int alt6=3;
                        int LA6_0 = input.LA(1);

                        if ( (LA6_0==WS) ) {
                            int LA6_1 = input.LA(2);

                            if ( (LA6_1==QMARK) ) {
                                alt6=2;
                            }
                            else if ( (LA6_1==LPAR) ) {
                                alt6=1;
                            }


                        }


                        switch (alt6) {
                    	case 1 :
                    	    {
                    	    match(input,WS,FOLLOW_WS_in_nodeLHS128); 
                    	    pushFollow(FOLLOW_nodeLHS_in_nodeLHS132);
                    	    child=nodeLHS();

                    	    state._fsp--;


                    	      // Children are appended in input order to the head node created
                    	      // above.
                    	      result.addChild(child);
                    	                 

                    	    }
                    	    break;
                    	case 2 :
                    	    {
                    	    match(input,WS,FOLLOW_WS_in_nodeLHS136); 
                    	    match(input,QMARK,FOLLOW_QMARK_in_nodeLHS138); 
                    	    childQmarkId=(Token)match(input,ID,FOLLOW_ID_in_nodeLHS142); 

                    	      // A child variable is named '?' plus the ID text and uses the
                    	      // two-argument Node constructor with -3, unlike the lone-variable
                    	      // form below.
                    	      result.addChild(new Node("?" + childQmarkId.getText(), -3));
                    	                           

                    	    }
                    	    break;

                    	default :
                    	    break loop6;
                        }
                    } while (true);

                    }
                    break;
                case 2 :
                    {
                    match(input,QMARK,FOLLOW_QMARK_in_nodeLHS166); 
                    qmarkId=(Token)match(input,ID,FOLLOW_ID_in_nodeLHS170); 

                      // Lone-variable form, e.g. LPAR QMARK ID(x) RPAR gives Node("?x") built with
                      // the one-argument constructor; it never takes children.
                      result = new Node("?" + qmarkId.getText());
                                

                    }
                    break;

            }

            // Consumes the WS that the children loop left when it was not followed by LPAR or
            // QMARK.
            int alt8=2;
            int LA8_0 = input.LA(1);

            if ( (LA8_0==WS) ) {
                alt8=1;
            }
            switch (alt8) {
                case 1 :
                    {
                    match(input,WS,FOLLOW_WS_in_nodeLHS182); 

                    }
                    break;

            }

            match(input,RPAR,FOLLOW_RPAR_in_nodeLHS185); 

            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        // After an error this is null if the failure came before the head node was created,
        // otherwise it is the partly filled node.
        return result;
    }
    // $ANTLR end "nodeLHS"



    // $ANTLR start "rhs"
    // rhs returns [List<Node> result] : ( ( WS )? nodeRhs= nodeRHS ( WS )? ';' )+ ;
    public final List<Node> rhs() throws RecognitionException {
        List<Node> result = null;

        Node nodeRhs = null;


         
          // The list exists before the try, so an error returns the elements parsed so far. Each
          // element is optional WS, a nodeRHS, optional WS and ';', and at least one is required,
          // which cnt11 enforces.
          result = new ArrayList<Node>(); 
                    
        try {
            {
            int cnt11=0;
            loop11:
            do {
                int alt11=2;
                // another element follows if, after an optional WS, there is an LPAR,
                // or ID LPAR QMARK ID RPAR followed by an ID or by ( WS )? ';'
                switch ( input.LA(1) ) {
                // This branch must tell a call-form element from the start of the next rule, whose
                // lhs also begins ID LPAR. Example: ID(f) LPAR QMARK ID(x) RPAR ';' is taken as an
                // element, while ID(f) LPAR QMARK ID(x) RPAR WS '->' leaves alt11 at 2 and ends
                // the list, so rules() parses it as a new rule. ID LPAR followed by anything but
                // QMARK also ends the list.
                case ID:
                    {
                    int LA11_3 = input.LA(2);

                    if ( (LA11_3==LPAR) ) {
                        int LA11_5 = input.LA(3);

                        if ( (LA11_5==QMARK) ) {
                            int LA11_6 = input.LA(4);

                            if ( (LA11_6==ID) ) {
                                int LA11_7 = input.LA(5);

                                if ( (LA11_7==RPAR) ) {
                                    int LA11_8 = input.LA(6);

                                    if ( (LA11_8==ID||LA11_8==13) ) {
                                        alt11=1;
                                    }
                                    else if ( (LA11_8==WS) ) {
                                        int LA11_9 = input.LA(7);

                                        if ( (LA11_9==13) ) {
                                            alt11=1;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    }
                    break;
                // A bare LPAR can only start a parenthesised nodeRHS, because an lhs never starts
                // with LPAR.
                case LPAR:
                    {
                    alt11=1;
                    }
                    break;
                // Same tests as the ID branch shifted one token to the right, because the optional
                // WS comes first.
                case WS:
                    {
                    int LA11_1 = input.LA(2);

                    if ( (LA11_1==ID) ) {
                        int LA11_3 = input.LA(3);

                        if ( (LA11_3==LPAR) ) {
                            int LA11_5 = input.LA(4);

                            if ( (LA11_5==QMARK) ) {
                                int LA11_6 = input.LA(5);

                                if ( (LA11_6==ID) ) {
                                    int LA11_7 = input.LA(6);

                                    if ( (LA11_7==RPAR) ) {
                                        int LA11_8 = input.LA(7);

                                        if ( (LA11_8==ID||LA11_8==13) ) {
                                            alt11=1;
                                        }
                                        else if ( (LA11_8==WS) ) {
                                            int LA11_9 = input.LA(8);

                                            if ( (LA11_9==13) ) {
                                                alt11=1;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if ( (LA11_1==LPAR) ) {
                        alt11=1;
                    }

                    }
                    break;

                }

                // alt11 stays 2 for any other first token, including end of input, which ends the
                // list.
                switch (alt11) {
            	case 1 :
            	    {
            	    int alt9=2;
            	    int LA9_0 = input.LA(1);

            	    if ( (LA9_0==WS) ) {
            	        alt9=1;
            	    }
            	    switch (alt9) {
            	        case 1 :
            	            {
            	            match(input,WS,FOLLOW_WS_in_rhs211); 

            	            }
            	            break;

            	    }

            	    pushFollow(FOLLOW_nodeRHS_in_rhs214);
            	    nodeRhs=nodeRHS();

            	    state._fsp--;

            	    int alt10=2;
            	    int LA10_0 = input.LA(1);

            	    if ( (LA10_0==WS) ) {
            	        alt10=1;
            	    }
            	    switch (alt10) {
            	        case 1 :
            	            {
            	            match(input,WS,FOLLOW_WS_in_rhs216); 

            	            }
            	            break;

            	    }

            	    // Token type 13 is ';', so every right-hand node must end with its own
            	    // semicolon.
            	    match(input,13,FOLLOW_13_in_rhs219); 

            	      // A node is added only after its ';' has matched, so the list keeps input
            	      // order.
            	      result.add(nodeRhs);
            	                

            	    }
            	    break;

            	default :
            	    // Leaving the loop is allowed only after at least one element; with none, an
            	    // EarlyExitException is thrown, caught below, and the empty list is returned.
            	    if ( cnt11 >= 1 ) break loop11;
                        EarlyExitException eee =
                            new EarlyExitException(11, input);
                        throw eee;
                }
                cnt11++;
            } while (true);


            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        return result;
    }
    // $ANTLR end "rhs"



    // $ANTLR start "nodeRHS"
    // nodeRHS returns [Node result] : LPAR ( (idTok= ID | EMARK ) ( WS child= nodeRHS | WS QMARK childQmarkId= ID )* | QMARK qmarkId= ID ) ( WS )? RPAR | funcName= ID LPAR QMARK qmarkId= ID RPAR (argTok= ID )? ;
    public final Node nodeRHS() throws RecognitionException {
        // Right-hand trees accept the same parenthesised form as nodeLHS, plus a call form ID LPAR
        // QMARK ID RPAR with an optional trailing ID. The first token chooses between them: LPAR
        // or ID, and anything else throws NoViableAltException.
        Node result = null;

        Token idTok=null;
        Token childQmarkId=null;
        Token qmarkId=null;
        Token funcName=null;
        Token argTok=null;
        Node child = null;


        try {
            int alt17=2;
            int LA17_0 = input.LA(1);

            if ( (LA17_0==LPAR) ) {
                alt17=1;
            }
            else if ( (LA17_0==ID) ) {
                alt17=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("", 17, 0, input);

                throw nvae;

            }
            switch (alt17) {
                case 1 :
                    {
                    match(input,LPAR,FOLLOW_LPAR_in_nodeRHS238); 
                    int alt14=2;
                    int LA14_0 = input.LA(1);

                    // Same EMARK..ID range test as in nodeLHS, choosing a head with children over
                    // a lone ?ID.
                    if ( ((LA14_0>=EMARK && LA14_0<=ID)) ) {
                        alt14=1;
                    }
                    else if ( (LA14_0==QMARK) ) {
                        alt14=2;
                    }
                    else {
                        NoViableAltException nvae =
                            new NoViableAltException("", 14, 0, input);

                        throw nvae;

                    }
                    switch (alt14) {
                        case 1 :
                            {
                            int alt12=2;
                            int LA12_0 = input.LA(1);

                            if ( (LA12_0==ID) ) {
                                alt12=1;
                            }
                            else if ( (LA12_0==EMARK) ) {
                                alt12=2;
                            }
                            else {
                                NoViableAltException nvae =
                                    new NoViableAltException("", 12, 0, input);

                                throw nvae;

                            }
                            switch (alt12) {
                                case 1 :
                                    {
                                    idTok=(Token)match(input,ID,FOLLOW_ID_in_nodeRHS253); 

                                      result = map.create(idTok.getText());
                                                 

                                    }
                                    break;
                                case 2 :
                                    {
                                    match(input,EMARK,FOLLOW_EMARK_in_nodeRHS257); 

                                      result = new Node("", -3);
                                                 

                                    }
                                    break;

                            }

                            // As in nodeLHS, but a child may also start with ID, so WS followed by
                            // ID or LPAR (types 6 and 7, the tested range) means a nested nodeRHS;
                            // when that child starts with ID, it must be the call form.
                            loop13:
                            do {
                                int alt13=3;
                                int LA13_0 = input.LA(1);

                                if ( (LA13_0==WS) ) {
                                    int LA13_1 = input.LA(2);

                                    if ( (LA13_1==QMARK) ) {
                                        alt13=2;
                                    }
                                    else if ( ((LA13_1>=ID && LA13_1<=LPAR)) ) {
                                        alt13=1;
                                    }


                                }


                                switch (alt13) {
                            	case 1 :
                            	    {
                            	    match(input,WS,FOLLOW_WS_in_nodeRHS263); 
                            	    pushFollow(FOLLOW_nodeRHS_in_nodeRHS267);
                            	    child=nodeRHS();

                            	    state._fsp--;


                            	      // Nested children, including call-form ones, are appended in
                            	      // input order.
                            	      result.addChild(child);
                            	                 

                            	    }
                            	    break;
                            	case 2 :
                            	    {
                            	    match(input,WS,FOLLOW_WS_in_nodeRHS271); 
                            	    match(input,QMARK,FOLLOW_QMARK_in_nodeRHS273); 
                            	    childQmarkId=(Token)match(input,ID,FOLLOW_ID_in_nodeRHS277); 

                            	      // Inline child variable, built exactly as in nodeLHS.
                            	      result.addChild(new Node("?" + childQmarkId.getText(), -3));
                            	                           

                            	    }
                            	    break;

                            	default :
                            	    break loop13;
                                }
                            } while (true);

                            }
                            break;
                        case 2 :
                            {
                            match(input,QMARK,FOLLOW_QMARK_in_nodeRHS302); 
                            qmarkId=(Token)match(input,ID,FOLLOW_ID_in_nodeRHS306); 

                              // Lone-variable form, built with the one-argument constructor as in
                              // nodeLHS.
                              result = new Node("?" + qmarkId.getText());
                                        

                            }
                            break;

                    }

                    int alt15=2;
                    int LA15_0 = input.LA(1);

                    if ( (LA15_0==WS) ) {
                        alt15=1;
                    }
                    switch (alt15) {
                        case 1 :
                            {
                            match(input,WS,FOLLOW_WS_in_nodeRHS318); 

                            }
                            break;

                    }

                    // Closing parenthesis; a WS left over by the children loop was consumed just
                    // before it.
                    match(input,RPAR,FOLLOW_RPAR_in_nodeRHS321); 

                    }
                    break;
                // Call form: the five tokens are matched in a fixed sequence with no WS between
                // them.
                case 2 :
                    {
                    funcName=(Token)match(input,ID,FOLLOW_ID_in_nodeRHS346); 
                    match(input,LPAR,FOLLOW_LPAR_in_nodeRHS348); 
                    match(input,QMARK,FOLLOW_QMARK_in_nodeRHS350); 
                    qmarkId=(Token)match(input,ID,FOLLOW_ID_in_nodeRHS354); 
                    match(input,RPAR,FOLLOW_RPAR_in_nodeRHS356); 
                    int alt16=2;
                    int LA16_0 = input.LA(1);

                    // The argument is taken only when an ID is the very next token after RPAR; a
                    // WS there ends the node without one.
                    if ( (LA16_0==ID) ) {
                        alt16=1;
                    }
                    switch (alt16) {
                        case 1 :
                            {
                            argTok=(Token)match(input,ID,FOLLOW_ID_in_nodeRHS360); 

                            }
                            break;

                    }


                      // The variable is passed with its '?' prefix, and argTok maps to null when
                      // absent. Example: ID(f) LPAR QMARK ID(x) RPAR ID(y) gives createFC("f",
                      // "?x", "y"); without ID(y) the last argument is null.
                      result = map.createFC(funcName.getText(), "?" + qmarkId.getText(), argTok == null ? null : argTok.getText());
                                    

                    }
                    break;

            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        // null when the first token matched no alternative or when a failure came before result
        // was set.
        return result;
    }
    // $ANTLR end "nodeRHS"
 

    public static final BitSet FOLLOW_WS_in_rules34 = new BitSet(new long[]{0x0000000000000042L});
    /**
     * Follow sets for error recovery: each is passed to the match or call named after it, and
     * recover uses the stacked sets to decide which tokens to skip. Their contents follow the
     * grammar quoted above each method and must change with it.
     */
    public static final BitSet FOLLOW_rule_in_rules37 = new BitSet(new long[]{0x0000000000000442L});
    public static final BitSet FOLLOW_WS_in_rules40 = new BitSet(new long[]{0x0000000000000042L});
    public static final BitSet FOLLOW_lhs_in_rule59 = new BitSet(new long[]{0x0000000000001400L});
    public static final BitSet FOLLOW_WS_in_rule61 = new BitSet(new long[]{0x0000000000001000L});
    public static final BitSet FOLLOW_12_in_rule64 = new BitSet(new long[]{0x00000000000004C0L});
    public static final BitSet FOLLOW_rhs_in_rule68 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_ID_in_lhs85 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_nodeLHS_in_lhs89 = new BitSet(new long[]{0x0000000000000002L});
    /**
     * Sets used inside nodeLHS, named after the token or nested call they follow.
     */
    public static final BitSet FOLLOW_LPAR_in_nodeLHS103 = new BitSet(new long[]{0x0000000000000160L});
    public static final BitSet FOLLOW_ID_in_nodeLHS118 = new BitSet(new long[]{0x0000000000000600L});
    public static final BitSet FOLLOW_EMARK_in_nodeLHS122 = new BitSet(new long[]{0x0000000000000600L});
    public static final BitSet FOLLOW_WS_in_nodeLHS128 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_nodeLHS_in_nodeLHS132 = new BitSet(new long[]{0x0000000000000600L});
    public static final BitSet FOLLOW_WS_in_nodeLHS136 = new BitSet(new long[]{0x0000000000000100L});
    public static final BitSet FOLLOW_QMARK_in_nodeLHS138 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_ID_in_nodeLHS142 = new BitSet(new long[]{0x0000000000000600L});
    public static final BitSet FOLLOW_QMARK_in_nodeLHS166 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_ID_in_nodeLHS170 = new BitSet(new long[]{0x0000000000000600L});
    public static final BitSet FOLLOW_WS_in_nodeLHS182 = new BitSet(new long[]{0x0000000000000200L});
    public static final BitSet FOLLOW_RPAR_in_nodeLHS185 = new BitSet(new long[]{0x0000000000000002L});
    /**
     * Sets used by rhs around each nodeRHS and its ';' terminator.
     */
    public static final BitSet FOLLOW_WS_in_rhs211 = new BitSet(new long[]{0x00000000000000C0L});
    public static final BitSet FOLLOW_nodeRHS_in_rhs214 = new BitSet(new long[]{0x0000000000002400L});
    public static final BitSet FOLLOW_WS_in_rhs216 = new BitSet(new long[]{0x0000000000002000L});
    public static final BitSet FOLLOW_13_in_rhs219 = new BitSet(new long[]{0x00000000000004C2L});
    /**
     * Sets for the parenthesised form of nodeRHS, mirroring those of nodeLHS.
     */
    public static final BitSet FOLLOW_LPAR_in_nodeRHS238 = new BitSet(new long[]{0x0000000000000160L});
    public static final BitSet FOLLOW_ID_in_nodeRHS253 = new BitSet(new long[]{0x0000000000000600L});
    public static final BitSet FOLLOW_EMARK_in_nodeRHS257 = new BitSet(new long[]{0x0000000000000600L});
    public static final BitSet FOLLOW_WS_in_nodeRHS263 = new BitSet(new long[]{0x00000000000000C0L});
    public static final BitSet FOLLOW_nodeRHS_in_nodeRHS267 = new BitSet(new long[]{0x0000000000000600L});
    public static final BitSet FOLLOW_WS_in_nodeRHS271 = new BitSet(new long[]{0x0000000000000100L});
    public static final BitSet FOLLOW_QMARK_in_nodeRHS273 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_ID_in_nodeRHS277 = new BitSet(new long[]{0x0000000000000600L});
    public static final BitSet FOLLOW_QMARK_in_nodeRHS302 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_ID_in_nodeRHS306 = new BitSet(new long[]{0x0000000000000600L});
    public static final BitSet FOLLOW_WS_in_nodeRHS318 = new BitSet(new long[]{0x0000000000000200L});
    public static final BitSet FOLLOW_RPAR_in_nodeRHS321 = new BitSet(new long[]{0x0000000000000002L});
    /**
     * Sets for the call form of nodeRHS, in the order its tokens are matched; the last one is in
     * force for the optional argument ID.
     */
    public static final BitSet FOLLOW_ID_in_nodeRHS346 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_LPAR_in_nodeRHS348 = new BitSet(new long[]{0x0000000000000100L});
    public static final BitSet FOLLOW_QMARK_in_nodeRHS350 = new BitSet(new long[]{0x0000000000000040L});
    public static final BitSet FOLLOW_ID_in_nodeRHS354 = new BitSet(new long[]{0x0000000000000200L});
    public static final BitSet FOLLOW_RPAR_in_nodeRHS356 = new BitSet(new long[]{0x0000000000000042L});
    public static final BitSet FOLLOW_ID_in_nodeRHS360 = new BitSet(new long[]{0x0000000000000002L});

}
