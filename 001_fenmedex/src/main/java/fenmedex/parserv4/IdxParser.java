/*
 * Parses constraint files with the ANTLR 4 grammar, sharing one Support per run. That Support
 * keeps operator declarations, the set of read files and the working-directory stack. The public
 * entry point parses examples/operators.idx first and then the named file. The package-level
 * overload resolves each file against the directory on top of the stack and pushes the file's own
 * directory while parsing it.
 */
package fenmedex.parserv4;

import fenmedex.FileLocations;
import fenmedex.Node;

import java.net.URL;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;

public class IdxParser {

	public static Node readFenmedexFromFile(String fname) {
		Support support = new Support();
		// The operators file is parsed into the same Support first, so its operator priorities are
		// known when the user file is parsed.
		Indexicalsv4Lexer lexOperators = new Indexicalsv4Lexer(FileLocations.getCharStreamWithSearchv4("examples/operators.idx", null));
		CommonTokenStream tokensOperators = new CommonTokenStream(lexOperators);
		Indexicalsv4Parser parserOperators = new Indexicalsv4Parser(tokensOperators,support);
		parserOperators.constraints();
		
		return readFenmedexFromFile(fname, support);
	}

	static Node readFenmedexFromFile(String fname, Support s) {
		URL fileLoc = FileLocations.resolveFileName(fname, s.wd.peek());
		if (fileLoc == null) {
			System.out.println("File not found: "+fname);
			return new Node("");
		} else if (s.readFiles.contains(fileLoc)) {
			return new Node("");
		} else {
			s.readFiles.add(fileLoc);
			String wd = FileLocations.getPrefix(fileLoc);
			CharStream input = FileLocations.getCharStreamWithSearchv4(fname, s.wd.peek());
			// Any file read during this parse resolves against this file's directory. The pop
			// restores the caller's directory afterwards.
			s.wd.push(wd);
			Node n = readFenmedex(input, s);
			s.wd.pop();
			return n;
		}
	}

	private static Node readFenmedex(CharStream input, Support support) {
		try {
			Indexicalsv4Lexer lex = new Indexicalsv4Lexer(input);
			CommonTokenStream tokens = new CommonTokenStream(lex);
			Indexicalsv4Parser p = new Indexicalsv4Parser(tokens,support);
			Node res = p.constraints().n;
			if (p.getNumberOfSyntaxErrors() > 0) {
				System.out.println("Syntax error. Aborting.");
				System.exit(1);
			}
			return res;
		} catch (RecognitionException e) {
			e.printStackTrace();
			System.out.println("Syntax error. Aborting.");
			System.exit(1);
		}
		return null;
	}

}
