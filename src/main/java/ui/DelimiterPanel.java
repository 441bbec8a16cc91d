/*
 * Swing panel for viewing and choosing a named set of export delimiter settings: a combo box of
 * set names, Add/Edit/Delete buttons, and ten text fields for delimiters and missing-date fillers.
 * Data moves between the panel and a server through ClientTask objects queued with enqueue, whose
 * callbacks receive a ResultSet and refresh either the combo or the fields. Choosing a name in the
 * combo loads that set's stored values, or the built-in defaults for the default entry. Add and
 * Edit copy the fields into a DelimiterData, pass it to DelimiterDialog and reload the names from
 * its result. The data field is shared by all handlers and holds whichever DelimiterData was built
 * or received last, which getData hands back to the caller.
 */
package ui;

import beans.LTextField;

import client.ClientTask;
import client.TaskExecuteQuery;
import client.TaskSendDelimiterData;

import common.DelimiterData;
import common.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Each handler overwrites the shared data field, so getData reports the result of the most recent
 * action rather than the object passed to the constructor.
 */
public class DelimiterPanel extends JPanel {
  /**
   * Name of the pseudo-entry that stands for the hard-coded values in setDefaults;
   * loadDelimiterData compares against it with case-sensitive equals and sends no query for it.
   */
  static final String DEFAULT = "Default Parameters";
  private boolean save = false;
  private DelimiterData data;
  /**
   * Rebuilt from scratch on every name reload, kept in case-insensitive order by addDelimiterItem,
   * and installed on the combo only after all rows are added.
   */
  private DefaultComboBoxModel exportModel = null;
  private JButton addButton;
  private LTextField affiliation;
  private LTextField dateFormat;
  private JButton deleteButton;
  private JComboBox delimiterCombo;
  private JPanel delimiterDataPanel;
  private JPanel delimitersPanel;
  private JButton editButton;
  private JLabel exportStatus;
  private LTextField fieldDelimiter;
  private JLabel jLabel1;
  private JLabel jLabel10;
  private JLabel jLabel11;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JLabel jLabel4;
  private JLabel jLabel5;
  private JLabel jLabel6;
  private JLabel jLabel7;
  private JLabel jLabel8;
  private JLabel jLabel9;
  private JPanel jPanel16;
  private JPanel jPanel2;
  private JPanel jPanel3;
  private JPanel jPanel7;
  private JSeparator jSeparator3;
  private LTextField missingDate;
  private LTextField missingDay;
  private LTextField missingMonth;
  private LTextField missingYear;
  private LTextField nameDelimiter;
  private LTextField textQualifier;
  private LTextField valueSeparator;

  /**
   * Pass null for a blank panel with an editable combo; pass data with an empty set name to
   * prefill the fields while still letting the user type a name; pass a named set to lock the
   * combo to that one name.
   */
  public DelimiterPanel(DelimiterData data) {
    initComponents();
    this.data = data;
    exportModel = new DefaultComboBoxModel();
    // Tests the field just stored; the new DelimiterData made below goes only into the parameter,
    // and the text fields stay empty and disabled as initComponents left them.
    if (this.data == null) {
      data = new DelimiterData();
      delimiterCombo.setEditable(true);
    } else {
      // delimiter_set_name must not be null here, since equals is called on it.
      if (data.delimiter_set_name.equals("")) {
        delimiterCombo.setEditable(true);
      } else {
        delimiterCombo.addItem(data.delimiter_set_name);
        // With only this one name and the combo disabled, the user cannot switch to another set.
        delimiterCombo.setEnabled(false);
        delimiterCombo.setSelectedIndex(0);
      }
      fieldDelimiter.setText(data.field_delimiter);
      textQualifier.setText(data.text_qualifier);
      valueSeparator.setText(data.value_separator);
      nameDelimiter.setText(data.name_delimiter);
      affiliation.setText(data.org_delimiter);
      dateFormat.setText(data.date_format);
      missingDate.setText(data.missing_date);
      missingYear.setText(data.missing_year);
      missingMonth.setText(data.missing_month);
      missingDay.setText(data.missing_day);
      // Fields start disabled in initComponents and are enabled only on this branch.
      fieldDelimiter.setEnabled(true);
      textQualifier.setEnabled(true);
      valueSeparator.setEnabled(true);
      nameDelimiter.setEnabled(true);
      affiliation.setEnabled(true);
      dateFormat.setEnabled(true);
      missingDate.setEnabled(true);
      missingYear.setEnabled(true);
      missingMonth.setEnabled(true);
      missingDay.setEnabled(true);
    }
  }

  /**
   * Builds the widget tree: jPanel3 (GridBag) holds the name row on top, the field grid below it
   * at gridy 2, and a red status label; the field grid puts the five delimiter fields in jPanel7
   * on the west and the five date fields in jPanel16 on the east.
   */
  private void initComponents() {
    jPanel2 = new JPanel();
    jPanel3 = new JPanel();
    delimitersPanel = new JPanel();
    jSeparator3 = new JSeparator();
    jLabel1 = new JLabel();
    delimiterCombo = new JComboBox<>();
    addButton = new JButton();
    editButton = new JButton();
    deleteButton = new JButton();
    delimiterDataPanel = new JPanel();
    jPanel7 = new JPanel();
    jLabel2 = new JLabel();
    fieldDelimiter = new LTextField();
    jLabel3 = new JLabel();
    textQualifier = new LTextField();
    jLabel4 = new JLabel();
    valueSeparator = new LTextField();
    jLabel5 = new JLabel();
    nameDelimiter = new LTextField();
    jLabel6 = new JLabel();
    affiliation = new LTextField();
    jPanel16 = new JPanel();
    jLabel7 = new JLabel();
    dateFormat = new LTextField();
    jLabel8 = new JLabel();
    missingDate = new LTextField();
    jLabel9 = new JLabel();
    missingYear = new LTextField();
    jLabel10 = new JLabel();
    missingMonth = new LTextField();
    jLabel11 = new JLabel();
    missingDay = new LTextField();
    exportStatus = new JLabel();

    setLayout(new BorderLayout());

    jPanel2.setLayout(new BorderLayout());

    jPanel3.setLayout(new GridBagLayout());

    jPanel3.setBorder(new EtchedBorder());
    delimitersPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

    delimitersPanel.setBorder(new EmptyBorder(new Insets(10, 1, 1, 1)));
    jSeparator3.setPreferredSize(new Dimension(10, 0));
    delimitersPanel.add(jSeparator3);

    // Font style 1 is Font.BOLD; the buttons and field labels below use 0, Font.PLAIN.
    jLabel1.setFont(new Font("Dialog", 1, 14));
    jLabel1.setText("Delimiters: ");
    delimitersPanel.add(jLabel1);

    // Selection changes and committed edits both fire this listener, so each one reloads the field
    // values through delimiterComboActionPerformed.
    delimiterCombo.setEditable(true);
    delimiterCombo.setPreferredSize(new Dimension(150, 24));
    delimiterCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        delimiterComboActionPerformed(evt);
      }
    });
    delimitersPanel.add(delimiterCombo);

    addButton.setFont(new Font("Dialog", 0, 12));
    addButton.setIcon(new ImageIcon(""));
    addButton.setText("Add");
    addButton.setToolTipText("");
    addButton.setFocusable(false);
    addButton.setHorizontalTextPosition(SwingConstants.CENTER);
    addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    addButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        addButtonActionPerformed(evt);
      }
    });
    delimitersPanel.add(addButton);

    editButton.setFont(new Font("Dialog", 0, 12));
    editButton.setIcon(new ImageIcon(""));
    editButton.setText("Edit");
    editButton.setToolTipText("");
    editButton.setFocusable(false);
    editButton.setHorizontalTextPosition(SwingConstants.CENTER);
    editButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    // Edit and Delete start disabled; loadDelimiterData enables them once a named set is chosen
    // and setDefaults disables them again for the default entry.
    editButton.setEnabled(false);
    editButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        editButtonActionPerformed(evt);
      }
    });
    delimitersPanel.add(editButton);

    deleteButton.setFont(new Font("Dialog", 0, 12));
    deleteButton.setIcon(new ImageIcon(""));
    deleteButton.setText("Delete");
    deleteButton.setToolTipText("");
    deleteButton.setFocusable(false);
    deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
    deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    deleteButton.setEnabled(false);
    deleteButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        deleteButtonActionPerformed(evt);
      }
    });
    delimitersPanel.add(deleteButton);

    jPanel3.add(delimitersPanel, new GridBagConstraints());

    delimiterDataPanel.setLayout(new BorderLayout(15, 15));

    delimiterDataPanel.setBorder(new EmptyBorder(new Insets(20, 20, 20, 20)));
    delimiterDataPanel.setMaximumSize(new Dimension(298, 125));
    delimiterDataPanel.setMinimumSize(new Dimension(298, 125));
    jPanel7.setLayout(new GridBagLayout());

    jLabel2.setFont(new Font("Dialog", 0, 11));
    jLabel2.setText("Field Delimiter: ");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel7.add(jLabel2, gridBagConstraints);

    fieldDelimiter.setColumns(1);
    fieldDelimiter.setMinimumSize(new Dimension(127, 24));
    fieldDelimiter.setPreferredSize(new Dimension(17, 25));
    // All ten fields start disabled; only the constructor's non-null branch enables them.
    fieldDelimiter.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    jPanel7.add(fieldDelimiter, gridBagConstraints);

    jLabel3.setFont(new Font("Dialog", 0, 11));
    jLabel3.setText("Text Qualifier: ");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel7.add(jLabel3, gridBagConstraints);

    textQualifier.setColumns(1);
    textQualifier.setPreferredSize(new Dimension(17, 25));
    textQualifier.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    jPanel7.add(textQualifier, gridBagConstraints);

    jLabel4.setFont(new Font("Dialog", 0, 11));
    jLabel4.setText("Value Separator: ");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel7.add(jLabel4, gridBagConstraints);

    valueSeparator.setColumns(1);
    valueSeparator.setMinimumSize(new Dimension(29, 25));
    valueSeparator.setPreferredSize(new Dimension(17, 25));
    valueSeparator.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    jPanel7.add(valueSeparator, gridBagConstraints);

    jLabel5.setFont(new Font("Dialog", 0, 11));
    jLabel5.setText("Name Delimiter: ");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel7.add(jLabel5, gridBagConstraints);

    nameDelimiter.setColumns(1);
    nameDelimiter.setMinimumSize(new Dimension(29, 25));
    nameDelimiter.setPreferredSize(new Dimension(17, 25));
    nameDelimiter.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    jPanel7.add(nameDelimiter, gridBagConstraints);

    jLabel6.setFont(new Font("Dialog", 0, 11));
    jLabel6.setText("Affiliation: ");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel7.add(jLabel6, gridBagConstraints);

    affiliation.setColumns(1);
    affiliation.setMinimumSize(new Dimension(29, 25));
    affiliation.setPreferredSize(new Dimension(17, 25));
    affiliation.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    jPanel7.add(affiliation, gridBagConstraints);

    delimiterDataPanel.add(jPanel7, BorderLayout.WEST);

    jPanel16.setLayout(new GridBagLayout());

    jLabel7.setFont(new Font("Dialog", 0, 11));
    jLabel7.setText("Date Format: ");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel16.add(jLabel7, gridBagConstraints);

    // Column counts 8, 8, 4, 2 and 2 for the date fields match the lengths of the values in
    // setDefaults, for example yyyyMMdd and 00000000 are both eight characters.
    dateFormat.setColumns(8);
    dateFormat.setMinimumSize(new Dimension(127, 24));
    dateFormat.setPreferredSize(new Dimension(94, 25));
    dateFormat.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    jPanel16.add(dateFormat, gridBagConstraints);

    jLabel8.setFont(new Font("Dialog", 0, 11));
    jLabel8.setText("Missing Date: ");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel16.add(jLabel8, gridBagConstraints);

    missingDate.setColumns(8);
    missingDate.setPreferredSize(new Dimension(94, 25));
    missingDate.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    jPanel16.add(missingDate, gridBagConstraints);

    jLabel9.setFont(new Font("Dialog", 0, 11));
    jLabel9.setText("Missing Year: ");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel16.add(jLabel9, gridBagConstraints);

    missingYear.setColumns(4);
    missingYear.setMinimumSize(new Dimension(29, 25));
    missingYear.setPreferredSize(new Dimension(50, 25));
    missingYear.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    jPanel16.add(missingYear, gridBagConstraints);

    jLabel10.setFont(new Font("Dialog", 0, 11));
    jLabel10.setText("Missing Month");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel16.add(jLabel10, gridBagConstraints);

    missingMonth.setColumns(2);
    missingMonth.setMinimumSize(new Dimension(29, 25));
    missingMonth.setPreferredSize(new Dimension(28, 25));
    missingMonth.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    jPanel16.add(missingMonth, gridBagConstraints);

    jLabel11.setFont(new Font("Dialog", 0, 11));
    jLabel11.setText("Missing Day");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jPanel16.add(jLabel11, gridBagConstraints);

    missingDay.setColumns(2);
    missingDay.setMinimumSize(new Dimension(29, 25));
    missingDay.setPreferredSize(new Dimension(28, 25));
    missingDay.setEnabled(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    jPanel16.add(missingDay, gridBagConstraints);

    delimiterDataPanel.add(jPanel16, BorderLayout.EAST);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    jPanel3.add(delimiterDataPanel, gridBagConstraints);

    exportStatus.setForeground(new Color(204, 0, 51));
    jPanel3.add(exportStatus, new GridBagConstraints());

    jPanel2.add(jPanel3, BorderLayout.CENTER);

    add(jPanel2, BorderLayout.CENTER);
  }

  /**
   * delete a delimiter
   */
  private void deleteButtonActionPerformed(ActionEvent evt) {
    // Index -1 means no list entry is selected, for example when the user typed a name that is not
    // in the list; nothing is sent then.
    int row = delimiterCombo.getSelectedIndex();
    if (row > -1) {
      // Only the set name is filled in, and this name-only object replaces the data field; once
      // TaskSendDelimiterData completes, the callback reloads the names with the default entry
      // selected.
      data = new DelimiterData();
      data.delimiter_set_name = (String) delimiterCombo.getEditor().getItem();
      ClientTask task = new TaskSendDelimiterData(data);
      task.setCallback(new Runnable() {
        @Override
        public void run() {
          loadDelimiterNames(DEFAULT);
        }
      });
      task.enqueue(this);
    }
  }

  /**
   * Allow the user to edit the delimiters
   */
  private void editButtonActionPerformed(ActionEvent evt) {
    // A snapshot of the fields, including the name in the combo editor, is the dialog's starting
    // point.
    data = getDelimiterData();
    DelimiterDialog dialog = new DelimiterDialog(null, data);
    dialog.setVisible(true);
    DelimiterData newData = dialog.getData();
    // A null from the dialog leaves the panel and data as they were; otherwise the names are
    // reloaded selecting the edited set, and its stored values are queried again.
    if (newData != null) {
      data = newData;
      loadDelimiterNames(data.delimiter_set_name);
      loadDelimiterData(data.delimiter_set_name);
    }
  }

  /**
   * Populate the delimiterCombo, using with ResultSet returned by the server
   */
  protected void loadDelimiterNames(final String name) {
    // The query runs asynchronously; the callback reads the task's result as a ResultSet whose
    // first column is each set name. The name parameter is final so the anonymous callback can
    // capture it.
    ClientTask task = new TaskExecuteQuery("ExportPage.get export data");
    task.setCallback(new Runnable() {
      @Override
      public void run() {
        loadDelimitersEntry((ResultSet) task.getResult(), name);
      }
    });
    task.enqueue(this);
  }

  /**
   * Populate the comboBox, reads the ResultSet and fill the combo that corresponds each user delimiter set (by name)
   *
   * @param rs
   * @param selectName
   */
  private void loadDelimitersEntry(ResultSet rs, String selectName) {
    // The default entry is added first, then every row's first column; each goes through
    // addDelimiterItem, so order and duplicates follow its rules. An SQLException is passed to
    // Log.quit.
    this.exportModel = new DefaultComboBoxModel();
    addDelimiterItem(DEFAULT);
    try {
      while (rs.next()) {
        addDelimiterItem(rs.getString(1));
      }
    } catch (SQLException e) {
      Log.quit(e);
    }
    // The model is swapped in only after it is full, and then selectName is selected in it.
    this.delimiterCombo.setModel(exportModel);
    this.delimiterCombo.setSelectedItem(selectName);
  }

  /**
   * Inserts delimiterName so the model stays in case-insensitive order, replacing an entry that
   * differs only in case. DEFAULT is sorted like any other name, so it is not kept at index 0.
   */
  private void addDelimiterItem(String delimiterName) {
    if (exportModel.getSize() < 1) {
      exportModel.addElement(delimiterName);
    } else {
      // The outer loop repeats the insert once per current entry, but only the first pass can grow
      // the model: afterwards the while stops at the entry just inserted, which equals
      // delimiterName and is replaced in place. Trace: model [Default Parameters], add abc; pass
      // one walks newPosition from 1 to 0 and inserts, giving [abc, Default Parameters]; pass two
      // walks from 2 down to 0, finds abc equal and replaces it; the loop then ends at size 2.
      for (int i = 0; i < exportModel.getSize(); i++) {

        int newPosition = exportModel.getSize();
        // Moves left past every entry that sorts at or after the new name, so newPosition ends
        // just after the last entry that sorts strictly before it.
        while (newPosition > 0 && delimiterName.compareToIgnoreCase((String) exportModel.getElementAt(newPosition - 1)) <= 0) {
          newPosition--;
        }
        // An entry equal ignoring case, such as ABC when adding abc, is swapped for the new
        // spelling instead of a second entry being added.
        if (newPosition < exportModel.getSize()
            && delimiterName.equalsIgnoreCase((String) exportModel.getElementAt(newPosition))) {
          exportModel.removeElementAt(newPosition);
          exportModel.insertElementAt(delimiterName, newPosition);
        } else {
          exportModel.insertElementAt(delimiterName, newPosition);
        }
      }
    }
  }

  private void delimiterComboActionPerformed(ActionEvent evt) {
    // Reads the editor's text rather than the selected item, so a name typed into the editable
    // combo is loaded as well.
    loadDelimiterData((String) delimiterCombo.getEditor().getItem());
  }

  /**
   * request via threads a query, and wait for the call back for change ui
   *
   * @param name
   */
  private void loadDelimiterData(final String name) {
    // Compared with case-sensitive equals, so only the exact DEFAULT text restores the hard-coded
    // values; any other name goes to the server.
    if (!name.equals(DEFAULT)) {
      ClientTask task = new TaskExecuteQuery("ExportPage.get export delimiters", name);
      task.setCallback(new Runnable() {
        @Override
        public void run() {
          setDelimitersEntry((ResultSet) task.getResult());
        }
      });
      task.enqueue(this);
      // Edit and Delete are enabled right away, before the query's callback has filled the fields.
      editButton.setEnabled(true);
      deleteButton.setEnabled(true);
    } else {
      setDefaults();
    }
  }

  /**
   * reset all ui fields to their default values
   */
  private void setDefaults() {
    // Built-in values shown for the default entry; they are not read from the server.
    fieldDelimiter.setText("|");
    textQualifier.setText("~");
    valueSeparator.setText(";");
    nameDelimiter.setText(",");
    affiliation.setText("/");
    dateFormat.setText("yyyyMMdd");
    missingDate.setText("00000000");
    missingYear.setText("0000");
    missingMonth.setText("00");
    missingDay.setText("00");
    editButton.setEnabled(false);
    deleteButton.setEnabled(false);
  }

  /**
   * set ui fields to a value from the result set
   */
  private void setDelimitersEntry(ResultSet rs) {
    try {
      // Every row overwrites the fields, so with several rows the last one wins and with none the
      // fields keep their previous text. Columns 4 to 13 map to the fields; columns 1 to 3 are not
      // read here.
      while (rs.next()) {
        fieldDelimiter.setText(rs.getString(6));
        textQualifier.setText(rs.getString(7));
        valueSeparator.setText(rs.getString(8));
        nameDelimiter.setText(rs.getString(4));
        affiliation.setText(rs.getString(5));
        dateFormat.setText(rs.getString(9));
        missingDate.setText(rs.getString(10));
        missingYear.setText(rs.getString(11));
        missingMonth.setText(rs.getString(12));
        missingDay.setText(rs.getString(13));
      }
    } catch (SQLException e) {
      Log.quit(e);
    }
  }

  /**
   * add a new data entry
   */
  private void addButtonActionPerformed(ActionEvent evt) {
    // The name is cleared so the dialog opens with the current field values but no set name; a
    // non-null result reloads the names selecting the new set, without a separate
    // loadDelimiterData call here.
    data = getDelimiterData();
    data.delimiter_set_name = "";
    DelimiterDialog dialog = new DelimiterDialog(null, data);
    dialog.setVisible(true);
    DelimiterData newData = dialog.getData();
    if (newData != null) {
      loadDelimiterNames(newData.delimiter_set_name);
      data = newData;
    }

  }

  /**
   * extract the value out of the ui
   */
  protected DelimiterData getDelimiterData() {
    // Replaces the shared data field on every call, so getData afterwards returns this snapshot.
    data = new DelimiterData();
    data.delimiter_set_name = (String) delimiterCombo.getEditor().getItem();
    data.field_delimiter = fieldDelimiter.getText();
    data.text_qualifier = textQualifier.getText();
    data.value_separator = valueSeparator.getText();
    data.name_delimiter = nameDelimiter.getText();
    data.org_delimiter = affiliation.getText();
    data.date_format = dateFormat.getText();
    data.missing_date = missingDate.getText();
    data.missing_year = missingYear.getText();
    data.missing_month = missingMonth.getText();
    data.missing_day = missingDay.getText();
    // missing_date_character receives the same Missing Date text as missing_date.
    data.missing_date_character = missingDate.getText();
    // The uppercase and force options have no fields on this panel and are always sent as No.
    data.uppercase_names = "No";
    data.uppercase = "No";
    data.force = "No";
    return data;
  }

  /**
   * Shows or hides Add, Edit and Delete together, and takes them out of focus traversal when
   * hidden.
   */
  public void showButtons(boolean show) {
    addButton.setVisible(show);
    addButton.setFocusable(show);
    editButton.setVisible(show);
    editButton.setFocusable(show);
    deleteButton.setVisible(show);
    deleteButton.setFocusable(show);
  }

  /**
   * Returns null when the panel was built with null and no handler or getDelimiterData call has
   * run since.
   */
  public DelimiterData getData() {
    return this.data;
  }
}
