/*
 * Turns a constraint node into text for one of several solver targets, a LaTeX or DOT view, or
 * indexical listings. Most target methods build CompilationOptions, run a Compilation over the
 * node to get its Fenmedex, and pass both to an output generator. Generators are created on first
 * use and kept in fields for later calls. The class can also strip guards from a constraint tree
 * and split generated text into files under env.outdir by marker lines.
 */
package fenmedex.compiler;

import fenmedex.AR.Simplification;
import fenmedex.ContainerNode;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.compilation.Compilation;
import fenmedex.compilation.CompilationOptions;
import fenmedex.compilation.idxs.Fenmedex;
import fenmedex.outputv4.CometOutput;
import fenmedex.outputv4.CometTestOutput;
import fenmedex.outputv4.GecodeFZNOutput;
import fenmedex.outputv4.GecodeHeaderOutput;
import fenmedex.outputv4.GecodeOutput;
import fenmedex.outputv4.GecodeSourceOutput;
import fenmedex.outputv4.GecodeTestOutput;
import fenmedex.outputv4.IndexicalOutput;
import fenmedex.outputv4.JacopOutput;
import fenmedex.outputv4.LatexOutput;
import fenmedex.outputv4.OscarOutput;
import fenmedex.tools.Copier;
import fenmedex.tools.Printer;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Collection;
import java.util.Set;

public class TargetsV4 {

    /**
     * Supplies the Compilation environment; printInRespectiveFiles also uses its out stream as the
     * default sink and its outdir as the folder for named files.
     */
    public Environment env;

    /**
     * Each generator is built the first time its target is asked for. The idemp value passed to a
     * constructor only counts for that first call, so the methods call setIdempotency on every
     * use.
     */
    private IndexicalOutput   io;
    private CometOutput       co;
    private CometTestOutput   cto;
    private GecodeOutput      go;
    private GecodeOutput      gho;
    private GecodeSourceOutput gso;
    private GecodeTestOutput  gto;
    private GecodeFZNOutput   gfo;
    private LatexOutput       lo;
    private OscarOutput       so;
    private JacopOutput       jo;

    public TargetsV4(Environment env) {
        this.env = env;
    }

    /**
     * Wraps the constraints in one unnamed container and returns Copier.copy of that wrapper
     * rather than the wrapper itself.
     */
    public ContainerNode getCompilableCopy(Collection<Node> cstrs) {
        ContainerNode and = new ContainerNode("");
        and.addChildren(cstrs);
        return (ContainerNode) Copier.copy(and);
    }
    public String compileToIdx(Node cstr) {
        return compileToIdx(cstr, false);
    }
    /**
     * removeGuards is handed unchanged to CompilationToIdx; the one-argument overload passes
     * false.
     */
    public String compileToIdx(Node cstr, boolean removeGuards) {
        return CompilationToIdx.toIdx(cstr, removeGuards);
    }
    public String compileToList(Node cstr) {
        return CompilationToIdx.getList(cstr);
    }

    /**
     * Printing is turned off, and ranges and entailment come from the caller. Unlike the Comet and
     * Gecode paths, checkers are left in the node.
     */
    public String compileToIdxWithPrepa(Node cstr, boolean ranges, boolean withEntail) {
        CompilationOptions opt = new CompilationOptions();
        opt.print = false;
        opt.hasRanges = ranges;
        opt.withEntail = withEntail;
        Compilation c = new Compilation(env, opt);
        if (io == null) io = new IndexicalOutput();
        Fenmedex idxs = c.prepareForCompilation(cstr);
        return io.getOutput(cstr, idxs);
    }

    public String compileToLatex(Node cstr) {
        if (lo == null) lo = new LatexOutput();
        return lo.getOutput(cstr, null);
    }

    /**
     * Ranges are always on for Comet, whatever the caller passes.
     */
    public String compileToComet(Node cstr, boolean idemp) {
        CompilationOptions opt = new CompilationOptions();
        opt.idemp = idemp;
        opt.hasRanges = true;
        Compilation c = new Compilation(env, opt);
        if (co == null) co = new CometOutput(opt.idemp);
        co.setIdempotency(opt.idemp);

        // Checkers are removed before prepareForCompilation, so the prepared fenmedex reflect
        // the reduced constraint.
        c.removeCheckers(cstr);
        Fenmedex idxs = c.prepareForCompilation(cstr);
        return co.getOutput(cstr, idxs);
    }

    /**
     * Propagators are emptied here instead of checkers being removed, the reverse of
     * compileToComet.
     */
    public String compileToCometTest(Node cstr) {
        CompilationOptions opt = new CompilationOptions();
        opt.hasRanges = true;
        Compilation c = new Compilation(env, opt);
        if (cto == null) cto = new CometTestOutput();

        c.emptyPropags(cstr);
        Fenmedex idxs = c.prepareForCompilation(cstr);
        return cto.getOutput(cstr, idxs);
    }

    /**
     * The four Gecode methods share this option set: entailment on and all set occurrences kept.
     */
    public String compileToGecodeAllInHeader(Node cstr, boolean idemp) {
        CompilationOptions opt = new CompilationOptions();
        opt.idemp = idemp;
        opt.withEntail = true;
        opt.keepAllSetsOccurrences = true;
        Compilation c = new Compilation(env, opt);

        if (go == null) go = new GecodeOutput(opt.idemp);
        go.setIdempotency(opt.idemp);
        c.removeCheckers(cstr);
        Fenmedex idxs = c.prepareForCompilation(cstr);
        return go.getOutput(cstr, idxs);
    }
    /**
     * Returns the header at index 0 and the source at index 1.
     */
    public String [] compileToGecodeSourceAndHeader(Node cstr, boolean idemp, String hname) {
        CompilationOptions opt = new CompilationOptions();
        opt.idemp = idemp;
        opt.withEntail = true;
        opt.keepAllSetsOccurrences = true;
        Compilation c = new Compilation(env, opt);

        if (gho == null) gho = new GecodeHeaderOutput(opt.idemp);
        if (gso == null) gso = new GecodeSourceOutput(opt.idemp, hname);
        gho.setIdempotency(opt.idemp);
        gso.setIdempotency(opt.idemp);
        c.removeCheckers(cstr);
        Fenmedex idxs = c.prepareForCompilation(cstr);
        // Both files come from the same prepared fenmedex, so header and source describe the
        // same set.
        return new String[]{gho.getOutput(cstr, idxs), gso.getOutput(cstr, idxs)};
    }
    public String compileToGecodeHeader(Node cstr, boolean idemp) {
        CompilationOptions opt = new CompilationOptions();
        opt.idemp = idemp;
        opt.withEntail = true;
        opt.keepAllSetsOccurrences = true;
        Compilation c = new Compilation(env, opt);

        if (gho == null) gho = new GecodeHeaderOutput(opt.idemp);
        gho.setIdempotency(opt.idemp);
        c.removeCheckers(cstr);
        Fenmedex idxs = c.prepareForCompilation(cstr);
        return gho.getOutput(cstr, idxs);
    }
    public String compileToGecodeSource(Node cstr, boolean idemp, String headername) {
        CompilationOptions opt = new CompilationOptions();
        opt.idemp = idemp;
        opt.withEntail = true;
        opt.keepAllSetsOccurrences = true;
        Compilation c = new Compilation(env, opt);

        if (gso == null) gso = new GecodeSourceOutput(opt.idemp, headername);
        gso.setIdempotency(opt.idemp);
        c.removeCheckers(cstr);
        Fenmedex idxs = c.prepareForCompilation(cstr);
        return gso.getOutput(cstr, idxs);
    }
    /**
     * Ranges keep their default here, unlike compileToCometTest.
     */
    public String compileToGecodeTest(Node cstr) {
        CompilationOptions opt = new CompilationOptions();
        opt.keepAllSetsOccurrences = true;
        Compilation c = new Compilation(env, opt);
        if (gto == null) gto = new GecodeTestOutput();

        c.emptyPropags(cstr);
        Fenmedex idxs = c.prepareForCompilation(cstr);
        return gto.getOutput(cstr, idxs);
    }
    public String compileToGecodeFlatZinc(Node cstr) {
        if (gfo == null) gfo = new GecodeFZNOutput();
        // FlatZinc and LaTeX output need no Compilation step and get null fenmedex.
        return gfo.getOutput(cstr, null);
    }
    /**
     * Uses createIndexicalInfo, not prepareForCompilation, and removes no checkers. Each indexical
     * becomes a box. Each variable becomes a node named after the propagator text, its parent's
     * text and the variable, so one variable used by several indexicals of the same propagator is
     * drawn once.
     */
    public String compileToDot(Node cstr) {
        Compilation c = new Compilation(env, new CompilationOptions());
        Fenmedex idxs = c.createIndexicalInfo(cstr);

        String res = "digraph Fenmedex {\n";
        res += "rankdir=LR;\n"; // draw horizontally
        res += "splines=false;\n"; // no curves, only straight lines
        res += "ranksep=2;\n"; // more space between ranks
        for (Node prop : idxs.getIdxs().keySet()) {
            final String name = prop.getText() + prop.getParent().getText();
            for (Integer idx : idxs.getIdxs(prop)) {
                String label = "";
                for (Node p : idxs.getParts().get(idx)) {
                    // Newlines become the DOT escape \l, which ends a left-justified label line.
                    // The replacement string needs four backslashes in Java source to produce a
                    // single literal backslash.
                    label += compileToIdx(p).replaceAll("\n", "\\\\l") + "\\l";
                }
                res += "node" + idx + "[label=\""+label+"\" shape=box];\n";
                Node ov = idxs.getOutputvars().get(idx);
                // Spaces and punctuation become underscores to form a valid DOT identifier: for
                // propagator text "p", parent text "c" and variable "x[1]", the node is
                // "nodepcx_1_".
                String ovs = Printer.toString(ov).replaceAll("[ \\p{Punct}]", "_");
                res += "node" + name + ovs + " [label= \"" +compileToIdx(ov)+ "\"];\n";

                res += "node" + idx + " -> node" + name + ovs + ";\n";
                for (Node iv : idxs.getInputvars().get(idx)) {
                    String ivs = Printer.toString(iv).replaceAll("[ \\p{Punct}]", "_");
                    res += "node" + name + ivs + " [label= \"" +compileToIdx(iv)+ "\"];\n";
                    // dir=back draws the arrow from the input variable into the indexical while
                    // the edge still runs indexical to variable for ranking. weight 0 keeps these
                    // edges from pulling the layout.
                    res += "node" + idx + " -> node" + name + ivs + " [dir=back weight = 0];\n";
                }
            }
        }
        res += "}\n";
        return res;
    }
    public String compileToOscar(Node cstr, boolean idemp) {
        CompilationOptions opt = new CompilationOptions();
        opt.idemp = idemp;
        Compilation c = new Compilation(env, opt);
        if (so == null) so = new OscarOutput(opt.idemp);
        so.setIdempotency(opt.idemp);
        c.removeCheckers(cstr);
        Fenmedex idxs = c.prepareForCompilation(cstr);
        return so.getOutput(cstr, idxs);
    }
    /**
     * Checkers are not removed for JaCoP; guardChecker is set instead.
     */
    public String compileToJacop(Node cstr, boolean idemp) {
        CompilationOptions opt = new CompilationOptions();
        opt.idemp = idemp;
        opt.guardChecker = true;
        Compilation c = new Compilation(env, opt);
        if (jo == null) jo = new JacopOutput(opt.idemp);
        jo.setIdempotency(opt.idemp);
        Fenmedex idxs = c.prepareForCompilation(cstr);
        return jo.getOutput(cstr, idxs);
    }


    /**
     * Simplification runs only when at least one guard was replaced.
     */
    protected static void removeGuards(Node cstr) {
        if (rgrec(cstr)) Simplification.simplify(cstr);
    }
    /**
     * Returns true if any node in the subtree was replaced. A replaced node's own children are not
     * visited.
     */
    private static boolean rgrec(Node cstr) {
        // subform BOUND marks a guard; it is replaced by the constant true
        if (cstr.getSubform() == SubForm.BOUND) {
            Copier.copyInto(new Node("true", Form.VAL, SubForm.TRUE, Type.BOOL), cstr);
            return true;
        }
        boolean mod = false;
        for (Node child : cstr.getChildren()) {
            // The non-short-circuit |= makes sure every child is visited even after an earlier
            // child returned true.
            mod |= rgrec(child);
        }
        return mod;
    }

    /**
     * Lines that start with "=====" after trimming are markers, split on spaces. "===== start
     * foo.h" gives tokens "=====", "start", "foo.h" and opens env.outdir/foo.h, truncating it.
     * "append" opens the named file for appending, and "end" switches back to env.out. All other
     * lines go to the current stream.
     */
    public void printInRespectiveFiles(String prg) {
        PrintStream out = env.out;
        
        BufferedReader br = new BufferedReader(new StringReader(prg));
        String l = null;
        try {
            while ((l = br.readLine()) != null) {
                if (l.trim().startsWith("=====")) {
                    String[] tok = l.split(" +");
                    if (tok[1].equalsIgnoreCase("start")) {
                        // Only file streams are closed before switching; env.out is never closed,
                        // only flushed at the end.
                        if (out != env.out) out.close();
                        out = new PrintStream(new FileOutputStream(env.outdir + "/" + tok[2], false));
                    } else if (tok[1].equalsIgnoreCase("append")) {
                        if (out != env.out) out.close();
                        out = new PrintStream(new FileOutputStream(env.outdir + "/" + tok[2], true));
                    } else if (tok[1].equalsIgnoreCase("end")) {
                        if (out != env.out) out.close();
                        out = env.out;
                    }
                } else {
                    out.println(l);
                }
            }
        } catch (IOException e) {
            System.err.println(e.getMessage());
        }
        if (out != env.out) out.close();
        env.out.flush();
    }
}
