/*
 * Holds a single modal mail dialog that getInstance creates on first request, owned by the frame
 * containing the main window and showing the shared MailPanel instance. Closing the window hides
 * and disposes it, while the static reference keeps returning that same dialog.
 */
package ui;

import client.Global;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class MailDialog extends JDialog {
    public static MailDialog mail = null;
    public static MailPanel mailPanel = null;

    /** Creates new form MailDialog */
    
    public MailDialog() {
        // The owner is the frame around Global.mainWindow, so the modal dialog blocks that window
        // while shown.
        super(JOptionPane.getFrameForComponent(Global.mainWindow));
        setModal(true);
        
        initComponents();
        
        this.getContentPane().add(MailPanel.getInstance());
        
        pack();
    }
    
    public static MailDialog getInstance() {
        if (mail == null) {
            mail = new MailDialog();
        }
        return mail;
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        this.setTitle("DIA Mail");
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        pack();
    }
    
    /** Closes the dialog */
    private void closeDialog(WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }

    public static void main(String args[]) {
        // Builds a dialog directly, bypassing the shared instance.
        new MailDialog().show();
    }

}
