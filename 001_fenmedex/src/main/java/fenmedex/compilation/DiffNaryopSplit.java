package fenmedex.compilation;

import fenmedex.Actor;
import fenmedex.Instruction;
import fenmedex.Node;
import fenmedex.Visitor;
import fenmedex.tools.Copier;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a node whose nested subform-39 comparison reads the filter's index into two copies, one
 * with "<" and one with ">", joined by a binary node that carries the node's own operator.
 */
public class DiffNaryopSplit implements Actor {

    private List<Node> nodes=new ArrayList<Node>();

    public DiffNaryopSplit (Node n){
        Visitor v = new Visitor(this);
        v.visit(n);

        // Rewriting happens after the walk, so the Visitor never traverses a tree being changed.
        for (Node n2 : nodes){
            modify(n2);
        }

    }

    public void before(Node n) {
        Instruction instr = n.getInstruction();
        if (instr.getForm()==23){
            Node lhs = n.getChild(1);

            Instruction lhsInstr=lhs.getInstruction();
            if (lhsInstr.getForm()==23
                    && lhsInstr.getSubform()==17){
                Node rhs = lhs.getChild(2);
                Instruction rhsInstr=rhs.getInstruction();
                if (rhsInstr.getSubform()==39){

                    Node operand1=rhs.getChild(0);
                    Node operand2=rhs.getChild(1);
                    if (operand1.text().equals(lhs.getChild(0).text())){
                        nodes.add(n);
                    }
                    else if (operand2.text().equals(lhs.getChild(0).text())){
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

        String name="";
        // A subform outside this list leaves the operator name empty.
        switch (instr.getSubform()){
            case 3:
                name="union";
                break;
            case 4:
                name="inter";
                break;
            case 15:
                name="and";
                break;
            case 14:
                name="or";
                break;
            case 24:
                name="min";
                break;
            case 25:
                name="max";
                break;
            case 68:
                name="+";
                break;
            case 44:
                name="*";
                break;
        }
        Node binop = new Node(name,24,instr.getSubform(),instr.getType());
        Node original=n;
        Node copied=Copier.copy(n);

        Instruction op1 = original.getChild(1).getChild(2).getInstruction();
        Instruction op2 = copied.getChild(1).getChild(2).getInstruction();
        // For subform 14 the result is or(node with "<", copy with ">").
        op1.setSubform(8);
        op1.setText("<");
        op2.setSubform(9);
        op2.setText(">");

        // n is replaced in its parent before it is added under binop.
        par.replaceChild(binop, n);
        binop.addChild(original);
        binop.addChild(copied);
    }
}
