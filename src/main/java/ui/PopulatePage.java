/*
 * A Swing admin page that collects a project, a volume, a delimited data filename and delimiter
 * settings, then queues a background populate task. Selecting the tab loads the project list and,
 * the first time only, builds the delimiter panel and the shared PopulateData. Combo selections
 * and filename edits update the cached ids and names, then call checkEnablePopulateButton, which
 * gates the Import button. A click copies every choice into that data object, disables the button,
 * and enqueues TaskPopulateData, whose callback populateEntry reports the result and re-enables
 * the button. The listeners write into data, so tabSelected must run before them.
 */
package ui;

import client.ClientTask;
import client.TaskPopulateData;

import common.DelimiterData;
import common.Log;
import common.PopulateData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import model.QueryComboModel;
import model.SQLManagedComboModel;

/**
 * Page shown inside AdminFrame; it supplies its own menu bar and never blocks leaving the page.
 */
public class PopulatePage extends AbstractPage {

    /** SQL alias for looking up the project names */
    private final String GET_ALL_PROJECTS = "ReportPage.projectCombo";

    /**
     * SQL alias for the volume list; it is queried with the current projectId as its only
     * parameter.
     */
    private final String GET_ALL_VOLUMES = "Import Export.get all volumes";

    /**
     * Rebuilt and registered on every tabSelected, so the project list is refreshed each time the
     * tab is shown.
     */
    private SQLManagedComboModel projectModel = null;

    /**
     * Stays null until the volume popup first opens; projectComboActionPerformed checks this
     * before clearing the volume selection.
     */
    private QueryComboModel volumeModel = null;

    /**
     * Zero means no list entry is selected, so the project name is read from the combo's editor
     * text instead.
     */
    private int projectId = 0;

    /**
     * Zero means no listed volume is selected; the name then comes from the editor text and the
     * replace box is disabled.
     */
    private int volumeId = 0;

    private String project = "";

    private String volume = "";

    /**
     * True from the populate click until populateEntry, so no edit re-enables the button meanwhile.
     */
    private boolean populating = false;

    /**
     * Created lazily on the first tabSelected; its null state also marks that first selection.
     */
    private DelimiterPanel delimiters = null;

    /**
     * Shared request object, created once in tabSelected and then reused for every populate.
     * Listeners fill in its names as the user edits, and the click handler completes it.
     */
    PopulateData data;	

    // Variables declaration - do not modify
    private JTextArea dataFilename;

    private JLabel dataLabel;

    private JPanel dataPanel;

    private JPanel delimiterPanel;

    private JMenuItem exitMenuItem;

    private JMenu fileMenu;

    private JPanel jPanel1;

    private JSeparator jSeparator1;

    private JMenuBar menuBar;

    private JPanel parameterPanel;

    private JButton populateButton;

    private JComboBox projectCombo;

    private JLabel projectLabel;

    private JPanel projectPanel;

    private JCheckBox replaceCheckBox;

    private JLabel titleLabel;

    private JComboBox volumeCombo;

    private JLabel volumeLabel;

    private JPanel volumePanel;

    // End of variables declaration

    public PopulatePage(AdminFrame adminFrame) {
        super(adminFrame);
        initComponents();
    }

    /**
     * Lays out the title, then the parameter grid at row 1, the delimiter panel at row 2 and the
     * button below. The volume combo and the Import button both start disabled.
     */
    private void initComponents() {// GEN-BEGIN:initComponents
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        exitMenuItem = new JMenuItem();
        jPanel1 = new JPanel();
        titleLabel = new JLabel();
        parameterPanel = new JPanel();
        projectLabel = new JLabel();
        projectPanel = new JPanel();
        projectCombo = new JComboBox<>();
        jSeparator1 = new JSeparator();
        replaceCheckBox = new JCheckBox();
        volumeLabel = new JLabel();
        volumePanel = new JPanel();
        volumeCombo = new JComboBox<>();
        dataLabel = new JLabel();
        dataPanel = new JPanel();
        dataFilename = new JTextArea();
        delimiterPanel = new JPanel();
        populateButton = new JButton();

        fileMenu.setMnemonic('F');
        fileMenu.setText("File");
        exitMenuItem.setMnemonic('E');
        exitMenuItem.setText("Exit");
        exitMenuItem.setToolTipText("Exit program.");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitForm();
            }
        });
        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        setLayout(new BorderLayout());

        jPanel1.setLayout(new GridBagLayout());

        // Style 1 is bold; the labels below use style 0, which is plain.
        titleLabel.setFont(new Font("Dialog", 1, 24));// NOI18N
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("Import Delimited Data");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(20, 0, 20, 0);
        jPanel1.add(titleLabel, gridBagConstraints);

        parameterPanel.setLayout(new GridBagLayout());

        projectLabel.setFont(new Font("Dialog", 0, 11));// NOI18N
        projectLabel.setText("Project: ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        parameterPanel.add(projectLabel, gridBagConstraints);

        // Editable, so a project name not in the list can be typed; projectId then stays 0 and the
        // editor text is used.
        projectCombo.setEditable(true);
        projectCombo.setPreferredSize(new Dimension(175, 25));
        projectCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                projectComboActionPerformed(evt);
            }
        });

        projectPanel.add(projectCombo);

        jSeparator1.setPreferredSize(new Dimension(30, 0));
        projectPanel.add(jSeparator1);

        replaceCheckBox.setFont(new Font("Dialog", 0, 11));// NOI18N
        replaceCheckBox.setText("Replace Existing Data");
        replaceCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                replaceCheckBoxActionPerformed(evt);
            }
        });

        projectPanel.add(replaceCheckBox);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        parameterPanel.add(projectPanel, gridBagConstraints);

        volumeLabel.setFont(new Font("Dialog", 0, 11));// NOI18N
        volumeLabel.setText("Volume: ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        parameterPanel.add(volumeLabel, gridBagConstraints);

        volumeCombo.setEditable(true);
        volumeCombo.setPreferredSize(new Dimension(175, 25));
        // Enabled only once the project combo fires an action.
        volumeCombo.setEnabled(false);
        volumeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                volumeComboActionPerformed(evt);
            }
        });
        // Only the opening of the popup matters: each opening reloads the volume list for the
        // current project.
        volumeCombo.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuCanceled(PopupMenuEvent evt) {
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            }

            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
                volumeComboPopupMenuWillBecomeVisible(evt);
            }
        });

        volumePanel.add(volumeCombo);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        parameterPanel.add(volumePanel, gridBagConstraints);

        dataLabel.setFont(new Font("Dialog", 0, 11));// NOI18N
        dataLabel.setText("Data Filename: ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Grid rows 2 to 4 are empty and take no space, so the filename row sits right below the
        // volume row.
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        parameterPanel.add(dataLabel, gridBagConstraints);

        dataFilename.setColumns(50);
        // re-check the button state whenever the filename text changes
        dataFilename.setDocument(new PlainDocument() {
            public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
                super.insertString(offs, text, attributes);
                checkEnablePopulateButton();
            }

            public void remove(int offs, int len) throws BadLocationException {
                super.remove(offs, len);
                checkEnablePopulateButton();
            }
        });
        dataFilename.setRows(1);
        dataFilename.setBorder(new EtchedBorder());
        // Caps the height so the one-row text area does not stretch vertically.
        dataFilename.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
        dataFilename.setAutoscrolls(false);
        dataPanel.add(dataFilename);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        parameterPanel.add(dataPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        jPanel1.add(parameterPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel1.add(delimiterPanel, gridBagConstraints);

        populateButton.setFont(new Font("Dialog", 1, 14));// NOI18N
        populateButton.setText("Import Data");
        populateButton.setToolTipText("");
        populateButton.setFocusable(false);
        populateButton.setEnabled(false);
        populateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                populateButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // With gridy left at RELATIVE, the button goes below the last component in column 0, which
        // is the delimiter panel at row 2.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new Insets(20, 0, 20, 0);
        jPanel1.add(populateButton, gridBagConstraints);

        add(jPanel1, BorderLayout.CENTER);
    }// GEN-END:initComponents

    private void logFieldOrderCheckBox1ActionPerformed(ActionEvent evt) {
    }

    private void logDelimitersCheckBox1ActionPerformed(ActionEvent evt) {
    }

    /**
     * The replace flag is not tracked here; its state is read only when Import is clicked, as
     * data.force.
     */
    private void replaceCheckBoxActionPerformed(ActionEvent evt) {
    }

    /**
     * Runs on the Import click and builds the full request from the current widget state.
     */
    private void populateButtonActionPerformed(ActionEvent evt) {
        // Set before disabling, so the filename edits and combo actions that call
        // checkEnablePopulateButton keep the button off until populateEntry.
        populating = true;
        populateButton.setEnabled(false);
        // A typed name that matches no list entry leaves the id at 0, so the raw editor text is
        // sent; a listed choice sends the selected item instead.
        if (volumeId == 0) {
            data.volume_name = (String) volumeCombo.getEditor().getItem();
        } else {
            data.volume_name = (String) volumeCombo.getSelectedItem();
        }
        if (projectId == 0) {
            data.project_name = (String) projectCombo.getEditor().getItem();
        } else {
            data.project_name = (String) projectCombo.getSelectedItem();
        }
        // Copies each delimiter and date setting one field at a time from the panel's current
        // values into the request.
        DelimiterData delimiterData = delimiters.getDelimiterData();
        data.delimiter_set_name = delimiterData.delimiter_set_name;
        data.field_delimiter = delimiterData.field_delimiter;
        data.text_qualifier = delimiterData.text_qualifier;
        data.value_separator = delimiterData.value_separator;
        data.name_delimiter = delimiterData.name_delimiter;
        data.org_delimiter = delimiterData.org_delimiter;
        data.date_format = delimiterData.date_format;
        data.missing_date = delimiterData.missing_date;
        data.missing_year = delimiterData.missing_year;
        data.missing_month = delimiterData.missing_month;
        data.missing_day = delimiterData.missing_day;
        data.missing_date_character = delimiterData.missing_date_character;
        // The uppercase options are always sent as "No"; this page has no control for them.
        data.uppercase_names = "No";
        data.uppercase = "No";
        data.force = "No";

        data.dataFilename = dataFilename.getText();

        // The force flag becomes "Yes" only when Replace Existing Data is ticked.
        data.force = replaceCheckBox.isSelected() ? "Yes" : "No";

        // The callback passes the task's result, cast to String, to populateEntry; the cast
        // expects a String result.
        ClientTask task = new TaskPopulateData(data);
        task.setCallback(new Runnable() {
            public void run() {
                populateEntry((String) task.getResult());
            }
        });
        task.enqueue();
    }

    /**
     * Only the exact status "ok" counts as success and names the selected project in the message.
     * Any other status text is shown as is in the same information dialog.
     */
    private void populateEntry(String status) {
        Log.print("(PopulatePage) back from populate with " + status);
        if (status.equals("ok")) {
            JOptionPane.showMessageDialog(this, "Populate of " + (String) projectCombo.getSelectedItem()
                    + " was successful.", "Confirmation", JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this, status, "Confirmation", JOptionPane.INFORMATION_MESSAGE);
        }
        // Clears the running flag and re-enables the button directly, without rechecking the
        // fields.
        populating = false;
        populateButton.setEnabled(true);
    }

    private void volumeComboPopupMenuWillBecomeVisible(PopupMenuEvent evt) {
        // A new model is built on each popup, so volumes added since the last opening appear. With
        // no listed project, "0" is passed as the project id.
        volumeModel = new QueryComboModel(GET_ALL_VOLUMES, false, new String[] { Integer.toString(projectId) }, "");
        volumeCombo.setModel(volumeModel);
    }

    /**
     * Handles a pick or an edit in the volume combo and updates the cached name and id.
     */
    private void volumeComboActionPerformed(ActionEvent evt) {
        int sel = volumeCombo.getSelectedIndex();
        // An index of -1 means typed text or a cleared selection. For example, typing "Vol9" with
        // no matching entry gives volumeId 0, so the replace box is disabled.
        if (sel > -1) {
            data.volume_name = (String) volumeModel.getElementAt(sel);
            volumeId = volumeModel.getIdAt(sel);
            replaceCheckBox.setEnabled(true);
        } else {
            data.volume_name = "";
            volumeId = 0;
            replaceCheckBox.setEnabled(false);
        }
        checkEnablePopulateButton();
    }

    /**
     * Handles a pick or an edit in the project combo and updates the cached name and id.
     */
    private void projectComboActionPerformed(ActionEvent evt) {
        int sel = projectCombo.getSelectedIndex();
        if (sel > -1) {
            data.project_name = (String) projectModel.getElementAt(sel);
            // Reads the id from the combo's current model, which is the projectModel installed by
            // tabSelected.
            projectId = ((SQLManagedComboModel) projectCombo.getModel()).getIdAt(sel);
            // Clearing the volume after a project change stops a volume from another project being
            // kept; it fires volumeComboActionPerformed, which resets volumeId to 0.
            if (volumeModel != null) {
                volumeCombo.setSelectedIndex(-1);
            }
            // The volume combo is enabled in both branches, so a typed project name also allows a
            // volume to be chosen.
            volumeCombo.setEnabled(true);
        } else {
            data.project_name = "";
            projectId = 0;
            volumeCombo.setEnabled(true);
        }
        checkEnablePopulateButton();
    }

    /**
     * Called after every change to the project, volume or filename. For any field with no list
     * selection, the name is refreshed from its editor text. The button is enabled only when the
     * project, the volume and the filename are all non-empty, and no populate is running.
     */
    private void checkEnablePopulateButton() {
        if (volumeId == 0) {
            data.volume_name = (String) volumeCombo.getEditor().getItem();
        }
        if (projectId == 0) {
            data.project_name = (String) projectCombo.getEditor().getItem();
        }

        // For example, project "A", volume "" and filename "x.txt" keep the button disabled until
        // a volume name is entered.
        if (populating || data.project_name.equals("") || data.volume_name.equals("") || dataFilename.getText().equals("")) {
            populateButton.setEnabled(false);
        } else {
            populateButton.setEnabled(true);
        }
    }

    /**
     * Always allows leaving the page, even while a populate is running.
     */
    protected boolean exitPageCheck() {
        return true;
    }

    /**
     * 
     * @return this page's menu bar
     */
    protected JMenuBar getPageJMenuBar() {
        return menuBar;
    }

    /**
     * Each selection replaces the project model. Only the first selection builds the delimiter
     * panel, loads the delimiter names under "Default Parameters" and creates data, so entered
     * values persist across later tab visits.
     */
    protected void tabSelected() {
        Log.print("PopulatePage tabSelected");
        projectModel = new SQLManagedComboModel(GET_ALL_PROJECTS);
        projectModel.register();
        projectCombo.setModel(projectModel);
        if (delimiters == null) {
            delimiters = new DelimiterPanel(null);
            delimiterPanel.add(delimiters, BorderLayout.CENTER);
            delimiters.loadDelimiterNames("Default Parameters");
            data = new PopulateData();
        }
    }
}
