/*
 * Provides a modal text-entry dialog on top of SelectDialog. It shows a text area preloaded with a
 * comment, can cap the total text length, and reports the edited text through getSelection. The
 * cap lives in a PlainDocument that addControls installs; addControls then loads the original text
 * again into that new document.
 */
package beans;

import common.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class AddTextDialog
    extends SelectDialog
{
    private LTextArea comment = new LTextArea(10,35);
    /**
     * The text the dialog opened with. getSelection compares against it to decide whether anything
     * changed.
     */
    private String originalComment = "";
    /**
     * The largest total character count allowed in the area; -1 turns the limit off.
     */
    private int maximumColumns;

    public AddTextDialog(Component parent,
                         String title,
                         String comment)
    {
        // Passes -1, meaning no length limit.
        this(parent,title,comment,-1);
    }

    public AddTextDialog(Component parent,
                         String title,
                         String comment,
                         int maximumColumns)
    {
        super(parent,
              true);
        // This text sits in the area's first document, which addControls replaces, so addControls
        // sets the text again at the end.
        this.comment.setText(comment);
        this.maximumColumns = maximumColumns;
        originalComment = comment;
        setTitle(title);
        addControls();
        pack();
    }

    private void addControls()
    {
        try
        {
            JPanel otherGroup = new JPanel();
            otherGroup.setLayout(new BorderLayout());
            otherGroup.add(comment);
            comment.setDocument(
                new PlainDocument()
                {
                    public void insertString(int offs, String str, AttributeSet a)
                        throws BadLocationException
                    {
                        if (str == null)
                        {
                            return;
                        }
                        // The limit is checked against the whole document after the insert, and a
                        // too-long insert is refused entirely. For example, with a limit of 10 and
                        // 8 characters present, pasting 3 characters beeps and inserts nothing.
                        if ((str.length() + getLength() > maximumColumns) &&
                            (maximumColumns > -1))
                        {
                            Toolkit.getDefaultToolkit().beep();
                            Log.print("BEEP> LTextDialog: insertString("
                                       + offs + ",'" + str + "') " + getLength());
                        }
                        else
                        {
                            super.insertString(offs, str, a);
                        }
                        // Runs after every non-null insert, whether it was accepted or refused.
                        okSetEnabled(true);
                    }
                }
            );
            add(otherGroup);
            add(new JLabel(" "));
            // Loads the original text into the new document. This goes through insertString, so it
            // also obeys the limit.
            comment.setText(originalComment);
        }
        catch (Throwable th)
        {
            throw th;
        }
    }

    public Object[] getSelection()
    {
        Object[] result = new Object[1];
        // A cancelled dialog reports nothing, whatever was typed.
        if (cancelButtonWasSelected)
        {
            return null;
        }
        // Unchanged text also yields null. Otherwise a one-element array holds the new text.
        if (!comment.getText().equals(originalComment))
        {
            result[0] = comment.getText();
            return result;
        }
        return null;
    }

    /**
     * Only a single text value is produced, so the list-style accessors return null.
     */
    public Object[][] getSelections()
    {
        return null;
    }

    public ListSelectionModel getSelectionModel()
    {
        return null;
    }
}
