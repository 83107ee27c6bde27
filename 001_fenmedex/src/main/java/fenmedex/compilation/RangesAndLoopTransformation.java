/*
 * Rewrites array definitions inside a CHECKER or PROPAG node so that each array is indexed from
 * zero, and rewrites the uses of those arrays to match. apply seeds the offset map with zero for
 * each array level of every symbol declared in the parent's scope. It then walks the tree with
 * visit, which, for each assignment to an array-typed target, reads the lower bound from the right
 * side, shifts that definition through visitOpp when the bound is not zero, and records it. Later
 * FIRST, LAST and indexing nodes on a recorded array are rewritten with that bound, so a
 * definition must be reached before its uses in child order. The fields offset, mod and zero are
 * shared by these methods and reset on each apply call.
 */
package fenmedex.compilation;

import fenmedex.AR.Simplification;
import fenmedex.Form;
import fenmedex.Node;
import fenmedex.NodeFactory;
import fenmedex.SubForm;
import fenmedex.Type;
import fenmedex.VisitException;
import fenmedex.pattern.PatternInstantiation;
import fenmedex.scopesAndVariables.Scope;
import fenmedex.tools.Copier;
import fenmedex.tools.Matcher;
import fenmedex.tools.Printer;

import java.util.HashMap;
import java.util.Map;

public class RangesAndLoopTransformation {
        /**
         * Maps an array level, identified by the resolved declaration node and the number of
         * indices already applied, to that level's lowest index.
         */
        private Map<Tuple, Node> offset;
        /**
         * Set by any rewrite during the visit; apply returns it and uses it to decide whether to
         * simplify.
         */
        private boolean mod;

        /**
         * Fresh "0" node built per apply call, compared structurally through Matcher.match to
         * detect offsets that need no shift.
         */
        private Node zero;

        /**
         * Key for the offset map. Depth 0 is the outermost array level, which is what tuple
         * produces for an access with a single index.
         */
        private class Tuple {
                public Node n;
                public int i;
                public Tuple(Node n, int i) { this.n = n; this.i = i; }
                @Override
                public int hashCode() {
                        final int prime = 31;
                        int result = 1;
                        // The enclosing instance takes part in hashing and equality, so keys built
                        // by two different transformer instances never match.
                        result = prime * result + getOuterType().hashCode();
                        result = prime * result + i;
                        result = prime * result + ((n == null) ? 0 : n.hashCode());
                        return result;
                }
                @Override
                public boolean equals(Object obj) {
                        if (this == obj) {
                                return true;
                        }
                        if (obj == null) {
                                return false;
                        }
                        if (getClass() != obj.getClass()) {
                                return false;
                        }
                        final Tuple other = (Tuple) obj;
                        if (!getOuterType().equals(other.getOuterType())) {
                                return false;
                        }
                        if (i != other.i) {
                                return false;
                        }
                        if (n == null) {
                                if (other.n != null) {
                                        return false;
                                }
                        }
                        else if (!n.equals(other.n)) {
                                return false;
                        }
                        return true;
                }
                private RangesAndLoopTransformation getOuterType() {
                        return RangesAndLoopTransformation.this;
                }
        }


        /**
         * Only nodes of form CHECKER or PROPAG are processed; anything else is left untouched and false is
         * returned. Returns whether any rewrite happened. Offsets are rebuilt on every call.
         */
        public boolean apply(Node n) {
                if (!(n.getForm()==Form.PROPAG || n.getForm()==Form.CHECKER))
                        return false;

                mod=false;

                NodeFactory nf = NodeFactory.getFactory();
                zero = nf.create("0");

                /* Compute the lower bound of non-null indices for each array */
                offset = new HashMap<Tuple, Node>();

                // put the declared variables
                Scope sc = n.getParent().getScope();
                // One array level per ARRAY in the type code, so a type with two array levels yields
                // zero offsets at depths 0 and 1.
                for (String s : sc.getDefinedSymbols()) {
                        // Each array level starts at zero until an assignment in the visited tree
                        // records a different bound for it.
                        int type = sc.resolve(s).getType();
                        int i =0;
                        while (Type.isArray(type)) {
                                offset.put(new Tuple(sc.resolve(s), i), zero);
                                i++;
                                type-=Type.ARRAY;
                        }
                }

                visit(n);

                if (mod) {
                        // Runs only after a rewrite, folding shapes such as (- i o) and (+ (len X)
                        // o) that the rewrites insert.
                        Simplification.simplifyBinarize(n);
                }

                return mod;
        }

       

        /**
         * Counts the nested ARRAYACCESS index nodes down to the base node. Returns null when the
         * base is not of form ID.
         */
        private Tuple tuple(Node n) {
                // For example, a[i][j] has two nested ARRAYACCESS nodes over the ID a, which gives
                // the key (declaration of a, 2).
                Node var = n;
                int i =0;
                while (var.getSubform()==SubForm.ARRAYACCESS) {
                        var = var.getChild(0);
                        i++;
                }

                if (var.getForm()==Form.ID) {
                        return new Tuple(var.resolveID(), i);
                }
                // A null key is still usable, because HashMap accepts null in both get and put.
                return null;
        }

        private void visit(Node n) {
                switch (n.getForm()) {
                case Form.ASSIGN:
                        // The right side is rewritten with the offsets recorded so far, before
                        // this target's own offset is stored.
                        visit(n.getChild(1));
                        if (Type.isArray(n.getChild(0).getType())) {
                                Node off=null;
                                // The subform of the defining expression decides where its lower
                                // bound sits; the three accepted shapes are the same ones visitOpp
                                // can shift.
                                switch (n.getChild(1).getSubform()) {
                                /* Extract the offset from the start of the range */
                                case SubForm.ALL:
                                        // A LBUB start holds the offset directly as its
                                        // child; any other start set takes its minimum as the
                                        // offset.
                                        if (n.getChild(1).getChild(1).getSubform()==SubForm.LBUB) {
                                                // Copied so that the recorded offset does not share
                                                // nodes with the tree being rewritten.
                                                off = Copier.copy(n.getChild(1).getChild(1).getChild(0));
                                        }
                                        else {
                                                PatternInstantiation pi = NodeFactory.getFactory().createPattern("(minS (?s))");
                                                pi.addMatch("?s", n.getChild(1).getChild(1));
                                                off = pi.instantiate();
                                                Simplification.simplifyBinarize(off);
                                        }
                                        break;
                                case SubForm.ARRAYDECL:
                                        // An ARRAYDECL keeps its range as child 0, unlike ALL and
                                        // FRESHVAR, which keep it as child 1.
                                        off = Copier.copy(n.getChild(1).getChild(0).getChild(0));
                                        break;
                                case SubForm.FRESHVAR:
                                        System.out.println(Printer.toString(n.getChild(1)));
                                        off = Copier.copy(n.getChild(1).getChild(1).getChild(0));
                                        break;
                                default:
                                        // Any other way of defining an array aborts the pass.
                                        throw new VisitException(n.getChild(1));
                                }

                                Simplification.simplifyMax(off);

                                // With an offset of 2, the definition is shifted so that its
                                // element at 2 moves to position 0.
                                if (!Matcher.match(off, zero)) {
                                        visitOpp(n.getChild(1), off);
                                        mod=true;
                                }

                                Tuple t = tuple(n.getChild(0));
                                if ((offset.containsKey(t)))
                                        System.out.println("The same key is already contained.");
                                // The offset is stored even when it is zero, so FIRST and LAST on
                                // this array are still rewritten. A second assignment to the same
                                // key replaces the earlier offset.
                                offset.put(t, off);
                        }
                        // Returning here keeps the left side from being visited, so the target's
                        // own indices are never shifted.
                        return;
                case Form.UNOP:
                        // FIRST of a recorded array becomes its lowest index, which is the stored
                        // offset itself.
                        if (n.getSubform() == SubForm.FIRST) {
                                Node off = offset.get(tuple(n.getChild(0)));
                                if (off!=null) {
                                        Copier.copyInto(off, n);
                                        mod=true;
                                }
                        }
                        else if (n.getSubform()==SubForm.LAST) {
                                Node off = offset.get(tuple(n.getChild(0)));
                                if (off!=null) {
                                        // The last index is the length plus the offset minus one;
                                        // with length 5 and offset 2 this gives 6.
                                        PatternInstantiation pi = NodeFactory.getFactory().createPattern("(- (+ (len (?X)) (?o)) (1))");
                                        pi.addMatch("?X", n.getChild(0));
                                        pi.addMatch("?o", off);
                                        Copier.copyInto(pi.instantiate(), n);
                                        mod=true;
                                }
                        }
                        // fall through: the index shift below applies here too
                case Form.BINOP:
                        // The depth looked up is the number of indices inside child 0. In a[i][j],
                        // the outer access looks up depth 1 and the inner a[i] looks up depth 0.
                        if (n.getSubform() == SubForm.ARRAYACCESS) {
                                Node off = offset.get(tuple(n.getChild(0)));
                                if (off!=null && !Matcher.match(off, zero)) {
                                        // The index is moved into the shifted array: with offset
                                        // 2, a[5] becomes a[3]. A zero or unrecorded offset leaves
                                        // it as it is.
                                        PatternInstantiation pi = NodeFactory.getFactory().createPattern("(- (?i) (?o))");
                                        pi.addMatch("?i", n.getChild(1));
                                        pi.addMatch("?o", off);
                                        Copier.copyInto(pi.instantiate(), n.getChild(1));
                                        mod=true;
                                }
                        }
                        break;
                }
               
                // Children are visited after their parent has been rewritten, so a shifted index
                // subtree is still visited for any accesses nested inside it.
                for (int i=0; i<n.getNChildren(); i++)
                        visit(n.getChild(i));

                

        }


        /* Shift the range of the definition by the offset so that its indices start at zero */
        private void visitOpp(Node n, Node off) {
                // Subform ALL builds values from an index variable (child 0), range (child 1) and
                // body (child 2). The range is reduced by {o} and the index in the body is
                // replaced by i + o, so each element keeps its value at the shifted position. With
                // offset 2, position 0 is computed with i = 2.
                if (n.getSubform()==SubForm.FRESHVAR) {
                        // The range sits in child 1 here, matching where visit read the FRESHVAR
                        // offset.
                        PatternInstantiation pi = NodeFactory.getFactory().createPattern("(-S (?X) ({} (?o)))");
                        pi.addMatch("?X", n.getChild(1));
                        pi.addMatch("?o", off);
                        Copier.copyInto(pi.instantiate(), n.getChild(1));
                }
                else if (n.getSubform()==SubForm.ARRAYDECL) {
                        // The ARRAYDECL range is child 0, the same child visit took the offset
                        // from.
                        PatternInstantiation pi = NodeFactory.getFactory().createPattern("(-S (?X) ({} (?o)))");
                        pi.addMatch("?X", n.getChild(0));
                        pi.addMatch("?o", off);
                        Copier.copyInto(pi.instantiate(), n.getChild(0));
                }
                else if (n.getSubform() == SubForm.ALL) {
                        PatternInstantiation pi = NodeFactory.getFactory().createPattern("(-S (?X) ({} (?o)))");
                        pi.addMatch("?X", n.getChild(1));
                        pi.addMatch("?o", off);
                        Copier.copyInto(pi.instantiate(), n.getChild(1));
                        pi = NodeFactory.getFactory().createPattern("(+ (?i) (?o))");
                        pi.addMatch("?i", n.getChild(0));
                        pi.addMatch("?o", off);
                        // copyreplace builds a copy of the body with the index replaced by (+ i
                        // o), and that copy is written back over the body.
                        Copier.copyInto(Copier.copyreplace(n.getChild(2), n.getChild(0), pi.instantiate()), n.getChild(2));
                }
                else
                        throw new VisitException(n);
        }
}
