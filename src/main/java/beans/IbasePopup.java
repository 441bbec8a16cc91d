/*
 * Provides a two-part picker panel: a top pane with a choice list and Select, Add and Edit
 * buttons, and a bottom pane with a value list and Ok, Up, Down and Delete buttons. The
 * constructor's repeated flag decides whether the bottom pane is shown at all. The userUpdate flag
 * decides how Add and Edit react to a choice selection. A single selection listener watches both
 * lists and enables buttons according to what is selected, but no button actions are wired here.
 * Instead, the protected getters expose the buttons and lists. The value list holds a
 * DefaultListModel that addValues and setValuesFromString rebuild and that getValueModel,
 * removeValue and removeValues edit in place.
 */
package beans;

import common.Log;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import model.SortedListModel;

public class IbasePopup extends JPanel
{
    /**
     * One shared instance is registered on both lists; it tells them apart by comparing the event
     * source.
     */
    private ListSelectionListener
            listListener;
    
    /**
     * Fixed by the constructor; read only by ListListener to choose between disabling Add and Edit
     * or enabling Edit.
     */
    private boolean 
        userUpdate;
    
    /** Creates new form IbasePopup */
    public IbasePopup(boolean userUpdate, boolean repeated)
    {
        this.listListener = new ListListener();
        this.userUpdate = userUpdate;
        
        initComponents();

        // Hidden after initComponents, so the listener's later setEnabled(true) on Edit changes
        // its state but never makes it visible.
        editButton.setVisible(false);
        // turn off focus for scroll bars
        choiceScroll.getVerticalScrollBar().setFocusable(false);
        valueScroll.getVerticalScrollBar().setFocusable(false);
        // Registered after initComponents, because both lists are created there and would be null
        // before it.
        choiceList.addListSelectionListener(listListener);
        valueList.addListSelectionListener(listListener);
        // Without repeated values only the choice pane stays visible; the value list still exists
        // and can still be filled.
        if (repeated == false) {
            valuePanel.setVisible(false);
        }
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents
        jButton1 = new javax.swing.JButton();
        jSplitPane1 = new javax.swing.JSplitPane();
        choicePanel = new javax.swing.JPanel();
        tableMandatoryLabel = new javax.swing.JLabel();
        choiceScroll = new javax.swing.JScrollPane();
        choiceList = new javax.swing.JList();
        choiceButtonPanel = new javax.swing.JPanel();
        selectButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();
        valuePanel = new javax.swing.JPanel();
        valueScroll = new javax.swing.JScrollPane();
        valueList = new javax.swing.JList();
        valueButtonPanel = new javax.swing.JPanel();
        valueCenterPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        moveUpButton = new javax.swing.JButton();
        downButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();

        jButton1.setText("jButton1");
        jButton1.setFocusable(false);
        setLayout(new java.awt.BorderLayout());

        setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0)));
        setFocusable(false);
        // In a vertical split the "left" component is the top pane, so the choice pane gets the
        // first 200 pixels.
        jSplitPane1.setDividerLocation(200);
        jSplitPane1.setForeground(new java.awt.Color(0, 0, 0));
        jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        jSplitPane1.setFocusable(false);
        choicePanel.setLayout(new java.awt.BorderLayout());

        choicePanel.setFocusable(false);
        tableMandatoryLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        tableMandatoryLabel.setText("List Mandatory");
        tableMandatoryLabel.setPreferredSize(new java.awt.Dimension(41, 16));
        choicePanel.add(tableMandatoryLabel, java.awt.BorderLayout.NORTH);

        choiceScroll.setBorder(null);
        choiceScroll.setFocusable(false);
        choiceScroll.setPreferredSize(new java.awt.Dimension(256, 120));
        choiceList.setFocusable(false);
        choiceScroll.setViewportView(choiceList);

        choicePanel.add(choiceScroll, java.awt.BorderLayout.CENTER);

        choiceButtonPanel.setFocusable(false);
        choiceButtonPanel.setMinimumSize(new java.awt.Dimension(208, 45));
        selectButton.setText("Select");
        selectButton.setToolTipText("Select Highlighted Item");
        selectButton.setFocusable(false);
        selectButton.setPreferredSize(null);
        selectButton.setEnabled(false);
        choiceButtonPanel.add(selectButton);

        addButton.setMnemonic('A');
        addButton.setText("Add");
        addButton.setToolTipText("Add New Item");
        addButton.setFocusable(false);
        addButton.setPreferredSize(null);
        choiceButtonPanel.add(addButton);

        editButton.setText("Edit");
        editButton.setToolTipText("Change Selected Text");
        editButton.setPreferredSize(null);
        editButton.setEnabled(false);
        choiceButtonPanel.add(editButton);

        choicePanel.add(choiceButtonPanel, java.awt.BorderLayout.SOUTH);

        jSplitPane1.setLeftComponent(choicePanel);

        valuePanel.setLayout(new java.awt.BorderLayout());

        valuePanel.setFocusable(false);
        valueScroll.setBorder(null);
        valueScroll.setFocusable(false);
        valueScroll.setPreferredSize(new java.awt.Dimension(256, 120));
        valueList.setFocusable(false);
        valueScroll.setViewportView(valueList);

        valuePanel.add(valueScroll, java.awt.BorderLayout.CENTER);

        valueButtonPanel.setFocusable(false);
        valueCenterPanel.setLayout(new java.awt.GridLayout(1, 0));

        valueCenterPanel.setFocusable(false);
        okButton.setFont(new java.awt.Font("Dialog", 1, 11));
        okButton.setText("Ok");
        valueCenterPanel.add(okButton);

        moveUpButton.setMnemonic('U');
        moveUpButton.setText("Up");
        moveUpButton.setToolTipText("Move Item Up");
        moveUpButton.setFocusable(false);
        moveUpButton.setPreferredSize(new java.awt.Dimension(44, 25));
        moveUpButton.setEnabled(false);
        valueCenterPanel.add(moveUpButton);

        downButton.setMnemonic('D');
        downButton.setText("Down");
        downButton.setToolTipText("Move Item Down");
        downButton.setFocusable(false);
        downButton.setPreferredSize(new java.awt.Dimension(44, 25));
        downButton.setEnabled(false);
        valueCenterPanel.add(downButton);

        deleteButton.setMnemonic('D');
        deleteButton.setText("Delete");
        deleteButton.setToolTipText("Delete This Item");
        deleteButton.setFocusable(false);
        deleteButton.setPreferredSize(null);
        deleteButton.setEnabled(false);
        valueCenterPanel.add(deleteButton);

        valueButtonPanel.add(valueCenterPanel);

        valuePanel.add(valueButtonPanel, java.awt.BorderLayout.SOUTH);

        jSplitPane1.setRightComponent(valuePanel);

        add(jSplitPane1, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents
    
  
    
    /**
     * See if any values in the passed array are already in the
     * list containing all of the selected values.
     *
     * @param    objs	The list of objects to test.
     */
    protected void addValues(Object[] objs)
    {
        // Builds a fresh model by copying the current values first, then appending each new object
        // that equals no entry yet. The check is case-sensitive, and it also drops repeats within
        // objs, since the model grows as it goes. Every element must be a String because of the
        // casts.
        DefaultListModel    model = new DefaultListModel();
        int	Jdx;
        
        // Get a list of values that are already in our table
        for (Jdx = 0; Jdx < valueList.getModel().getSize(); Jdx++)
            model.addElement((String)valueList.getModel().getElementAt(Jdx));
        
        // Now add anything that isn't already in the table.
        for (Jdx = 0; Jdx < objs.length; Jdx++)
            if (model.contains(objs[Jdx]) == false)
                model.addElement((String)objs[Jdx]);
        
        // Replacing the model makes JList drop any current selection in the value list.
        valueList.setModel(model);
    }
    
    
    
    /**
     * This method will be called with the text of a table value when a
     * that value has been removed from the table.  <p>
     *
     * It removes the corresponding value from the valueList.
     *
     * @param    value	The value that was removed from the table.
     */
    protected void removeValue(String value)
    {
        int	idx;
        
        // Removes only the first entry equal to value; an absent value leaves the list unchanged.
        if (getValueModel() != null)
        {
                idx = getValueModel().indexOf(value);
                if (idx > -1) {
                    getValueModel().removeElementAt(idx);
                }
        }
    }
    
    
    /**
     * Indices are removed from last to first, so with ascending input each removal leaves the
     * lower, still-pending indices unshifted. For [1, 3], index 3 goes first and then index 1;
     * going forward would shift old index 3 to 2 after the first removal.
     */
    protected void removeValues(int[] list)
    {
        DefaultListModel	model = getValueModel();
        
        for (int Idx = list.length-1; Idx > -1; Idx--)
            model.remove(list[Idx]);
        valueList.setModel(model);
    }
    
    public void setModel(SortedListModel model) {
        
        this.choiceList.setModel(model);
    }
    
    public SortedListModel getModel() {
        // The cast only succeeds after setModel has installed a SortedListModel on the choice
        // list.
        return (SortedListModel)this.choiceList.getModel();
    }
    
    public DefaultListModel getValueModel()
    {
        // The cast requires the value list to hold a DefaultListModel, as installed by addValues
        // or setValuesFromString.
        if (valueList.getModel() == null)
            return null;
        else
            return (DefaultListModel)valueList.getModel();
    }
    
    public ListSelectionModel getChoiceSelectionModel(){
        return choiceList.getSelectionModel();
    }
    
    
    /**
     * Splits on semicolons, trims each piece, skips blank pieces and keeps the first spelling of
     * values that match ignoring case. For example, "b; A ;;a" yields the list b, A.
     */
    public void setValuesFromString(String list)
    {
        DefaultListModel    newList = new DefaultListModel();
        int			row;
        
        String[] items = list.split(";");
        
        
        row = -1;
        for (int i = 0; i < items.length; i++) {
            if (items[i].trim().length() > 0) {
                for (row = 0; row < newList.getSize(); row++) {
                    if (((String)newList.getElementAt(row)).
                            compareToIgnoreCase(items[i].trim()) == 0) {
                                break;
                    }
                }
                // row reaches the list size only when the inner loop ran to the end without a
                // case-insensitive match.
                if (row >= newList.getSize())
                    newList.addElement(items[i].trim());
            }
        }
        
        valueList.setModel(newList);
    }
    
    
    /**
     * Selects the choice that best matches a typed prefix and returns it, or clears the selection
     * and returns null. With choices Apple, Banana, Cherry, "ba" stops the scan at Banana, which
     * starts with BA, so row 1 is selected and Banana is returned. "bz" stops at Cherry, which
     * does not match, so the selection is cleared, row 2 is scrolled into view and null is
     * returned.
     */
    public String setChoiceSelection(String what)
    {
        ListModel   choices = choiceList.getModel();
        int 	selectedRow = -1;
        
        int listCount = choices.getSize();
        
        if (what != null && what.length() != 0 && listCount != 0)
        {
            selectedRow = 0;
            // First search for and select the best matching entry
            // in the list.
            int bottom = 0;
            int top    = 0;
            // The linear scan finds the first entry not less than what ignoring case, which is
            // only the best match when the model is sorted the same way.
            while (selectedRow < listCount &&
                   ((String)choices.getElementAt(selectedRow)).compareToIgnoreCase(what) < 0)
            {
                selectedRow++;
            }
            // Every entry sorts before what, so the last row is scrolled into view; top and bottom
            // stay 0, which forces the no-match branch.
            if (selectedRow >= listCount)
            {
                selectedRow = listCount-1;
            }
            else
            {
                bottom = selectedRow;
                top = selectedRow;
                // Once we have the selected row, check whether it
                // starts with the same contents.
                if (top < listCount &&
                       ((String)choices.getElementAt(top)).toUpperCase().startsWith(what.toUpperCase()))
                {
                    top++;
                }
            }
            
            if (top > bottom)
            {
                choiceList.setSelectionInterval(bottom, top-1);
                choiceList.ensureIndexIsVisible(top-1);
                choiceList.ensureIndexIsVisible(bottom);
                return ((String)choices.getElementAt(bottom));
            }
            else
            {
                choiceList.clearSelection();
                choiceList.ensureIndexIsVisible(selectedRow);
                return null;
            }
        }
        
        // Reached for a null or empty argument or an empty choice list; the list is scrolled back
        // to its first row.
        choiceList.ensureIndexIsVisible(0);
        return null;
    }
    
    /**
     * The end index is scrolled into view first and the start index last, so the start stays
     * visible when the whole range cannot fit.
     */
    public void setSelectionInterval(int from, int to) {
        
        choiceList.setSelectionInterval(from, to);
        if (from != to){
            choiceList.ensureIndexIsVisible(to);
        }
        choiceList.ensureIndexIsVisible(from);
    }
    
    
    /**
     * Keeps the button states in step with selection: a choice selection turns Select on, and an
     * empty choice selection turns Select and Edit off. A value selection turns Delete on, and an
     * empty one turns it off.
     */
    private class ListListener implements ListSelectionListener
    {
        public void valueChanged (ListSelectionEvent e)
        {
            try
            {
                if (e.getSource() == choiceList)
                {
                    if (choiceList.getSelectedIndex() > -1)
                    {
                        selectButton.setEnabled(true);
                        // Add is only ever disabled here; nothing in this class turns it back on.
                        if (!userUpdate) {
                            addButton.setEnabled(false);
                            editButton.setEnabled(false);
                        } else {
                            editButton.setEnabled(true);
                        }
                    }
                    else
                    {
                        selectButton.setEnabled(false);
                        editButton.setEnabled(false);
                    }
                }
                
                else if (e.getSource() == valueList)
                {
                    if (valueList.getSelectedIndex() > -1)
                    {
                        deleteButton.setEnabled(true);
                    }
                    else
                    {
                        deleteButton.setEnabled(false);
                    }
                }
            }
            catch (Throwable th)
            {
                // Any failure while updating button states is passed to Log.quit rather than
                // propagated into Swing's event dispatch.
                Log.quit (th);
            }
        }
    }
    
    /**
     * The buttons get no action listeners in this class; these getters let subclasses and package
     * code attach them.
     */
    protected JButton getSelectButton(){
        return selectButton;
    }
    
    protected JButton getOkButton(){
        return okButton;
    }
    
    protected JButton getAddButton(){
        return addButton;
    }
    
    protected JButton getEditButton(){
        return editButton;
    }
    
    protected JButton getDeleteButton(){
        return deleteButton;
    }
    
    protected JList getChoiceList()
    {
        return choiceList;
    }
    
    protected JList getValueList()
    {
        return valueList;
    }
    
    /**
     * Only the value list's selection is cleared; the choice list keeps its selection.
     */
    protected void clearSelection()
    {
        valueList.getSelectionModel().clearSelection();
    }
    
// Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton addButton;
    private javax.swing.JPanel choiceButtonPanel;
    private javax.swing.JList choiceList;
    private javax.swing.JPanel choicePanel;
    private javax.swing.JScrollPane choiceScroll;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton downButton;
    private javax.swing.JButton editButton;
    private javax.swing.JButton jButton1;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JButton moveUpButton;
    private javax.swing.JButton okButton;
    private javax.swing.JButton selectButton;
    /**
     * Protected, unlike the other components, so code outside this class can change or hide the
     * "List Mandatory" caption.
     */
    protected javax.swing.JLabel tableMandatoryLabel;
    private javax.swing.JPanel valueButtonPanel;
    private javax.swing.JPanel valueCenterPanel;
    private javax.swing.JList valueList;
    private javax.swing.JPanel valuePanel;
    private javax.swing.JScrollPane valueScroll;
    // End of variables declaration//GEN-END:variables
    
}
