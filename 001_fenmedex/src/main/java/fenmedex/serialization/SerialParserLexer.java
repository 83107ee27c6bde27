package fenmedex.serialization;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

@SuppressWarnings("all")
public class SerialParserLexer extends Lexer {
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


	public Lexer[] getDelegates() {
        return new Lexer[] {};
    }
    
    public SerialParserLexer() {} 
    public SerialParserLexer(CharStream input) {
        this(input, new RecognizerSharedState());
    }
    public SerialParserLexer(CharStream input, RecognizerSharedState state) {
        super(input,state);

    }
    @Override
	public String getGrammarFileName() { return "/home/devuser/workspace/IndexicalCompilation/src/serialParser/SerialParser.g"; }

    // $ANTLR start "T__8"
    public final void mT__8() throws RecognitionException {
        int _type = T__8;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        // '('
        {
        match('('); 

        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "T__8"

    // $ANTLR start "T__9"
    public final void mT__9() throws RecognitionException {
        int _type = T__9;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        // ')'
        {
        match(')'); 

        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "T__9"

    // $ANTLR start "T__10"
    public final void mT__10() throws RecognitionException {
        int _type = T__10;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        // ','
        {
        match(','); 

        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "T__10"

    // $ANTLR start "T__11"
    public final void mT__11() throws RecognitionException {
        int _type = T__11;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        // '[['
        {
        match("[["); 


        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "T__11"

    // $ANTLR start "T__12"
    public final void mT__12() throws RecognitionException {
        int _type = T__12;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        // ']]'
        {
        match("]]"); 


        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "T__12"

    // $ANTLR start "NUM"
    public final void mNUM() throws RecognitionException {
        int _type = NUM;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        // ( '-' )? ( '0' .. '9' )+
        {
        // ( '-' )?
        int alt1=2;
        int LA1_0 = input.LA(1);

        if ( (LA1_0=='-') ) {
            alt1=1;
        }
        switch (alt1) {
            case 1 :
                {
                match('-'); 

                }
                break;

        }

        // ( '0' .. '9' )+
        int cnt2=0;
        loop2:
        do {
            int alt2=2;
            int LA2_0 = input.LA(1);

            if ( ((LA2_0 >= '0' && LA2_0 <= '9')) ) {
                alt2=1;
            }


            switch (alt2) {
		    case 1 :
		        {
		        if ( (input.LA(1) >= '0' && input.LA(1) <= '9') ) {
		            input.consume();

		        }
		        else {
		            MismatchedSetException mse = new MismatchedSetException(null,input);
		            recover(mse);
		            throw mse;
		        }


		        }
		        break;

		    default :
		        if ( cnt2 >= 1 ) break loop2;
		        EarlyExitException eee = new EarlyExitException(2, input);
		        throw eee;
            }
            cnt2++;
        } while (true);


        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "NUM"

    // $ANTLR start "STR"
    public final void mSTR() throws RecognitionException {
        int _type = STR;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        // '\"' (~ ( '\"' ) )+ '\"'
        {
        match('\"'); 

        // (~ ( '\"' ) )+
        int cnt3=0;
        loop3:
        do {
            int alt3=2;
            int LA3_0 = input.LA(1);

            if ( ((LA3_0 >= '\u0000' && LA3_0 <= '!')||(LA3_0 >= '#' && LA3_0 <= '\uFFFF')) ) {
                alt3=1;
            }


            switch (alt3) {
		    case 1 :
		        {
		        if ( (input.LA(1) >= '\u0000' && input.LA(1) <= '!')||(input.LA(1) >= '#' && input.LA(1) <= '\uFFFF') ) {
		            input.consume();

		        }
		        else {
		            MismatchedSetException mse = new MismatchedSetException(null,input);
		            recover(mse);
		            throw mse;
		        }


		        }
		        break;

		    default :
		        if ( cnt3 >= 1 ) break loop3;
		        EarlyExitException eee = new EarlyExitException(3, input);
		        throw eee;
            }
            cnt3++;
        } while (true);


        match('\"'); 

        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "STR"

    // $ANTLR start "WS"
    public final void mWS() throws RecognitionException {
        int _type = WS;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        // ( ' ' | '\\n' | '\\t' )
        {
        if ( (input.LA(1) >= '\t' && input.LA(1) <= '\n')||input.LA(1)==' ' ) {
            input.consume();

        }
        else {
            MismatchedSetException mse = new MismatchedSetException(null,input);
            recover(mse);
            throw mse;
        }


        skip();

        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "WS"

    // $ANTLR start "ID"
    public final void mID() throws RecognitionException {
        int _type = ID;
        int _channel = DEFAULT_TOKEN_CHANNEL;
        // '\\'' (~ ( '\\'' ) )+ '\\''
        {
        match('\''); 

        // (~ ( '\\'' ) )+
        int cnt4=0;
        loop4:
        do {
            int alt4=2;
            int LA4_0 = input.LA(1);

            if ( ((LA4_0 >= '\u0000' && LA4_0 <= '&')||(LA4_0 >= '(' && LA4_0 <= '\uFFFF')) ) {
                alt4=1;
            }


            switch (alt4) {
		    case 1 :
		        {
		        if ( (input.LA(1) >= '\u0000' && input.LA(1) <= '&')||(input.LA(1) >= '(' && input.LA(1) <= '\uFFFF') ) {
		            input.consume();

		        }
		        else {
		            MismatchedSetException mse = new MismatchedSetException(null,input);
		            recover(mse);
		            throw mse;
		        }


		        }
		        break;

		    default :
		        if ( cnt4 >= 1 ) break loop4;
		        EarlyExitException eee = new EarlyExitException(4, input);
		        throw eee;
            }
            cnt4++;
        } while (true);


        match('\''); 

        }

        state.type = _type;
        state.channel = _channel;
    }
    // $ANTLR end "ID"

    @Override
	public void mTokens() throws RecognitionException {
	    int alt5=9;
	    switch ( input.LA(1) ) {
	    case '(':
	        {
	        alt5=1;
	        }
	        break;
	    case ')':
	        {
	        alt5=2;
	        }
	        break;
	    case ',':
	        {
	        alt5=3;
	        }
	        break;
	    case '[':
	        {
	        alt5=4;
	        }
	        break;
	    case ']':
	        {
	        alt5=5;
	        }
	        break;
	    case '-':
	    case '0':
	    case '1':
	    case '2':
	    case '3':
	    case '4':
	    case '5':
	    case '6':
	    case '7':
	    case '8':
	    case '9':
	        {
	        alt5=6;
	        }
	        break;
	    case '\"':
	        {
	        alt5=7;
	        }
	        break;
	    case '\t':
	    case '\n':
	    case ' ':
	        {
	        alt5=8;
	        }
	        break;
	    case '\'':
	        {
	        alt5=9;
	        }
	        break;
	    default:
	        NoViableAltException nvae =
	            new NoViableAltException("", 5, 0, input);

	        throw nvae;

	    }

	    switch (alt5) {
	        case 1 :
	            {
	            mT__8(); 

	            }
	            break;
	        case 2 :
	            {
	            mT__9(); 

	            }
	            break;
	        case 3 :
	            {
	            mT__10(); 

	            }
	            break;
	        case 4 :
	            {
	            mT__11(); 

	            }
	            break;
	        case 5 :
	            {
	            mT__12(); 

	            }
	            break;
	        case 6 :
	            {
	            mNUM(); 

	            }
	            break;
	        case 7 :
	            {
	            mSTR(); 

	            }
	            break;
	        case 8 :
	            {
	            mWS(); 

	            }
	            break;
	        case 9 :
	            {
	            mID(); 

	            }
	            break;

	    }

	}


}
