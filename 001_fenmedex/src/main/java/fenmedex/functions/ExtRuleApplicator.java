/*
 * Reads rules for RuleApplicator from a character stream using the extended functions lexer and
 * parser, with nodes built by the shared NodeFactory.
 */
package fenmedex.functions;

import fenmedex.NodeFactory;

import java.util.List;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;

public class ExtRuleApplicator extends RuleApplicator {

	@Override
	protected List<Rule> readRules(CharStream input) {
		try {
			FunctionsExtLexer lexer = new FunctionsExtLexer(input);
			CommonTokenStream tokens = new CommonTokenStream( lexer );
			FunctionsExtParser parser = new FunctionsExtParser( tokens, NodeFactory.getFactory() );
			return parser.rules();
		}
		catch( RecognitionException e ) {
			e.printStackTrace();
			// A recognition error prints its trace and ends the JVM with status 0; the null return
			// below is only there for the compiler.
			System.exit(0);
			return null;
		}
	}
}
