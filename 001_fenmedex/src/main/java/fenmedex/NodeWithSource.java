/*
 * Extends Node with where the node was parsed from, either an ANTLR Token or an IdxAST. Each
 * constructor fills one of the two and leaves the other null. getErrorLocation turns the Token
 * into a location string for messages.
 */
package fenmedex;

import fenmedex.parser.IdxAST;

import org.antlr.v4.runtime.Token;

public class NodeWithSource extends Node {
        Token source;
        IdxAST source2;

        public NodeWithSource(String text, int form, int subform, int type,
                        IdxAST source2) {
                super(text, form, subform, type);
                this.source2 = source2;
	}

        public NodeWithSource(String text, int form, int type, IdxAST source2) {
                super(text, form, type);
                this.source2 = source2;
        }

        public NodeWithSource(Instruction instruction, IdxAST source2) {
                super(instruction);
                this.source2 = source2;
        }


	public NodeWithSource(String text, int form, int subform, int type,
			Token source) {
		super(text, form, subform, type);
		this.source = source;
	}

	public NodeWithSource(String text, int form, int type, Token source) {
		super(text, form, type);
		this.source = source;
	}

	public NodeWithSource(Instruction instruction, Token source) {
		super(instruction);
		this.source = source;
	}

	@Override
	public String toString() {
                return super.toString();
	}
	
	/**
	 * Formats the Token as source name, line and ANTLR's zero-based column, for example
	 * "model.txt:12:4". Without an input stream, it prints the node to standard output and returns
	 * "...".
	 */
	public String getErrorLocation() {
	                if (source.getInputStream() != null) {
                                return source.getInputStream().getSourceName() + ":"
                                                + source.getLine() + ":"
                                                + source.getCharPositionInLine();
                        } else {
                                System.out.println(super.toString());
                                return "...";
			}
                }

	public Token getSource() {
		return source;
	}

        /**
         * Replaces only the Token and leaves the IdxAST source as it was.
         */
        public void setSource(Token s) {
                this.source = s;
        }

}
