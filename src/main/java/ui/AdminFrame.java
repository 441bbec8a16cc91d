/*
 * Runs the administration window as a tabbed set of pages, each supplying its own menu bar. One
 * instance is created lazily through getInstance. Tabs the user lacks permission for are removed
 * when the window first opens, and the page then selected becomes current. After that, a tab
 * switch goes through only if the current page's exitPageCheck agrees, and the old tab is restored
 * otherwise. Exit or window closing shuts down both global connections and ends the JVM.
 */
package ui;

import client.Global;

import common.Log;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Main window for administration activity.
 */
public final class AdminFrame extends JFrame {
	/**
	 * Set on the first getInstance(JFrame) call. getInstance() returns null before that.
	 */
	private static AdminFrame instance = null;
	private JFrame loginFrame;
	/**
	 * Stays null until formWindowOpened. Tab changes before then are ignored.
	 */
	private AbstractPage currentPage;

	private AdminFrame(JFrame loginFrame) {
		this.loginFrame = loginFrame;

		initComponents();

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image iconImage = toolkit.getImage("images/ibase_admin.gif");
		this.setIconImage(iconImage);
	}

	/**
	 * Only the first call's loginFrame is used. Later calls return the same frame and ignore the
	 * argument.
	 */
	public static synchronized AdminFrame getInstance(JFrame loginFrame) {
		if (instance == null) {
			instance = new AdminFrame(loginFrame);
		}

		return instance;
	}

	public static AdminFrame getInstance() {
		return instance;
	}

	private void initComponents() {
		jMenuBar1 = new JMenuBar();
		jMenu1 = new JMenu();
		tabbedPane = new JTabbedPane();
		batchingPanel = new BatchingPage(this);
		projectPanel = new ProjectAdminPage(this);
		tablePanel = new TableAdminPage(this);
		userAdminPanel = new UserAdminPage(this);
		teamAdminPanel = new TeamAdminPage(this);
		sessionPanel = new SessionAdminPage(this);
		pricePanel = new PricePage(this);
		reportPanel = new ReportPage(this);
		mailPanel = new MailPage(this);
		importPanel = new ImportPage(this);
		exportPanel = new ExportPage(this);
		populatePanel = new PopulatePage(this);
		defaultMenuBar = new JMenuBar();
		fileMenu = new JMenu();
		jSeparator11 = new JSeparator();
		exitMenuItem = new JMenuItem();
		helpMenu = new JMenu();
		contentsMenuItem = new JMenuItem();
		aboutMenuItem = new JMenuItem();

		jMenu1.setText("Menu");
		jMenuBar1.add(jMenu1);

		// Closing is handled entirely by the windowClosing listener, which calls exitForm.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("i-Base Administration");
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}

			public void windowOpened(WindowEvent evt) {
				formWindowOpened(evt);
			}
		});

		tabbedPane.setTabPlacement(SwingConstants.BOTTOM);
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				tabbedPaneStateChanged(evt);
			}
		});

		// Adding the first tab fires a change event, but currentPage is still null, so
		// tabbedPaneStateChanged returns early.
		tabbedPane.addTab("Batching", batchingPanel);
		tabbedPane.addTab("Project", projectPanel);
		tabbedPane.addTab("Tables", tablePanel);
		tabbedPane.addTab("Users", userAdminPanel);
		tabbedPane.addTab("Teams", teamAdminPanel);
		tabbedPane.addTab("Sessions", sessionPanel);
		tabbedPane.addTab("Prices", pricePanel);
		// This disables the panel component only. Its tab can still be selected.
		pricePanel.setEnabled(false);
		tabbedPane.addTab("Reports", reportPanel);
		tabbedPane.addTab("Mail", mailPanel);
		tabbedPane.addTab("Import", importPanel);
		tabbedPane.addTab("Export", exportPanel);
		tabbedPane.addTab("Import Data", populatePanel);
		getContentPane().add(tabbedPane, BorderLayout.CENTER);

		defaultMenuBar.setFocusable(false);
		fileMenu.setText("File");
		fileMenu.add(jSeparator11);

		exitMenuItem.setMnemonic('E');
		exitMenuItem.setText("Exit");
		exitMenuItem.setToolTipText("Exit this screen and return to the Activity Selection screen.");
		exitMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exitMenuItemActionPerformed(evt);
			}
		});

		fileMenu.add(exitMenuItem);

		defaultMenuBar.add(fileMenu);

		helpMenu.setText("Help");

		contentsMenuItem.setText("Contents");
		helpMenu.add(contentsMenuItem);

		aboutMenuItem.setText("About");
		helpMenu.add(aboutMenuItem);

		defaultMenuBar.add(helpMenu);

		setJMenuBar(defaultMenuBar);

		pack();
	}

	private void tabbedPaneStateChanged(ChangeEvent evt) {
		try {
			AbstractPage newPage = (AbstractPage) tabbedPane.getSelectedComponent();
			Log.print("AdminFrame.stateChanged: currentPage: "
					+ (currentPage == null ? "null" : currentPage.getClass().getName()));

			// The same-page check also ends the second event raised when a refused switch
			// reselects currentPage below.
			if ((currentPage == newPage) || (currentPage == null)) {
				return;
			}

			// If exitPageCheck returns false, the previous tab is reselected and the page the user
			// clicked is never opened.
			if (currentPage.exitPageCheck()) {
				openNewPage(newPage);
			} else {
				tabbedPane.setSelectedComponent(currentPage);
			}
		} catch (Throwable t) {
			Log.quit(t);
		}
	}

	private void openNewPage(AbstractPage newPage) {
		currentPage = newPage;

		// Each page supplies its own menu bar, which replaces the default File/Help bar.
		// Revalidating makes the new bar lay out at once.
		JMenuBar menuBar = newPage.getPageJMenuBar();
		setJMenuBar(menuBar);
		menuBar.revalidate();
		currentPage.tabSelected();
	}

	private void formWindowOpened(WindowEvent evt) {
		try {
			if (loginFrame != null) {
				loginFrame.dispose();
				loginFrame = null;
			}

			// The Sessions tab stays if the user has either admin or team-leader permission. The
			// other removals each depend on a single flag.
			if (!Global.theServerConnection.getPermissionAdmin() && !Global.theServerConnection.getPermissionTeamLeader())
				tabbedPane.remove(sessionPanel);
			if (!Global.theServerConnection.getPermissionAdminProject())
				tabbedPane.remove(projectPanel);
			if (!Global.theServerConnection.getPermissionAdminUsers()) {
				tabbedPane.remove(userAdminPanel);
				tabbedPane.remove(teamAdminPanel);
			}

			if (!Global.theServerConnection.getPermissionAdminImport()) {
				tabbedPane.remove(importPanel);
				tabbedPane.remove(populatePanel);
			}

			if (!Global.theServerConnection.getPermissionAdminExport()) {
				tabbedPane.remove(exportPanel);
			}

			// Whatever tab remains selected after the removals becomes the first current page.
			// From then on, tab changes go through the exit check.
			AbstractPage newPage = (AbstractPage) tabbedPane.getSelectedComponent();
			openNewPage(newPage);
		} catch (Throwable t) {
			Log.quit(t);
		}
	}

	private void exitMenuItemActionPerformed(ActionEvent evt) {
		exitForm(null);
	}

	public void exitForm(WindowEvent evt) {
		try {
			Log.print("AdminFrame.exitForm");
			try {
				Global.theServerConnection.shutdown();
			} catch (Exception e) {
			}
			try {
				// shut down the image connection under the ImageThread class lock
				synchronized (ImageThread.class) {
					if (Global.theImageConnection != null)
						Global.theImageConnection.shutdown();
				}
			} catch (Exception e) {
			}

			System.exit(0);
		} catch (Throwable th) {
			Log.quit(th);
		}

		// Reached only if Log.quit returns after handling a failure above.
		System.exit(0);
	}

	public void setVisible(boolean flag) {
		if (flag) {
			Global.mainWindow = this;
		} else {
			if (Global.mainWindow == this) {
				Global.mainWindow = null;
			}
		}

		super.setVisible(flag);
	}

	public String getVisibleName() {
		// Returns the fully qualified class name of the page now open.
		return (currentPage.getClass().getName());
	}

	public static void main(String[] args) {
		new AdminFrame(null).setVisible(true);
	}

	private JPanel batchingPanel;
	private JMenu helpMenu;
	private JMenuItem contentsMenuItem;
	private JMenuItem aboutMenuItem;
	private JPanel projectPanel;
	private JPanel tablePanel;
	private JPanel teamAdminPanel;
	private JPanel userAdminPanel;
	private JPanel sessionPanel;
	private JMenuItem exitMenuItem;
	private JSeparator jSeparator11;
	private JMenu fileMenu;
	private JMenuBar jMenuBar1;
	private JPanel reportPanel;
	private JPanel mailPanel;
	private JMenu jMenu1;
	private JPanel pricePanel;
	private JTabbedPane tabbedPane;
	private JMenuBar defaultMenuBar;
	private JPanel importPanel;
	private JPanel exportPanel;
	private JPanel populatePanel;
}
