/*
 * Points the inherited Gecode output at the header template, with the idempot flag defaulting to
 * false when not given.
 */
package fenmedex.outputv4;

public class GecodeHeaderOutput extends GecodeOutput {

    /**
     * Protected constructors let subclasses supply another template path.
     */
    protected GecodeHeaderOutput(String fname) {
        this(fname, false);
    }

    protected GecodeHeaderOutput(String fname, boolean idempot) {
        super(fname, idempot);
    }

    public GecodeHeaderOutput() {
        this("outputv4/ToGecodeHeader.stg", false);
    }

    public GecodeHeaderOutput(boolean idempot) {
        this("outputv4/ToGecodeHeader.stg", idempot);
    }
}
