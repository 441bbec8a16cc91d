/*
 * Lets an administrator start a cross-reference data import by picking or typing a project and
 * volume, giving a cross-reference filename, an image path and a batch span, and then pressing
 * Import. The project list loads the first time the tab is selected. Picking a project fetches its
 * split-documents flag through an asynchronous query, and each opening of the volume list reloads
 * the volumes for that project. Changes to the combos and to the two text fields run
 * checkEnableImportButton, which keeps Import enabled only when all four names are non-empty and
 * no import is running. The import runs as a queued client task whose callback reports the outcome
 * and turns the button back on.
 */
package ui;

import beans.LIntegerField;

import client.ClientTask;
import client.TaskExecuteQuery;
import client.TaskImportData;

import common.Log;

import dbload.XrefConstants;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import model.QueryComboModel;
import model.SQLManagedComboModel;

// ============================= ImportPage ===============================
public class ImportPage extends AbstractPage implements XrefConstants {

    // ============================= Declaration ===============================
    private final String GET_ALL_PROJECTS  = "ReportPage.projectCombo";                      // CLIENT to SERVER
    /**
     * Query name for the volume list; its single parameter is the project id as a string.
     */
    private final String GET_ALL_VOLUMES   = "Import Export.get all volumes";                // CLIENT to SERVER

    /**
     * Created lazily in tabSelected, so it stays null until the page is first shown.
     */
    private SQLManagedComboModel  projectModel     = null;                        // CL_SrvRS_to_Combo Model
    /**
     * Replaced with a fresh model each time the volume popup opens and null before that, which
     * projectComboActionPerformed checks before clearing the volume selection.
     */
    private QueryComboModel       volumeModel      = null;                        // CL_SrvRS_to_Combo Model

    /**
     * An id of 0 means no list entry is selected; checkEnableImportButton then takes the name from
     * the combo's editor text instead.
     */
    private int     projectId = 0;
    private int     volumeId = 0;
    /**
     * Names sent with the import; importButtonActionPerformed refreshes both from the combo
     * editors at click time.
     */
    private String  project   = "";
    private String  volume    = "";
    private String  lfpPath   = "";
    private boolean importing = false; // from the click until importEntry

    private LIntegerField batchspanField;
    private JRadioButton doculexButton;
    private JMenuItem exitMenuItem;
    private JMenu fileMenu;
    private JLabel imageLabel;
    private JPanel imagePanel;
    private JTextField imagePath;
    private JButton importButton;
    private JRadioButton iproButton;
    private JTextField lfpFilename;
    private JLabel lfpLabel;
    private JPanel lfpPanel;
    private JMenuBar menuBar;
    private JRadioButton opticonButton;
    private JPanel parameterPanel;
    private JComboBox projectCombo;
    private JLabel projectLabel;
    private JPanel projectPanel;
    private JCheckBox replaceCheckBox;
    private JLabel spanLabel;
    private JPanel spanPanel;
    private JCheckBox splitsCheckBox;
    private JRadioButton summationButton;
    private JLabel titleLabel;
    private JComboBox volumeCombo;
    private JLabel volumeLabel;
    private JPanel volumePanel;
    private ButtonGroup xrefTypeButtonGroup;
    private JPanel xrefTypePanel;
    // End of variables declaration

    // ============================= Constructor(s) ===============================
    public ImportPage(AdminFrame papa) {
        super(papa);
        initComponents();
        // With this panel hidden the user cannot change the type, so the preselected IPRO button
        // decides fileType (IPRO) on every import.
        xrefTypePanel.setVisible(false);
    }

    // ============================= initComponents ===============================
    private void initComponents()
    {
        // All components are created before any is configured, so checkEnableImportButton, which
        // reads the combos and both text fields, never meets a null field when a listener wired
        // below fires.
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        exitMenuItem = new JMenuItem();
        xrefTypeButtonGroup = new ButtonGroup();
        titleLabel = new JLabel();
        parameterPanel = new JPanel();
        projectLabel = new JLabel();
        projectPanel = new JPanel();
        projectCombo = new JComboBox();
        splitsCheckBox = new JCheckBox();
        volumeLabel = new JLabel();
        volumePanel = new JPanel();
        volumeCombo = new JComboBox();
        replaceCheckBox = new JCheckBox();
        spanLabel = new JLabel();
        spanPanel = new JPanel();
        batchspanField = new LIntegerField();
        xrefTypePanel = new JPanel();
        doculexButton = new JRadioButton();
        iproButton = new JRadioButton();
        opticonButton = new JRadioButton();
        summationButton = new JRadioButton();
        lfpLabel = new JLabel();
        lfpPanel = new JPanel();
        lfpFilename = new JTextField();
        imageLabel = new JLabel();
        imagePanel = new JPanel();
        imagePath = new JTextField();
        importButton = new JButton();

        fileMenu.setMnemonic('F');
        fileMenu.setText("File");
        exitMenuItem.setMnemonic('E');
        exitMenuItem.setText("Exit");
        exitMenuItem.setToolTipText("Exit program.");
        // Exit delegates to the inherited exitForm.
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitForm();
            }
        });
        fileMenu.add(exitMenuItem);

        // The menu bar is not added to this panel; the page hands it out through getPageJMenuBar.
        menuBar.add(fileMenu);

        setLayout(new GridBagLayout());

        // Style 1 is Font.BOLD; the plain labels below use 0, Font.PLAIN.
        titleLabel.setFont(new Font("Dialog", 1, 24));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("Import");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(20, 0, 20, 0);
        add(titleLabel, gridBagConstraints1);

        parameterPanel.setLayout(new GridBagLayout());

        projectLabel.setFont(new Font("Dialog", 0, 11));
        projectLabel.setText("Project: ");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        parameterPanel.add(projectLabel, gridBagConstraints1);

        // Editable, so a project name that is not in the list can be typed, and the editor text is
        // what the import sends.
        projectCombo.setEditable(true);
        projectCombo.setPreferredSize(new Dimension(175, 25));
        // Fires when an entry is chosen or when typed text is committed in the editor.
        projectCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                projectComboActionPerformed(evt);
            }
        });

        projectPanel.add(projectCombo);

        splitsCheckBox.setText("Enable Split Documents");
        // Stays disabled until projectComboActionPerformed sees a selected project.
        splitsCheckBox.setEnabled(false);
        projectPanel.add(splitsCheckBox);


        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        parameterPanel.add(projectPanel, gridBagConstraints1);

        volumeLabel.setFont(new Font("Dialog", 0, 11));

        volumeLabel.setText("Volume: ");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        parameterPanel.add(volumeLabel, gridBagConstraints1);

        // Disabled until the project combo fires its first action.
        volumeCombo.setEditable(true);
        volumeCombo.setPreferredSize(new Dimension(175, 25));
        volumeCombo.setEnabled(false);
        volumeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                volumeComboActionPerformed(evt);
            }
        });

        // Only the will-become-visible event does anything, so the list is rebuilt just before it
        // opens.
        volumeCombo.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
                volumeComboPopupMenuWillBecomeVisible(evt);
            }
            public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
            }
            public void popupMenuCanceled(PopupMenuEvent evt) {
            }
        });

        volumePanel.add(volumeCombo);

        replaceCheckBox.setFont(new Font("Dialog", 0, 11));

        replaceCheckBox.setText("Overwrite Existing Volume");
        // Enabled by volumeComboActionPerformed only for a chosen list entry; its state goes to
        // the import as "Yes" or "No".
        volumePanel.add(replaceCheckBox);


        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        parameterPanel.add(volumePanel, gridBagConstraints1);

        spanLabel.setFont(new Font("Dialog", 0, 11));
        spanLabel.setText("Batch Span:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        parameterPanel.add(spanLabel, gridBagConstraints1);

        batchspanField.setColumns(6);
        // Default batch span; the value from getValue is passed to TaskImportData as it stands.
        batchspanField.setText("2500");
        spanPanel.add(batchspanField);


        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        parameterPanel.add(spanPanel, gridBagConstraints1);

        // All four buttons share xrefTypeButtonGroup, so at most one is selected, and
        // importButtonActionPerformed maps that one to a fileType constant.
        xrefTypePanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        doculexButton.setText("DOCULEX");
        doculexButton.setToolTipText("DOCULEX .dbf file");
        xrefTypeButtonGroup.add(doculexButton);
        xrefTypePanel.add(doculexButton);

        // Preselected, so fileType is non-zero from the start.
        iproButton.setSelected(true);
        iproButton.setText("IPRO");
        iproButton.setToolTipText("IPRO .lfp file");
        xrefTypeButtonGroup.add(iproButton);
        xrefTypePanel.add(iproButton);

        opticonButton.setText("OPTICON");
        opticonButton.setToolTipText("OPTICON .opt file");
        xrefTypeButtonGroup.add(opticonButton);
        xrefTypePanel.add(opticonButton);

        summationButton.setText("SUMMATION");
        summationButton.setToolTipText("SUMMATION .dii file");
        xrefTypeButtonGroup.add(summationButton);
        xrefTypePanel.add(summationButton);


        // No gridy is set, so the layout places this row after the batch-span row, spanning both
        // columns.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        parameterPanel.add(xrefTypePanel, gridBagConstraints1);

        lfpLabel.setFont(new Font("Dialog", 0, 11));
        lfpLabel.setText("Cross Ref. Filename");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        parameterPanel.add(lfpLabel, gridBagConstraints1);

        lfpFilename.setColumns(50);
        // Replacing the document makes each insert and removal, typed or pasted, run
        // checkEnableImportButton after the text has changed, so the button follows the field
        // without a separate listener.
        lfpFilename.setDocument(new PlainDocument() {
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                super.insertString(offs, str, a);
                checkEnableImportButton();
            }
            public void remove(int offs, int len) throws BadLocationException {
                super.remove(offs, len);
                checkEnableImportButton();
            }
        });
        
        lfpPanel.add(lfpFilename);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        parameterPanel.add(lfpPanel, gridBagConstraints1);

        imageLabel.setFont(new Font("Dialog", 0, 11));
        imageLabel.setText("Image Path:");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        parameterPanel.add(imageLabel, gridBagConstraints1);

        imagePath.setColumns(50);
        // Same hook as the filename field, for the image path.
        imagePath.setDocument(new PlainDocument() {
            public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
                super.insertString(offs, str, a);
                checkEnableImportButton();
            }
            public void remove(int offs, int len) throws BadLocationException {
                super.remove(offs, len);
                checkEnableImportButton();
            }
        });

        imagePanel.add(imagePath);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        parameterPanel.add(imagePanel, gridBagConstraints1);


        // The parameter grid sits below the title in the page's own GridBagLayout.
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        add(parameterPanel, gridBagConstraints1);

        importButton.setFont(new Font("Dialog", 1, 14));
        importButton.setText("Import");
        importButton.setToolTipText("");
        importButton.setFocusable(false);
        // Starts disabled; only checkEnableImportButton and importEntry turn it on.
        importButton.setEnabled(false);
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                importButtonActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridheight = 2;
        gridBagConstraints1.insets = new Insets(20, 0, 20, 0);
        add(importButton, gridBagConstraints1);

    }

    // ============================= GUI events ===============================
    
    /**
     *  Reloads the volume list for the currently selected project.
     * 
     * @param evt 
     */
    private void volumeComboPopupMenuWillBecomeVisible(PopupMenuEvent evt) {
        // A new QueryComboModel is built for the current project id on each open; for example, a
        // selected project with id 17 gives the parameter array {"17"}. With no project selected
        // (index -1) the previous model stays.
        int sel = projectCombo.getSelectedIndex();
        if (sel > -1) {
            // The name comes from projectModel and the id from the combo's model, which are the
            // same object once tabSelected has set it.
            project = (String) projectModel.getElementAt(sel);
            projectId = ((SQLManagedComboModel) projectCombo.getModel()).getIdAt(sel);
            volumeModel = new QueryComboModel(GET_ALL_VOLUMES, false, new String[]{Integer.toString(projectId)}, "");
            volumeCombo.setModel(volumeModel);
        }
    }

    /**
     * Records the chosen project, starts the split-documents lookup and clears the volume
     * selection, so a volume picked under another project does not stay selected.
     */
    private void projectComboActionPerformed(ActionEvent evt) {

        int sel = projectCombo.getSelectedIndex();
        if (sel > -1) {

            project = (String) projectModel.getElementAt(sel);
            projectId = ((SQLManagedComboModel) projectCombo.getModel()).getIdAt(sel);

            // The checkbox is enabled at once, but its ticked state is set later, when the query
            // callback runs.
            setProjectSplitDocuments(projectId);
            splitsCheckBox.setEnabled(true);
            if (volumeModel != null) {
                volumeCombo.setSelectedIndex(-1);
            }
            volumeCombo.setEnabled(true);

        } else {
            // With no selected entry the fields return to the none state, so
            // checkEnableImportButton falls back to the typed project text.
            project = "";
            projectId = 0;
            volumeCombo.setEnabled(true);
            splitsCheckBox.setEnabled(false);
        }
        
        checkEnableImportButton();
        
    }

    private void setProjectSplitDocuments(int projectId) {

        // Query name plus the project id as its string parameter; the result is read in the
        // callback once the queued task has finished.
        final ClientTask task = new TaskExecuteQuery("ProjectAdminPage.get_split_documents", Integer.toString(projectId));

        task.setCallback(new Runnable() {

            @Override
            public void run() {
                try {
                    ResultSet rs = (ResultSet) task.getResult();
                    // A null result leaves the checkbox as it was.
                    if (rs != null) {

                        setProjectSplitDocumentsEntry(rs);

                    }
                } catch (Throwable th) {
                    // Any failure while reading the result goes to Log.quit.
                    Log.quit(th);
                }
            }
        });
        task.enqueue();
    }

    private void setProjectSplitDocumentsEntry(ResultSet rs) {

        try {
            // Only the first row's first column is read: "0" clears the box, and any other value,
            // such as "1", ticks it. An empty result changes nothing.
            if (rs.next()) {
                splitsCheckBox.setSelected(!"0".equals(rs.getString(1)));
            }
        } catch (Throwable th) {
            Log.quit(th);
        }

    }

    /**
     * Mirrors the project handler for the volume combo and enables the overwrite option only when
     * a list entry is chosen.
     */
    private void volumeComboActionPerformed(ActionEvent evt) {

        int sel = volumeCombo.getSelectedIndex();
        if (sel > -1) {

            volume = (String) volumeModel.getElementAt(sel);
            volumeId = volumeModel.getIdAt(sel);
            replaceCheckBox.setEnabled(true);

        } else {

            volume = "";
            volumeId = 0;
            replaceCheckBox.setEnabled(false);

        }
        
        checkEnableImportButton();
        
    }

    private void importButtonActionPerformed(ActionEvent evt)
    {

        // Set before the task is queued, so a text edit during the import cannot turn the button
        // back on through checkEnableImportButton.
        importing = true;
        importButton.setEnabled(false);

        String name = imagePath.getText();
        int fileType = 0;

        // Makes the image path end in a separator: "C:\images" becomes "C:\images/", while
        // "C:\images\" and "/data/img/" stay unchanged.
        if ((!name.endsWith("/")) && (!name.endsWith("\\"))) {
            name += "/";
        }

        ClientTask task;

        // Editor text rather than the selection, so a name that was typed but is not in the list
        // is imported under that name.
        volume = (String) volumeCombo.getEditor().getItem();
        project = (String) projectCombo.getEditor().getItem();

        // 0 only if no button is selected.
        if (doculexButton.isSelected()) {
            fileType = DOCULEX;
        } else if (iproButton.isSelected()) {
            fileType = IPRO;
        } else if (opticonButton.isSelected()) {
            fileType = OPTICON;
        } else if (summationButton.isSelected()) {
            fileType = SUMMATION;
        }

        // The replace and split options reach the task as the strings "Yes" or "No".
        task = new TaskImportData(project, volume, batchspanField.getValue(), fileType, lfpFilename.getText(), name,
                    (replaceCheckBox.isSelected()) ? "Yes" : "No", (splitsCheckBox.isSelected()) ? "Yes" : "No");

        // Final copy so the anonymous callback can read the task's result.
        final ClientTask taskRef = task;
        task.setCallback(new Runnable() {
            public void run() {
                // The task result is cast to a status string and handled by importEntry.
                importEntry((String) taskRef.getResult());
            }
        });
        task.enqueue();

    }

    /**
     * Shows "ok" as a success message naming the selected project and shows any other status text
     * as it stands, then ends the importing state.
     */
    private void importEntry(String status) {

        if (status.equals("ok")) {
            JOptionPane.showMessageDialog(this,
                            "Import to " + (String) projectCombo.getSelectedItem() + " was successful.",
                            "Confirmation", JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this, status, "Confirmation", JOptionPane.INFORMATION_MESSAGE);
        }
        
        importing = false;
        // Re-enabled directly rather than through checkEnableImportButton.
        importButton.setEnabled(true);

    }

    // ============================= Helper Function ===============================

    /**
     *  Enable/Disable depending on whether editting, or combo select.
     * 
     */
    private void checkEnableImportButton() {

        // With no list entry chosen, the editor text stands in as the name. Typing "Vol 7" into
        // the volume combo while volumeId is 0 makes volume "Vol 7", and an empty editor keeps the
        // button off. The project branch below works the same way.
        if (volumeId == 0) {
             volume = (String) volumeCombo.getEditor().getItem();
        }
        
        if (projectId == 0) {
            project = (String) projectCombo.getEditor().getItem();
        }

        // The batch span is not part of this check; a running import keeps the button disabled.
        if ( importing || (project.equals("")) || (volume.equals("")) || (lfpFilename.getText().equals("")) || (imagePath.getText().equals("")) ) {
            importButton.setEnabled(false);
        } else {
            importButton.setEnabled(true);
        }        
        
    }    
    
    // ============================= Exit/Reporting ===============================
    // Always allows leaving the page
    protected boolean exitPageCheck() {
        return true;
    }

    // Return menu bar
    protected JMenuBar getPageJMenuBar() {
        return menuBar;
    }

    // ============================= Entry and Refresh ===============================
    // Loads the project list the first time the tab is selected
    protected void tabSelected() {
        Log.print("ImportPage tabSelected");
        // Later selections of the tab reuse the registered model instead of building another.
        if (projectModel == null) {
            projectModel = new SQLManagedComboModel(GET_ALL_PROJECTS);
            projectModel.register();
            projectCombo.setModel(projectModel);
        }
    }
}
// ============================= ImportPage ===============================
