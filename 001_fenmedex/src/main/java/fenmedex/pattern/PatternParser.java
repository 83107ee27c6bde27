package fenmedex.pattern;

import fenmedex.FileLocations;
import fenmedex.Node;
import fenmedex.NodeFactory;

import java.util.List;
import java.util.Map;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;

public class PatternParser {

	// loads pattern groups from one string
	public static Map<String, List<Rule>> readPatternFenmedex(String text) {
		CharStream input = new ANTLRInputStream(text);
		return readPatternFenmedex(input);
	}

	// loads pattern groups from one file
	public static Map<String, List<Rule>> readPatternFenmedexFromFile(String fname) {
		return readPatternFenmedex(FileLocations.getCharStreamv4(fname));
	}

	private static Map<String, List<Rule>> readPatternFenmedex(CharStream input) {
		// On a RecognitionException the stack trace is printed and the process exits with status
		// 1. The return null is reached only if exit returns.
		try {
			PatternParserLexer lex = new PatternParserLexer(input);
			CommonTokenStream tokens = new CommonTokenStream(lex);
			PatternParserParser p = new PatternParserParser(tokens, NodeFactory.getFactory());
			return p.groups().g;
		} catch (RecognitionException e) {
			e.printStackTrace();
			System.exit(1);
			return null;
		}		
	}
	
	
	/**
	 * Parses a single node with the node rule rather than groups. Errors end the process the same
	 * way.
	 */
	public static Node readOnePatternNode(String text) {
		try {
			CharStream input = new ANTLRInputStream(text);
			PatternParserLexer lex = new PatternParserLexer(input);
			CommonTokenStream tokens = new CommonTokenStream(lex);
			PatternParserParser p = new PatternParserParser(tokens, NodeFactory.getFactory());
			return p.node().n;
		} catch (RecognitionException e) {
			e.printStackTrace();
			System.exit(1);
			return null;
		}		
	}
	
}
