/*
 * Modal Swing dialog that lets the user edit a DelimiterData through a DelimiterPanel, validate
 * it, and send it on with a TaskSendDelimiterData. The constructor builds the panel from the given
 * data and adds an OK/Cancel row below it. OK copies the panel's values into data and runs
 * crossFieldEdit; only if every check passes is the task enqueued and the dialog closed. Cancel or
 * closing the window clears data, so callers read getData() after the modal dialog returns to
 * learn whether edits were accepted.
 */
package ui;

import client.ClientTask;
import client.TaskSendDelimiterData;

import common.DelimiterData;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DelimiterDialog extends JDialog {

    /**
     * Holds the constructor argument until OK replaces it with the panel's values, or Cancel sets
     * it to null.
     */
    DelimiterData data;
    DelimiterPanel delimiters;

    private JPanel jPanel4;
    private JButton okButton;
    private JButton cancelButton;
    private JPanel okPane;

    /** Creates new form DelimiterDialog */
    public DelimiterDialog(Frame parent, DelimiterData data) {
        // True makes the dialog modal, so showing it blocks input to the parent until it closes.
        super(parent, true);

        this.data = data;

        delimiters = new DelimiterPanel(data);
        this.getContentPane().add(delimiters);

        delimiters.showButtons(false);

        // Runs after the panel is added so that pack() in initComponents sizes the dialog around
        // both the panel and the button row.
        initComponents();

        // Pressing Enter anywhere in the dialog triggers OK.
        this.getRootPane().setDefaultButton(okButton);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        okPane = new JPanel();
        jPanel4 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                // Closing the window cancels, as the Cancel button does.
                cancelButtonActionPerformed(null);
            }
        });

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel4.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel4.add(cancelButton);

        okPane.add(jPanel4);

        // The panel was added with no constraint, which the content pane's default BorderLayout
        // places in the center, leaving the buttons below it.
        getContentPane().add(okPane, BorderLayout.SOUTH);

        pack();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // After Cancel or closing the window, getData() returns null.
        data = null;
        // The evt argument is not read, so null is passed.
        closeDialog(null);
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        // data takes the edited values before validation. If a check fails, the dialog stays open
        // and data holds those rejected values until OK passes, or Cancel clears it.
        data = this.delimiters.getDelimiterData();

        if (crossFieldEdit()) {
            // The dialog itself is passed to enqueue.
            ClientTask task = new TaskSendDelimiterData(data);
            task.enqueue(this);
            closeDialog(null);
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, so the user sees one error
     * message per OK press. The set name comes first, then the five delimiters one at a time, then
     * uniqueness across all ten pairs, then the five date fields. Example: field delimiter ";" and
     * value separator ";" pass the per-field checks but fail the fourth pair test with "Field
     * Delimiter cannot match another delimiter."
     */
    private boolean crossFieldEdit() {

        if (data.delimiter_set_name.length() < 1) {
            requiredDialog("Delimiter Name");
            return false;
        }

        if (!specialCharacter("Field Delimiter", data.field_delimiter))
            return false;
        if (!specialCharacter("Name Delimiter", data.name_delimiter))
            return false;
        if (!specialCharacter("Affiliation", data.org_delimiter))
            return false;
        if (!specialCharacter("Text Qualifier", data.text_qualifier))
            return false;
        if (!specialCharacter("Value Separator", data.value_separator))
            return false;

        // Whole strings are compared, so "," and ",," count as different and pass.
        if (data.field_delimiter.equals(data.name_delimiter)) {
            delimiterError("Field Delimiter");
            return false;
        } else if (data.field_delimiter.equals(data.org_delimiter)) {
            delimiterError("Field Delimiter");
            return false;
        } else if (data.field_delimiter.equals(data.text_qualifier)) {
            delimiterError("Field Delimiter");
            return false;
        } else if (data.field_delimiter.equals(data.value_separator)) {
            delimiterError("Field Delimiter");
            return false;
        } else if (data.name_delimiter.equals(data.org_delimiter)) {
            delimiterError("Name Delimiter");
            return false;
        } else if (data.name_delimiter.equals(data.text_qualifier)) {
            delimiterError("Name Delimiter");
            return false;
        } else if (data.name_delimiter.equals(data.value_separator)) {
            delimiterError("Name Delimiter");
            return false;
        } else if (data.org_delimiter.equals(data.text_qualifier)) {
            delimiterError("Affiliation");
            return false;
        } else if (data.org_delimiter.equals(data.value_separator)) {
            delimiterError("Affiliation");
            return false;
        } else if (data.text_qualifier.equals(data.value_separator)) {
            // The message for the text qualifier and value separator pair names only the Value
            // Separator.
            delimiterError("Value Separator");
            return false;
        }

        // The date fields are checked only after all the delimiter checks pass.
        if (data.date_format.length() < 1) {
            requiredDialog("Date Format");
            return false;
        }
        if (data.missing_date.length() < 1) {
            requiredDialog("Missing Date");
            return false;
        }
        if (data.missing_year.length() < 1) {
            requiredDialog("Missing Year");
            return false;
        }
        if (data.missing_month.length() < 1) {
            requiredDialog("Missing Month");
            return false;
        }
        if (data.missing_day.length() < 1) {
            requiredDialog("Missing Day");
            return false;
        }

        return true;
    }

    private void delimiterError(String field) {
        JOptionPane.showMessageDialog(this,
                field + " cannot match another delimiter." +
                        "\n\nPlease make delimiters unique.",
                "Delimiter Error", JOptionPane.ERROR_MESSAGE);
    }

    private void requiredDialog(String field) {
        JOptionPane.showMessageDialog(this,
                field + " is a required field." +
                        "\n\nPlease enter a value.",
                "Delimiter Error", JOptionPane.ERROR_MESSAGE);
    }

    /** Rejects empty values and values containing digits or letters. */
    private boolean specialCharacter(String field, String str) {
        // An empty value gets the required-field message, not the special-character one.
        if (str.length() < 1) {
            requiredDialog(field);
            return false;
        }

        char[] chars = str.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            // Only ASCII digits and letters are rejected. A space, a tab or "é" passes, while "a|"
            // fails because of its 'a'.
            if ((chars[i] >= '0' && chars[i] <= '9') || ((chars[i] >= 'a') && (chars[i] <= 'z')) || ((chars[i] >= 'A') && (chars[i] <= 'Z'))) {
                JOptionPane.showMessageDialog(this,
                        field + " must be a special character.",
                        "Delimiter Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }

        return true;
    }

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt) {
        // Hiding and then disposing releases the window's native resources. With a modal dialog,
        // this returns control to the code that showed it.
        setVisible(false);
        dispose();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Opens the dialog with a new JFrame parent and null data; show() on a modal dialog blocks
        // until it closes.
        new DelimiterDialog(new JFrame(), null).show();
    }

    /**
     * Returns the panel's values after a successful OK, null after Cancel or closing the window,
     * and the constructor's data if neither has happened. After a failed OK, it returns the
     * rejected values.
     */
    public DelimiterData getData() {
        return data;
    }

}
