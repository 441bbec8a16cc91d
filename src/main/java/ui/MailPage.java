/*
 * A tab page that holds the single MailPanel instance in its centre under the exit menu bar. It
 * never blocks leaving the tab and does nothing when selected.
 */
package ui;

import java.awt.BorderLayout;

import javax.swing.JMenuBar;

/** The shared mail panel in a tab. */
public class MailPage extends AbstractPage {

	public MailPage(AdminFrame frame) {
		super(frame);
		menuBar = exitMenuBar();
		setLayout(new BorderLayout());
		add(MailPanel.getInstance(), BorderLayout.CENTER);
	}

	protected boolean exitPageCheck() {
		return true;
	}

	protected JMenuBar getPageJMenuBar() {
		return menuBar;
	}

	protected void tabSelected() {
	}

	private JMenuBar menuBar;

}
