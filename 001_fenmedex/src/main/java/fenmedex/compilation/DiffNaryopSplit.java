/*
 * Rewrites n-ary operations over a filtered set whose test is an inequality involving the filter's
 * child 0. The Visitor calls before on each node to collect candidates, and the constructor
 * rewrites them only after the walk has ended, so the tree is not reshaped while it is being
 * traversed. after and between do nothing.
 */
package fenmedex.compilation;

import fenmedex.Actor;
import fenmedex.Form;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.SubForm;
import fenmedex.Visitor;
import fenmedex.tools.Copier;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a node whose nested NEQ comparison reads the filter's index into two copies, one
 * with "<" and one with ">", joined by a binary node that carries the node's own operator.
 */
public class DiffNaryopSplit implements Actor {

    /**
     * Candidates found during the visit, in visit order; before fills it and the constructor
     * consumes it.
     */
    private List<Node> nodes=new ArrayList<Node>();

    public DiffNaryopSplit (Node n){
        Visitor v = new Visitor(this);
        v.visit(n);

        for (Node n2 : nodes){
            modify(n2);
        }

    }

    public void before(Node n) {
        Instruction instr = n.getInstruction();
        if (instr.getForm()==Form.NARYOP){
            Node filter = n.getChild(1);

            Instruction filterInstr=filter.getInstruction();
            if (filterInstr.getForm()==Form.NARYOP
                    && filterInstr.getSubform()==SubForm.FILTER){
                Node test = filter.getChild(2);
                Instruction testInstr=test.getInstruction();
                if (testInstr.getSubform()==SubForm.NEQ){

                    Node operand1=test.getChild(0);
                    Node operand2=test.getChild(1);
                    // The NEQ test qualifies when either operand's text equals the text of the
                    // filter's child 0, e.g. a test k != i or i != k with filter index i.
                    if (operand1.text().equals(filter.getChild(0).text())){
                        nodes.add(n);
                    }
                    else if (operand2.text().equals(filter.getChild(0).text())){
                        nodes.add(n);
                    }
                }
            }



        }
    }

    public void after(Node n) {}
    public void between(Node n) {}

    public void modify(Node n){
        Node par=n.getParent();
        Instruction instr=n.getInstruction();

        // The name is chosen from the node's subform. Any subform outside these eight leaves it
        // empty, though the binary node still carries that subform and the node's type.
        String name="";
        switch (instr.getSubform()){
            case SubForm.UNION:
                name="union";
                break;
            case SubForm.INTER:
                name="inter";
                break;
            case SubForm.AND:
                name="and";
                break;
            case SubForm.OR:
                name="or";
                break;
            case SubForm.MIN:
                name="min";
                break;
            case SubForm.MAX:
                name="max";
                break;
            case SubForm.SUM:
                name="+";
                break;
            case SubForm.TIMES:
                name="*";
                break;
        }
        Node binop = new Node(name,Form.EXTOP,instr.getSubform(),instr.getType());
        Node original=n;
        // The copy is taken before either test is rewritten, so both halves start from the same
        // NEQ. For a SUM node with test i != k, the result is +(sum with i < k, sum with i > k).
        Node copied=Copier.copy(n);

        Instruction op1 = original.getChild(1).getChild(2).getInstruction();
        Instruction op2 = copied.getChild(1).getChild(2).getInstruction();
        // For subform OR the result is or(node with "<", copy with ">").
        op1.setSubform(SubForm.LT);
        op1.setText("<");
        op2.setSubform(SubForm.GT);
        op2.setText(">");

        par.replaceChild(binop, n);
        binop.addChild(original);
        binop.addChild(copied);
    }
}
