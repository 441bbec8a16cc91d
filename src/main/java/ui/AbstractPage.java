/*
 * Base class of the admin frame's tabs. Each page keeps the frame that holds it and reports
 * through exitPageCheck whether it may be left. It also supplies its menu bar and reacts to being
 * selected. exitMenuBar gives pages without menus of their own a File > Exit that goes to the
 * frame's exitForm.
 */
package ui;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/** A tab of the admin frame, with its own menu bar. */
public abstract class AbstractPage extends JPanel {

	/**
	 * Set once by the constructor; exitForm relies on it being the frame that holds the tab.
	 */
	protected AdminFrame frame;

	public AbstractPage(AdminFrame frame) {
		this.frame = frame;
	}

	/** False keeps the user on this tab. */
	protected abstract boolean exitPageCheck();

	/** The menu bar shown while the tab is selected; never null. */
	protected abstract JMenuBar getPageJMenuBar();

	/** Called each time the tab is selected. */
	protected abstract void tabSelected();

	/** Ends the program, as the frame's File > Exit does. */
	protected void exitForm() {
		frame.exitForm(null);
	}

	/** A menu bar of File > Exit, for the pages that have no other menu. */
	protected JMenuBar exitMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		JMenuItem exitMenuItem = new JMenuItem("Exit");
		fileMenu.setMnemonic('F');
		exitMenuItem.setMnemonic('E');
		// The item calls this page's exitForm, so a subclass that overrides exitForm changes what
		// Exit does.
		exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exitForm();
			}
		});
		fileMenu.add(exitMenuItem);
		menuBar.add(fileMenu);
		return menuBar;
	}

}
