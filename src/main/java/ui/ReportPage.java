/*
 * Builds the report-selection page of the admin client: a column of radio buttons picks a report
 * type, a parameter panel holds project and team combos, start and end date fields, a day count
 * and two ordering checkboxes, and a button runs the chosen report. Each radio button replaces the
 * single current report with a fresh report object built around this page. The report reads and
 * configures the shared controls through the public getters. Every parameter listener and the
 * generate button delegate to whichever report is current. The combo data sources and the
 * permission-based trimming of buttons and fields are set up once, on the first tab selection.
 */
package ui;

import beans.DateSelectionField;
import beans.LIntegerField;

import client.Global;

import common.Log;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import model.SQLManagedComboModel;

import report.AbstractReport;
import report.BatchCreditReport;
import report.BatchReport;
import report.BatchSummaryReport;
import report.DailyTotalReport;
import report.DummyReport;
import report.OpenBatchReport;
import report.PayrollSummaryReport;
import report.PayrollTotalsReport;
import report.ReportParameters;
import report.StaleBatchReport;
import report.TeamBatchOpenReport;
import report.TeamBatchQCReport;

/**
 * Keeps exactly one current report at a time. Report classes receive this page in their
 * constructor and reach its controls only through the getters at the end of the class.
 */
public final class ReportPage extends AbstractPage implements ReportParameters {

    /*  Whenever a report button is pressed, it creates a new
     *  Report instance, based on the specific report.  All of the
     *  variable portions of the report are handled by the Report
     *  instance.
     */
    private boolean firstTimeSelected = true;

    /**
     * Replaced on every radio button action; all change listeners and the generate button call
     * through this field, so it must never be null.
     */
    private AbstractReport currentReport;

    private JRadioButton batchReportButton;

    private JRadioButton batchSummaryButton;

    private ButtonGroup buttonGroup;

    private JPanel buttonPane;

    private JRadioButton dailyTotalButton;

    /**
     * Declared as a plain panel but always built as a DateSelectionField in initComponents;
     * getDateField relies on that when it casts.
     */
    private JPanel dateField;

    private JLabel dateLabel;

    /**
     * Built as an LIntegerField and made read-only, so its text changes only through code, not
     * typing.
     */
    private JTextField daysField;

    private JLabel daysLabel;

    /**
     * Like dateField, declared as a panel but always created as a DateSelectionField, which
     * getEndDateField casts back.
     */
    private JPanel endDateField;

    private JLabel endDateLabel;

    private JMenuItem exitMenuItem;

    private JMenu fileMenu;

    private JButton generateButton;

    private JMenuBar menuBar;

    private JRadioButton openReportButton;

    /**
     * This and orderCheckBox2 share checkBoxActionPerformed, so toggling either makes the current
     * report re-evaluate its controls.
     */
    private JCheckBox orderCheckBox;

    private JCheckBox orderCheckBox2;

    private JPanel orderPanel;

    private JPanel paramPanel;

    private JRadioButton payrollButton;

    private JRadioButton payrollSummaryButton;

    private JRadioButton payrollTotalsButton;

    private JComboBox projectCombo;

    private JLabel projectLabel;

    private JRadioButton qcReportButton;

    private JRadioButton staleReportButton;

    private JComboBox teamCombo;

    private JLabel teamLabel;

    private JRadioButton teamOpenReportButton;

    private JLabel titleLabel;

    /**
     * Components are created before the DummyReport so the report is built against a page whose
     * controls already exist. Listeners that fire before any button is pressed then still have a
     * non-null report to call.
     */
    public ReportPage(AdminFrame frame) {
        super(frame);
        initComponents ();
        currentReport = new DummyReport(this);
    }

    /**
     * Lays out the page on a GridBagLayout: the title spans the first row; the report buttons and
     * the parameter panel sit side by side in the second; the order panel and the generate button
     * sit below them. Every listener is wired here.
     */
    private void initComponents() {
        menuBar = new JMenuBar ();
        fileMenu = new JMenu ();
        exitMenuItem = new JMenuItem ();
        // Every report radio button joins this group, so selecting one deselects the previous one.
        // None is selected at start, which leaves the DummyReport in charge.
        buttonGroup = new ButtonGroup();
        titleLabel = new JLabel ();
        buttonPane = new JPanel ();
        batchSummaryButton = new JRadioButton ();
        batchReportButton = new JRadioButton ();
        teamOpenReportButton = new JRadioButton ();
        qcReportButton = new JRadioButton ();
        openReportButton = new JRadioButton ();
        staleReportButton = new JRadioButton ();
        dailyTotalButton = new JRadioButton ();
        payrollButton = new JRadioButton ();
        payrollTotalsButton = new JRadioButton ();
        payrollSummaryButton = new JRadioButton ();
        paramPanel = new JPanel ();
        projectLabel = new JLabel ();
        projectCombo = new JComboBox ();
        teamLabel = new JLabel ();
        teamCombo = new JComboBox ();
        dateLabel = new JLabel ();
        dateField = new DateSelectionField();
        endDateLabel = new JLabel ();
        endDateField = new DateSelectionField();
        daysLabel = new JLabel ();
        daysField = new LIntegerField();
        orderPanel = new JPanel ();
        orderCheckBox = new JCheckBox ();
        orderCheckBox2 = new JCheckBox ();
        generateButton = new JButton ();

        fileMenu.setMnemonic ('F');
        fileMenu.setText ("File");
        exitMenuItem.setMnemonic ('E');
        exitMenuItem.setText ("Exit");
        exitMenuItem.setToolTipText ("Exit program.");
        exitMenuItem.addActionListener (new java.awt.event.
                ActionListener () {
            public void actionPerformed (ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        }
        );

        // The menu bar is not added to this panel; it is only handed out through getPageJMenuBar.
        fileMenu.add(exitMenuItem);
        menuBar.add(fileMenu);
        setLayout(new GridBagLayout());
        titleLabel.setFont(new Font("Dialog", Font.BOLD, 24));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("Report Generation");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // REMAINDER makes the title take the whole first row, pushing every later component down
        // to the next row.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(20, 0, 20, 0);
        add(titleLabel, gridBagConstraints);

        // Zero rows with one column lets the grid grow to however many buttons are added, stacked
        // vertically. Buttons removed later for restricted users leave no gap.
        buttonPane.setLayout(new GridLayout(0, 1));
        batchSummaryButton.setText("Project Summary");
        buttonGroup.add(batchSummaryButton);
        batchSummaryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                batchSummaryButtonActionPerformed (evt);
            }
        }
        );

        buttonPane.add(batchSummaryButton);
        batchReportButton.setText("All Batches for Project");
        buttonGroup.add(batchReportButton);
        batchReportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                batchReportButtonActionPerformed (evt);
            }
        }
        );

        buttonPane.add(batchReportButton);
        teamOpenReportButton.setText("Open Batches for Team");
        buttonGroup.add(teamOpenReportButton);
        teamOpenReportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                teamOpenReportButtonActionPerformed (evt);
            }
        }
        );

        buttonPane.add(teamOpenReportButton);
        qcReportButton.setText("QC Batches for Team");
        buttonGroup.add(qcReportButton);
        qcReportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                qcReportButtonActionPerformed (evt);
            }
        }
        );

        buttonPane.add(qcReportButton);
        openReportButton.setText("All Open Batches");
        buttonGroup.add(openReportButton);
        openReportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                openReportButtonActionPerformed (evt);
            }
        }
        );

        buttonPane.add(openReportButton);
        staleReportButton.setText("Stale Batches");
        buttonGroup.add(staleReportButton);
        staleReportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                staleReportButtonActionPerformed (evt);
            }
        }
        );

        buttonPane.add(staleReportButton);
        dailyTotalButton.setText("Daily Totals");
        buttonGroup.add(dailyTotalButton);
        dailyTotalButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                dailyTotalButtonActionPerformed (evt);
            }
        }
        );

        buttonPane.add(dailyTotalButton);
        payrollButton.setText("Completed Batches");
        buttonGroup.add(payrollButton);
        payrollButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                payrollButtonActionPerformed (evt);
            }
        }
        );

        buttonPane.add(payrollButton);
        payrollTotalsButton.setText("Payroll");
        buttonGroup.add(payrollTotalsButton);
        payrollTotalsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                payrollTotalsButtonActionPerformed (evt);
            }
        }
        );

        buttonPane.add(payrollTotalsButton);
        payrollSummaryButton.setText("Payroll Summary");
        buttonGroup.add(payrollSummaryButton);
        payrollSummaryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                payrollSummaryButtonActionPerformed (evt);
            }
        }
        );

        buttonPane.add(payrollSummaryButton);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 40, 0, 40);
        // Places the button column at column 0, row 1. The parameter panel added later with only
        // gridy set goes to its right.
        add(buttonPane, gridBagConstraints);

        // Each label sets only gridx 0 and each field only gridx 1, so every label falls into the
        // next free row of column 0 and its field lands beside it, giving one row per parameter.
        paramPanel.setLayout(new GridBagLayout());
        projectLabel.setText("Project:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 10, 20);
        paramPanel.add(projectLabel, gridBagConstraints);
        // A selection change in either combo fires an action event. This includes selections made
        // by code, such as the automatic first-team pick in tabSelected.
        projectCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                enableControls (evt);
            }
        }
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        paramPanel.add(projectCombo, gridBagConstraints);
        teamLabel.setText("Team:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 10, 20);
        paramPanel.add(teamLabel, gridBagConstraints);
        teamCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                enableControls (evt);
            }
        }
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        paramPanel.add(teamCombo, gridBagConstraints);
        dateLabel.setText("Start Date:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 10, 20);
        paramPanel.add(dateLabel, gridBagConstraints);
        // Any property change on the start date field, not only the value, triggers a re-check by
        // the current report.
        dateField.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange (PropertyChangeEvent evt) {
                dateFieldPropertyChange (evt);
            }
        }
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        paramPanel.add(dateField, gridBagConstraints);
        endDateLabel.setText("End Date:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 10, 20);
        paramPanel.add(endDateLabel, gridBagConstraints);
        endDateField.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange (PropertyChangeEvent evt) {
                endDateFieldPropertyChange (evt);
            }
        }
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        paramPanel.add(endDateField, gridBagConstraints);
        daysLabel.setText("Number of Days:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 0, 10, 20);
        paramPanel.add(daysLabel, gridBagConstraints);
        // Three columns keeps the day count narrow. It stays non-editable, so the property
        // listener below sees only text set by other code.
        daysField.setColumns(3);
        daysField.setEditable(false);
        daysField.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange (PropertyChangeEvent evt) {
                daysFieldPropertyChange (evt);
            }
        }
        );

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        paramPanel.add(daysField, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 40, 0, 40);
        // weightx 1.0 gives the parameter panel all extra horizontal space, so the combos and
        // fields stretch while the button column keeps its preferred width.
        add(paramPanel, gridBagConstraints);
        // Horizontal gap of 20 separates the two checkboxes. The width of 10 is nominal, since the
        // panel is stretched by fill. The explicit heights keep the row's size from being computed
        // from its contents.
        orderPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));
        orderPanel.setMinimumSize(new Dimension(10, 24));
        orderPanel.setPreferredSize(new Dimension(10, 34));
        orderCheckBox.setText("Order by Xxxx");
        orderCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                checkBoxActionPerformed (evt);
            }
        }
        );
        orderPanel.add(orderCheckBox);
        orderCheckBox2.setText("Order by Yyyy");
        orderCheckBox2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                checkBoxActionPerformed (evt);
            }
        }
        );
        orderPanel.add(orderCheckBox2);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Spans both columns of row 2, so the checkboxes are centred under the buttons and
        // parameters together.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(10, 0, 10, 0);
        add(orderPanel, gridBagConstraints);
        generateButton.setFont(new Font("Dialog", Font.BOLD, 14));
        generateButton.setText("Generate Report");
        generateButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed (ActionEvent evt) {
                generateButtonActionPerformed (evt);
            }
        }
        );
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new Insets(20, 0, 20, 0);
        add(generateButton, gridBagConstraints);
    }

    /**
     * Each selection handler follows the same pattern: build a new report around this page, then
     * let it set up the shared controls. The old report object is dropped, so nothing it held
     * carries over to the next selection.
     */
    private void payrollSummaryButtonActionPerformed (ActionEvent evt) {
        currentReport = new PayrollSummaryReport(this);
        currentReport.initializeControls();
    }

    private void payrollTotalsButtonActionPerformed (ActionEvent evt) {
        currentReport = new PayrollTotalsReport(this);
        currentReport.initializeControls();
    }

    private void batchSummaryButtonActionPerformed (ActionEvent evt) {
        currentReport = new BatchSummaryReport(this);
        currentReport.initializeControls();
    }

    /**
     * Unlike the date field handlers, this one reacts only to "text" changes and ignores other
     * property events the field fires.
     */
    private void daysFieldPropertyChange (PropertyChangeEvent evt) {
        //  if the date is changed, or the text is changed through a separate
        //  component.
        if ("text".equals(evt.getPropertyName())) {
            currentReport.enableControls();
        }
    }

    private void endDateFieldPropertyChange (PropertyChangeEvent evt) {
        currentReport.enableControls();
    }

    /**
     * The button labelled "Completed Batches" maps to BatchCreditReport.
     */
    private void payrollButtonActionPerformed (ActionEvent evt) {
        currentReport = new BatchCreditReport(this);
        currentReport.initializeControls();
    }

    private void checkBoxActionPerformed (ActionEvent evt) {
        currentReport.enableControls();
    }

    private void dateFieldPropertyChange (PropertyChangeEvent evt) {
        currentReport.enableControls();
    }

    private void dailyTotalButtonActionPerformed (ActionEvent evt) {
        currentReport = new DailyTotalReport(this);
        currentReport.initializeControls();
    }

    private void staleReportButtonActionPerformed (ActionEvent evt) {
        currentReport = new StaleBatchReport(this);
        currentReport.initializeControls();
    }

    private void qcReportButtonActionPerformed (ActionEvent evt) {
        currentReport = new TeamBatchQCReport(this);
        currentReport.initializeControls();
    }

    private void teamOpenReportButtonActionPerformed (ActionEvent evt) {
        currentReport = new TeamBatchOpenReport(this);
        currentReport.initializeControls();
    }

    private void openReportButtonActionPerformed (ActionEvent evt) {
        currentReport = new OpenBatchReport(this);
        currentReport.enableControls();
    }

    /**
     * Shared by the project and team combos; it ignores the event and just asks the current report
     * to re-check its controls.
     */
    private void enableControls (ActionEvent evt) {
        currentReport.enableControls();
    }

    private void batchReportButtonActionPerformed (ActionEvent evt) {
        currentReport = new BatchReport(this);
        currentReport.initializeControls();
    }

    /**
     * Any Throwable from exitForm, including Errors, is passed to Log.quit instead of propagating
     * to the event thread.
     */
    private void exitMenuItemActionPerformed (ActionEvent evt) {
        try {
            exitForm();
        }
        catch (Throwable th) {
            Log.quit(th);
        }
    }

    /**
     * Report generation failures of any kind, including runtime exceptions and Errors, go to
     * Log.quit rather than being reported on the page.
     */
    private void generateButtonActionPerformed (ActionEvent evt) {
        try {
            currentReport.generate();
        }
        catch (Throwable th) {
            Log.quit(th);
        }
    }

    /**
     * Always allows leaving the page; nothing here needs saving first.
     */
    protected boolean exitPageCheck () {
        return true;
    }

    /**
     * Supplies the File/Exit menu built in initComponents; the bar is created once and the same
     * instance is returned on every call.
     */
    protected JMenuBar getPageJMenuBar () {
        return menuBar;
    }

    /**
     * Everything inside the flag check runs once. The first call builds the combo models from the
     * server connection's permissions and removes controls the user may not use; later selections
     * only log.
     */
    protected void tabSelected () {
        Log.print ("ReportPage tabSelected first=" + firstTimeSelected);
        if (firstTimeSelected) {
            firstTimeSelected = false;
            // Admin users get the query named "ReportPage.projectCombo". Everyone else gets the
            // "TL" variant. The team combo below chooses the same way.
            projectCombo.setModel(new SQLManagedComboModel(
                    Global.theServerConnection.getPermissionAdmin () ?
                            "ReportPage.projectCombo" : "ReportPage.projectComboTL"));
            teamCombo.setModel(new SQLManagedComboModel(
                    Global.theServerConnection.getPermissionAdmin () ?
                            "ReportPage.teamCombo" : "ReportPage.teamComboTL"));
            ((SQLManagedComboModel) projectCombo.getModel()).register();
            ((SQLManagedComboModel) teamCombo.getModel()).register();
            // Non-admins lose four report buttons and all three date/day rows. The reports they
            // can still pick work from project, team and ordering choices only.
            if (! Global.theServerConnection.getPermissionAdmin ()) {
                buttonPane.remove(openReportButton);
                buttonPane.remove(staleReportButton);
                buttonPane.remove(dailyTotalButton);
                buttonPane.remove(payrollButton);
                paramPanel.remove(dateLabel);
                paramPanel.remove(dateField);
                paramPanel.remove(endDateLabel);
                paramPanel.remove(endDateField);
                paramPanel.remove(daysLabel);
                paramPanel.remove(daysField);
                // Captured in a final local so the anonymous listener can reference the model.
                final ComboBoxModel teamsModel = teamCombo.getModel();
                // Selecting index 0 fires the team combo's action listener, which in turn calls
                // enableControls on the current report. When team data arrives, restricted users
                // therefore get a default team and refreshed controls without clicking.
                teamsModel.addListDataListener(new ListDataListener() {
                    public void intervalAdded (ListDataEvent evt) {
                        // An added interval means the model holds at least one entry, so index 0
                        // is valid here without a size check.
                        teamCombo.setSelectedIndex(0);
                    }

                    public void intervalRemoved (ListDataEvent evt) {
                    }

                    public void contentsChanged (ListDataEvent evt) {
                        // The size check matters because JComboBox.setSelectedIndex(0) throws
                        // IllegalArgumentException on an empty model. An update that empties the
                        // list is therefore ignored.
                        if (teamsModel.getSize () > 0)
                            teamCombo.setSelectedIndex(0);
                    }
                });
            }
            // Checked separately from the admin flag, so even an admin without this permission
            // loses the Payroll button.
            if (! Global.theServerConnection.getPermissionAdminUsers ())
                buttonPane.remove(payrollTotalsButton);
        }
    }

    /**
     *  Methods for use only by AbstractReport and its subclasses.
     */

    public JComboBox getProjectCombo () {
        // Hands out the live combo, not a copy, so a report can change its model, selection or
        // enabled state directly.
        return projectCombo;
    }

    public JComboBox getTeamCombo () {
        return teamCombo;
    }

    public DateSelectionField getDateField () {
        // The cast holds because initComponents always assigns a DateSelectionField to this field.
        // Assigning any other panel type there would make this throw ClassCastException.
        return (DateSelectionField) dateField;
    }

    public DateSelectionField getEndDateField () {
        // Same cast reasoning as getDateField, for the end date field.
        return (DateSelectionField) endDateField;
    }

    public JTextField getDaysField () {
        // Returns the LIntegerField typed as a plain JTextField, so callers see only the text
        // field API.
        return daysField;
    }

    public JCheckBox getOrderCheckBox () {
        // Both checkboxes are exposed to reports, which receive their toggle events through
        // enableControls.
        return orderCheckBox;
    }

    public JCheckBox getOrderCheckBox2 () {
        return orderCheckBox2;
    }

    public JButton getGenerateButton () {
        // Exposed so a report can control whether generation is currently possible, typically from
        // enableControls.
        return generateButton;
    }
}
