package fenmedex.tools;

import fenmedex.Node;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.WindowConstants;

/**
 * A window that shows a tree of nodes. Where there is no display, no window is opened.
 */
public class Viewer {

	public Viewer(String title, Node n) {
		if (GraphicsEnvironment.isHeadless())
			return;
		JFrame frame = new JFrame(title);
		JTree tree = new JTree(new NodetoTreeModelAdapter(n));
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
		frame.add(new JScrollPane(tree));
		frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		frame.setSize(600, 800);
		frame.setVisible(true);
	}
}
