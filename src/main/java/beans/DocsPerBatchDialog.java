package beans;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A modal dialog that asks for a document count per batch. Callers read getValue after show
 * returns.
 */
public class DocsPerBatchDialog extends javax.swing.JDialog
{
    
    boolean
	cancelButtonWasSelected = false;
    
    /** Creates new form DocsPerBatchDialog
     *
     *@param parent		The component whose frame owns this dialog.
     */
    public DocsPerBatchDialog(Component parent)
    {
        // The owner is the frame that holds parent, and the dialog is modal.
        super(JOptionPane.getFrameForComponent(parent), true);
        
        initComponents();
        
	okButton.setEnabled(false);

        // This is the default button for when the user hits "enter".
        getRootPane().setDefaultButton(okButton);
	
	// OK stays disabled while the field's value is 0. Since a disabled default button ignores
	// Enter, a zero count cannot be confirmed.
	docsPerBatch.addPropertyChangeListener("text", new PropertyChangeListener()
	    {
		public void propertyChange(PropertyChangeEvent evt)
		{
		    // Only enable the "OK" button if there actually is
		    // a number in the field.
		    if ( docsPerBatch.getValue() == 0 )
			okButton.setEnabled(false);
		    else
		    {
			okButton.setEnabled(true);
			okButton.setSelected(true);
		    }
		}
	    });
	
    }
        
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        docsPerBatch = new LIntegerField();
        jPanel1 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        
        getContentPane().setLayout(new java.awt.GridBagLayout());
        
        setTitle("Create Coding Batches");
        setModal(true);
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                closeDialog(evt);
            }
        }
        );
        
        jLabel1.setText("Documents Per Coding Batch: ");
        jLabel1.setFocusable(false);
        jPanel2.add(jLabel1);
        
        docsPerBatch.setColumns(3);
        jPanel2.add(docsPerBatch);
        
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        getContentPane().add(jPanel2, gridBagConstraints);
	
        
        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                okButtonActionPerformed(evt);
            }
        }
        );
        
        jPanel1.add(okButton);
        
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        }
        );
        
        jPanel1.add(cancelButton);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        getContentPane().add(jPanel1, gridBagConstraints);
        
        pack();
    }//GEN-END:initComponents
	
    private void cancelButtonActionPerformed(ActionEvent evt)
    {
	// Cancel and closing the window set this flag, so getValue then gives -1.
	cancelButtonWasSelected = true;
	setVisible(false);
    }
    
    /**
     * This method is called when the user selects the OK button.
     *
     * @param	evt	The Java event that occured.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_okButtonActionPerformed
	// The dialog is hidden but not disposed, so the caller can still call getValue once the modal
	// show returns.
	setVisible(false);
    }//GEN-LAST:event_okButtonActionPerformed
    
    /**
     * Called when the dialog window is closing.
     *
     * @param	evt	The Java event that occured.
     */
    private void closeDialog(java.awt.event.WindowEvent evt)
    {//GEN-FIRST:event_closeDialog
	cancelButtonWasSelected = true;
	setVisible(false);
	// The dialog is hidden before it is disposed, so a caller blocked in show resumes.
	dispose();
    }//GEN-LAST:event_closeDialog
    
    /**
     * This method returns the number of documents to group in each
     * batch, or -1 if the dialog was cancelled.
     *
     * @return		The number of documents to group in each batch.
     */
    public int	getValue()
    {
	// The text is parsed directly and must form a plain int. For example, "25" gives 25.
	if ( cancelButtonWasSelected == true )
	    return(-1);
	else
	    return(Integer.parseInt(docsPerBatch.getText()));
    
    }
    
    /**
     * Opens the dialog on its own, for trying it out by hand.
     */
    public static void main(String args[])
    {
        new DocsPerBatchDialog(new JFrame()).show();
    }
    

    private JButton
	cancelButton;

    private LIntegerField
	docsPerBatch;

    private JLabel
	jLabel1;

    private JPanel
	jPanel1,
	jPanel2;

    private JButton
	okButton;

}
