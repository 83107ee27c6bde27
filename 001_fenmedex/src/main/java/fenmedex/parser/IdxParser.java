/*
 * Reads constraint text, given as a string or as a file located through FileLocations, into a Node
 * in two ANTLR 3 passes. FenmedexParser first builds an AST of IdxAST nodes through the shared
 * adaptor, and the ToCFG tree grammar then walks that AST into a Node. A separate path parses
 * serialized text with SerialParserParser. Include expansion reads a file, recursively reads each
 * INCLUDE child's file relative to the including file's directory, and splices the result in
 * place. A single URL set tracks the files already read across that recursion. Any syntax error
 * prints a message and ends the JVM with System.exit(1).
 */
package fenmedex.parser;

import fenmedex.FileLocations;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.serialization.SerialParserLexer;
import fenmedex.serialization.SerialParserParser;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeAdaptor;
import org.antlr.runtime.tree.CommonTreeNodeStream;
import org.antlr.runtime.tree.RewriteCardinalityException;
import org.antlr.runtime.tree.TreeAdaptor;

public class IdxParser {

    /**
     * Both passes use this adaptor, so every tree node they create or duplicate is an IdxAST.
     * errorNode prints the exception and returns null instead of building an error node.
     */
    private static TreeAdaptor adaptor = new CommonTreeAdaptor(){

	@Override
	public Object create(Token token) {
		return new IdxAST(token);
	}

	// Copies only the token, not the children. The cast means every node reaching here must be an
	// IdxAST.
	public Object dupNode(Object t) {
		if (t==null)
			return null;
		else {
			IdxAST init = (IdxAST) t;
			return create(init.token);
		}
	}
	
	@Override
	public Object errorNode(TokenStream input,
			Token start,
			Token stop,
			RecognitionException e) {
		System.out.println(e);
		return null;
	}
	
    };
    
    public static Node readFenmedexFromFile(String fname) {
    	// An empty working directory is passed on to the file search.
    	return readFenmedexFromFile(fname, "");
    }
    
    public static Node readFenmedexFromFile(String fname, String wd) {
    	return readFenmedex(FileLocations.getCharStreamWithSearch(fname, wd));
    }
    
    public static Node readFenmedex(String text) {
        return readFenmedex(new ANTLRStringStream(text));
    }
    
    private static Node readFenmedex(CharStream input) {
        try {
            FenmedexLexer lex = new FenmedexLexer(input);
            CommonTokenStream tokens = new CommonTokenStream(lex);
            FenmedexParser p = new FenmedexParser(tokens);
            p.setTreeAdaptor(adaptor);

            FenmedexParser.constraints_return constraintsResult =
                    p.constraints();
            // The parser can recover from some syntax errors without throwing, so the error count
            // is checked as well as the catch blocks.
            if (p.getNumberOfSyntaxErrors() > 0) {
                System.out.println("Syntax error. Aborting.");
                System.exit(1);
            }
            CommonTree t = constraintsResult.getTree();

            CommonTreeNodeStream nodes = new CommonTreeNodeStream(t);
            // The tree walker shares the parser's adaptor so that nodes it duplicates also stay
            // IdxAST.
            nodes.setTreeAdaptor(adaptor);
            ToCFG cfg = new ToCFG(nodes, 0);
            Node res = cfg.cstrs();
            if (cfg.getNumberOfSyntaxErrors() > 0) {
                System.out.println("Syntax error. Aborting.");
                System.exit(1);
            }
            return res;

        } catch (RecognitionException e) {
            e.printStackTrace();
            System.out.println("Syntax error. Aborting.");
            System.exit(1);
        } catch (RewriteCardinalityException e) {
            e.printStackTrace();
            System.out.println("Syntax error. Aborting.");
            System.exit(1);
        }
        
        // Only there to satisfy the compiler, because each catch block falls through after
        // System.exit.
        return null;
    	
    }
    
    public static Node readSerialFenmedex(String text) {
        return readSerialFenmedex(new ANTLRStringStream(text));
    }

    public static Node readSerialFenmedexFromFile(String fname, String wd) {
    	return readSerialFenmedex(FileLocations.getCharStreamWithSearch(fname, wd));
    }
    
    private static Node readSerialFenmedex(CharStream input) {
        try {
            SerialParserLexer lex = new SerialParserLexer(input);
            CommonTokenStream tokens = new CommonTokenStream(lex);
            SerialParserParser p = new SerialParserParser(tokens);
            return p.node();
        } catch (RecognitionException e) {
            e.printStackTrace();
            System.exit(1);
        }
        return null;
    }

    
    public static Node readFenmedexFromFileWithIncludes(String fname) {
    	// One set is shared by the whole recursion, so a file reached by several includes is read
    	// only once.
    	Set<URL> readFiles = new HashSet<>();
    	return readFenmedexFromFileWithIncludes(fname, readFiles, "");
    }
    
    private static Node readFenmedexFromFileWithIncludes(String fname, Set<URL> readFiles, String wd) {
    	URL fileLoc = FileLocations.resolveFileName(fname, wd);
    	
    	// An unresolved or already-read file yields an empty Node with no children. Splicing it
    	// therefore just deletes the INCLUDE directive.
    	if (fileLoc == null || readFiles.contains(fileLoc)) {
    		return new Node("");
    	}
    	// The working directory becomes this file's directory, so nested include names resolve
    	// relative to the file that includes them.
    	wd = FileLocations.getPrefix(fileLoc);

    	Node n = readFenmedexFromFile(fname, wd);
    	// The URL is recorded before this file's includes are expanded. A file that includes
    	// itself, directly or through other files, therefore hits the check above and contributes
    	// nothing.
    	if (fname != null) {
    		readFiles.add(fileLoc);
    	}
    	
    	// children of form INCLUDE are include directives
    	List<Node> inc = new ArrayList<>();
    	// Directives are collected first because the loop below changes n's children while
    	// iterating.
    	for (Node n2:n.getChildren()) {
    		if (n2.getForm() == Form.INCLUDE)
    			inc.add(n2);
    	}
    	for (Node n2:inc) {
    		String fn = n2.getText();
    		Node nn = readFenmedexFromFileWithIncludes(fn, readFiles,wd);
    		List<Node> toadd = new ArrayList<>(nn.getChildren());
    		// Example: children [A, INCLUDE f, B], where f yields [X, Y], become [A, X, Y, B].
    		n.addChildrenBefore(toadd, n2);
    		n.removeChild(n2);
    	}
    	return n;
    }

}
