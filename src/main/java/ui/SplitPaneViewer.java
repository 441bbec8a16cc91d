package ui;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/** The viewer window: page images beside the coding fields, over a status line. */
public class SplitPaneViewer extends JFrame {

	/** The line that tells the user of the last action's outcome. */
	protected JLabel statusLine = new JLabel(" ");

	/** Clears the status line of the viewer that holds the component, if any. */
	public static void clearViewerStatus(Component component) {
		Component window = SwingUtilities.getWindowAncestor(component);
		if (window instanceof SplitPaneViewer) {
			((SplitPaneViewer) window).statusLine.setText(" ");
		}
	}

}
