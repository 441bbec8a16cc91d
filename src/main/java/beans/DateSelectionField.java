package beans;

import client.Global;

import java.awt.Color;
import java.awt.Window;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 *  This bean combines a textfield with a button that pops up a date
 *  selection dialog.
 */
public class DateSelectionField extends javax.swing.JPanel
{
    
    private static UIDefaults
       defaults = null;
       
    /**
     * Shared by every instance. Its time zone is set only on the first arrow press, so any date
     * formatted before that uses the JVM default zone.
     */
    private static final DateFormat
	DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
       
    private DateChooser chooser = null;
    
    private static TimeZone serverZone = null;
    
    
    /*  This stores the currently selected date.  */
    Date
       dateValue = null;
    
    /**
     *  Create a new instance of the DateSelectionField.
     */
    public DateSelectionField()
    {
        initComponents();
    }
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        textField = new javax.swing.JTextField();
        theArrow = new ArrowButton();
        
        setLayout(new java.awt.BorderLayout());
        
        setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
        setFocusable(false);
        textField.setEditable(false);
        add(textField, java.awt.BorderLayout.CENTER);
        
        
        theArrow.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                theArrowActionPerformed(evt);
            }
        }
        );
        
        add(theArrow, java.awt.BorderLayout.EAST);
        
    }//GEN-END:initComponents
    
    /**
     * This method is called when the user selects the ArrowButton.
     *
     * @param	evt	The Java event that occured.
     */
    private void theArrowActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_theArrowActionPerformed
	// The server zone is fetched once, on the first press in any instance, and then reused by all
	// instances and by DATE_FORMAT.
	if ( serverZone == null )
	{
	    serverZone = TimeZone.getTimeZone(Global.theServerConnection.getTimeZoneID());
	    DATE_FORMAT.setTimeZone(serverZone);
	}
	
        Window
	    ancestor = SwingUtilities.getWindowAncestor(this);
        
	// The chooser is owned by the window that holds this field, so it opens over that window.
	if ( ancestor instanceof JDialog )
	    chooser = new DateChooser((JDialog)ancestor, "Select Date", serverZone);
	else
	    chooser = new DateChooser((JFrame)ancestor, "Select Date", serverZone);
	
	chooser.setLocationRelativeTo(this);
	// The chooser always starts at today, not at the current value. A null result means no choice
	// was made, and the current date is kept.
	Date selectedDate = chooser.select(new Date());
	if (selectedDate != null)
	    setDate(selectedDate);
    }//GEN-LAST:event_theArrowActionPerformed
    
    /**
     * Returns the component's text field.
     *
     * @return	The text field component in the bean.
     */
    public JTextField getTextField()
    {
        return textField;
    }
    
    
    /*===============================================
     *  Property: date                               *
     *===============================================*/
    
    /**
     * Returns the value for the "date" property.
     *
     * @return	the value of the date property.
     */
    public Date getDate()
    {
        return dateValue;
    }
    
    
    /**
     * Sets the value for the "date" property.
     *
     * @param	theDate		The new date property.
     */
    public void setDate (Date theDate)
    {
	Date oldValue = dateValue;
        dateValue	= theDate;
	
	// A null date shows an empty field. Any other date is shown as year-month-day in the server
	// zone once that zone is known.
	if (dateValue == null)
	    textField.setText("");
	else
	    textField.setText(DATE_FORMAT.format(theDate));

	// The text is updated before listeners hear of the change. Equal non-null old and new dates
	// fire no event.
	firePropertyChange ("date", oldValue, dateValue);
    }
    
    /**
     *  This returns the time zone of the server.
     *
     * @return	The timezone of the server.
     */
    public TimeZone getTimeZone()
    {
        // Null until the arrow has been pressed once in some instance.
        return serverZone;
    }
    
    
    /**
     *  This method overrides the setEnabled() method of our
     *  container; it only changes the text field's background
     *  and the arrow button's enabled state.
     */
    public void setEnabled(boolean flag)
    {
        if (defaults == null )
            defaults = UIManager.getDefaults();
        
        // The panel's own enabled state is never changed. Because the text field is never
        // editable, the arrow alone decides whether the date can change.
        if ( flag == true )
	{
            textField.setBackground(defaults.getColor("TextField.background"));
            theArrow.setEnabled(true);
        }
        else
        {
            textField.setBackground(defaults.getColor("TextField.inactiveBackground"));
            theArrow.setEnabled(false);
        }
    }
    
    
    /**
     *  This allows the calling program to set the column for the
     *  text field interface field.
     */
    public void setColumns(int cols)
    {
        textField.setColumns(cols);
    }
    
    /**
     *  This allows the user to set the background color of the
     *  text field.
     */
    public void setBackground(Color c)
    {
        // JPanel's constructor can call this before textField exists, which is why the null check
        // is needed.
        if ( textField != null )
            textField.setBackground(c);
    }

    /**
     *  This allows the user to set the foreground color of the
     *  text field.
     */
    public void setForeground(Color c)
    {
        if ( textField != null )
            textField.setForeground(c);
    }

    
    // Variables declaration//GEN-BEGIN:variables
    private ArrowButton theArrow;
    private JTextField textField;
    // End of variables declaration//GEN-END:variables
    
}
