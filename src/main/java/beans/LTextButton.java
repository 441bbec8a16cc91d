package beans;

import common.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import ui.SplitPaneViewer;

/**
* A JPanel that contains a JTextField and a '...' button. When the button is clicked
* a dialog pops up so the user can enter text in a bigger field.
*/
public class LTextButton extends JPanel implements LField {

	/* Cached width of one column in pixels */
	public int	lColumnWidth = 0;

	/* The text passed to the text dialog */
	private String text = "Text Field";

	/* Maximum number of characters allowed, 0 or less means no limit */
	private int maximumColumns = 0;

	/* Focus listener for the text field */
	FocusText focusText = new FocusText();

	/* The text dialog, null if none has been opened */
	TextDialog select = null;

	private JButton button;
	private JTextField textfield;

	/** Creates new form LTextButton */
	public LTextButton(String text, int columns) {
		// Stored only to be handed to the text dialog each time it opens.
		this.text = text;
		initComponents();
		// Replaced before any text is set, so every insert, typed or pasted, passes through
		// checkText and the length limit.
		textfield.setDocument(new CheckedDocument());
		setColumns(columns);
		// The default limit equals the visible width, so the 22-column default also allows at most
		// 22 characters.
		maximumColumns = columns;
		textfield.addFocusListener(focusText);
		// Clicking the button leaves keyboard focus in the text field.
		button.setFocusable(false);
	}
	public LTextButton(String text) {
		this(text, 22);
	}
	public LTextButton(int columns) {
		this("Text Field", columns);
	}
	public LTextButton() {
		this("Text Field", 22);
	}


	private void initComponents()//GEN-BEGIN:initComponents
	{
		textfield = new JTextField();
		button = new JButton();

		setLayout(new BorderLayout());

		textfield.setPreferredSize(null);

		add(textfield, BorderLayout.CENTER);

		button.setText("...");
		button.setToolTipText("Click for Text Dialog");
		button.setPreferredSize(new Dimension(20,20));
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				buttonActionPerformed(evt);
			}
		});

		add(button, BorderLayout.EAST);

	}//GEN-END:initComponents

	private void buttonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonActionPerformed
		// Only one dialog at a time; a new one is built only after the previous one is hidden or
		// closed.
		if (select == null || !select.isVisible()) {
			textfield.requestFocus();
			select = new TextDialog(this, text, textfield.getText(), maximumColumns, textfield);
			select.setModal(false);
			select.setVisible(true);
		}

	}//GEN-LAST:event_buttonActionPerformed

	protected Document createDefaultModel() {
		return new CheckedDocument();
	}


	/**
	 * Only the field becomes read-only and the button disabled; the panel itself stays enabled. A
	 * black foreground keeps read-only text readable.
	 */
	public void setEnabled(boolean flag) {
		textfield.setEditable(flag);
		button.setEnabled(flag);
		textfield.setForeground(Color.black);
		if (flag) {
			textfield.setBackground(Color.white);
		} else {
			textfield.setBackground( null );
		}
	}

	public void setBackground(Color c) {
		// JPanel's constructor installs look-and-feel colours before the text field exists, so
		// these calls can arrive while it is still null.
		if (textfield != null) {
			textfield.setBackground(c);
		}
	}
	public void setForeground(Color c) {
		if (textfield != null) {
			textfield.setForeground(c);
		}
	}




	/** Get the width in pixels of one column, measured as the
	*  width of the character 'W'. */
	protected int getColumnWidth() {
		// Zero means not yet measured. Later font changes are not picked up.
		if (lColumnWidth == 0) {
			FontMetrics metrics = this.getFontMetrics(getFont());
			lColumnWidth = metrics.charWidth('W');
		}

		return lColumnWidth;
	}
	public Dimension getPreferredSize() {
		Dimension size = textfield.getPreferredSize();
		int columns = textfield.getColumns();
		if (columns != 0) {
			// Height comes from the text field. For example, 22 columns with a 'W' 11 px wide
			// gives 6 + 242 = 248 px.
			size.width = 6 + (columns * getColumnWidth());
		}
		return size;
	}

	public void clearField() {
		textfield.setText("");
	}

	public String getText() {
		return (textfield.getText());
	}

	public Document getDocument() {
		return (textfield.getDocument());
	}

	public JTextField getTextField() {
		return (textfield);
	}

	/** Manually set the number of columns in this field.
	*/
	public void setColumns(int columns) {
		textfield.setColumns(columns);
	}
	/** Set the maximum number of columns for this field. */
	public void setMaximumColumns(int columns) {
		maximumColumns = columns;
	}



	public void stripLeadingSpace() {
		String text = getText();
		// Strips spaces only, not tabs. setText always marks the field changed, even when nothing
		// was stripped.
		while (text.startsWith(" ")) {
			text = text.substring(1);
		}
		this.setText(text);
	}





	/** If the text field gets focus we select all of the contents, and
	*  we also check to see if we need to scroll the viewport so all
	*  of the field is visible.
	*/
	public class FocusText implements FocusListener {
		public void focusGained(FocusEvent e) {
			textFieldFocusGained();
		}
		public void focusLost(FocusEvent e) {
			try {
				// Moves the caret to the start so the beginning of long text shows once focus
				// leaves.
				textfield.setCaretPosition(0);
			} catch (Throwable t) {
				Log.quit(t);
			}
		}
	}
	private void textFieldFocusGained() {
		try {
			Component comp = this;
			Component parent = comp.getParent();
			while (parent != null && !(parent instanceof JViewport)) {
				parent = parent.getParent();
			}
			// Outside a viewport there is nothing to scroll; the contents are still selected.
			if (parent == null) {
				textfield.selectAll();
				return;
			}
			Rectangle rectViewport = ((JViewport) parent).getViewRect();
			// Scrolls when the field's top or the point 21 px below it is out of view. A field at
			// y=300 puts the view at y=292.
			if (!rectViewport.contains( new Point(0, comp.getY()) ) ||
				!rectViewport.contains( new Point(0, comp.getY() + 21) )) {
				Point p = new Point(0, comp.getLocation().y - 8);
				((JViewport) parent).setViewPosition( p );
				((JViewport) parent).repaint();
			}
			textfield.selectAll();

		} catch (Throwable t) {
			Log.quit(t);
		}
	}
	public void requestFocus() {
		textfield.requestFocus();
	}





	protected class CheckedDocument extends PlainDocument {
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			// Runs for every insert, including ones that are then rejected.
			SplitPaneViewer.clearViewerStatus(LTextButton.this);
			if (str == null) {
				return;
			}
			String checkedString = checkText(str, offs);
			// The whole insert is refused, not truncated: with 20 chars present, max 22, inserting
			// 3 gives 23 and beeps. A null from checkText is also refused.
			if ( (checkedString != null) && ( (getLength() + checkedString.length() <= maximumColumns) || (maximumColumns <= 0))) {
				// if the checked string is not null,
				// and either we don't have a maximumColumns
				// OR out length is ok...
				super.insertString(offs, checkedString, a);
				setChanged(true);
			} else {
				// if not, beep...
				Toolkit.getDefaultToolkit().beep();
				Log.print("BEEP> LTextField: insertString("+offs+",'"+str+"') "+getLength());
			}
		}

		public void remove(int offs, int len) throws BadLocationException {
			super.remove(offs,len);
			SplitPaneViewer.clearViewerStatus(LTextButton.this);
			setChanged(true);
		}
	}

	public void setText(String text) {
		// The document replaces its content through remove and insertString, so a value longer
		// than maximumColumns is refused and the field ends up empty.
		textfield.setText(text);
		setChanged(true);
		// The tooltip shows text wider than the visible columns, and is cleared for shorter text.
		if (text != null && text.length() > textfield.getColumns() && textfield.getColumns() > 0) {
			setToolTipText(text);
		} else {
			setToolTipText(null);
		}
		if (textfield.hasFocus()) {
			textfield.selectAll();
		}
	}

	public String getName() {
		return textfield.getName();
	}
	public void setName(String name) {
		textfield.setName(name);
	}

	/* To be overridden by subclasses for validating input. Defaults to
	 * return the input string, which effectively means accept all
	 * input. */
	protected String checkText(String str, int offs) {
		// Return null to reject the insert, or a different string to insert instead. str is never
		// null here.
		return str;
	}



	/**
	* Close the text dialog if there is one; otherwise just return.
	*/
	public void closeDialog() {
		if(select != null) {
			select.closeDialog(null);
			// Cleared so the next button click builds a new dialog.
			select = null;
		}
	}





	/**
	 * Change tracking and the linked checkbox are delegated here.
	 */
	private LFieldImpl theImpl = new LFieldImpl(this);

	public void setChanged(boolean flag) {
		theImpl.setChanged(flag);
	}
	public boolean isChanged() {
		return theImpl.isChanged();
	}
	public void setCheckBox(JCheckBox chkBox) {
		theImpl.setCheckBox(chkBox);
	}
	public JCheckBox getCheckBox() {
		return theImpl.getCheckBox();
	}

}
