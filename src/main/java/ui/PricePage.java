package ui;

import beans.AddEditUnitprice;

import common.Log;
import common.UnitpriceData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import model.ManagedComboModel;
import model.ManagedTableModel;
import model.ManagedTableSorter;
import model.QueryComboModel;
import model.SQLManagedTableModel;

public final class PricePage extends AbstractPage
{

    // Volumes of a project
    private final String GET_ALL_VOLUMES = "Import Export.get all volumes";

    private DelimiterPanel delimiters = null;
    private QueryComboModel volumeModel = null;
    private ManagedTableSorter pModel  = null;
    private ManagedComboModel projectModel = null;
    private ManagedComboModel projectModelFilter = null;
    private int projectId = 0;
    private int volumeId = 0;
    private int unitpriceId = 0;
    private String projectName = "";
    private String[] tableHeadings;

    // UI Components
    private JButton editButton;
    private JMenuItem exitMenuItem;
    private JScrollPane fieldsScrollPane;
    private JMenu fileMenu;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel10;
    private JPanel jPanel13;
    private JPanel jPanel2;
    private JPanel jPanel6;
    private JMenuBar menuBar;
    private JComboBox projectCombo;
    private JLabel titleLabel;
    private JTable unitpriceTable;
    private ButtonGroup xrefFormatGroup;

    /**
     * The rows are striped and numbers are right aligned. Price cells of volume rows are bold
     * green when they differ from the project-level row of the same level.
     */
    TableCellRenderer formatCell =
        new DefaultTableCellRenderer() {
            public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
                    // The superclass call sets the font from the table on every call, so the bold
                    // font set below does not carry over to later cells.
                    Component renderer = super.getTableCellRendererComponent(
                        table, value, isSelected, hasFocus, row, column);
                    // Right justify all of the values in cells besides the
                    // first column. Left justify values in the first column
                    if(column > 0)
                        setHorizontalAlignment(SwingConstants.RIGHT);
                    else
                        setHorizontalAlignment(SwingConstants.LEFT);
                    // If the current row is selected don't change colors 
                    if (isSelected) {
                        // Don't change the colors of selected rows
                        return (this);
                    } else {
                        // If the row number is odd set the background
                        // color of the current cell to grey, otherwise
                        // set it to white
                        if(row%2==1) {
                            renderer.setBackground(new Color(234,234,234));
                            renderer.setForeground(Color.black);
                        } else {
                            renderer.setBackground(Color.white);
                            renderer.setForeground(Color.black);
                        }

                        // Color cells in inherited unit price fields
                        // Find the project-level row of the same level
                        // and compare its value in this column. If they
                        // differ, set the font to bold and color it green.
                        ManagedTableModel tempModel =
                            (ManagedTableModel)unitpriceTable.getModel();
                        // j starts past the last row so the light grey background below applies
                        // only when the search breaks at a row with a non-zero volume_id before
                        // finding a matching project-level row. A match resets j past the end, and
                        // running off the end leaves j equal to the row count, so neither of those
                        // turns the cell grey.
                        int j = tempModel.getRowCount()+1;
                        // Find the current cell's level
                        int myLevel = Integer.parseInt((String)
                            tempModel.getValueAt(row,1));
                        // If this is not the Volume or Level column and the
                        // row has a non-zero volume_id
                        if( (column > 1) &&
                            !((String)tempModel.getValueAt(row,10)).equals("0") ) {
                            // The search is basic. Look for the first row
                            // with the same level and a volume_id of zero
                            // and compare values. Stop at the first row
                            // that has a non-zero volume_id.
                            for(j=0; j<tempModel.getRowCount(); j++) {
                                // If the level is the same and the
                                // volume_id is zero, compare the values
                                if( (myLevel == Integer.parseInt((String)
                                    tempModel.getValueAt(j,1))) &&
                                    ( ((String)tempModel.getValueAt(j,10)).
                                    equals("0") ) ) {
                                    // Cell values here, including column 10 (volume_id) and column
                                    // 1 (level), must be strings, and level and volume_id must
                                    // parse as integers.
                                    if(!((String)value).equals(
                                        (String)tempModel.getValueAt(
                                        j,column))){
                                        renderer.setForeground(
                                        Color.green.darker());
                                        Font font = renderer.getFont();
                                        renderer.setFont(new Font(
                                            font.getFontName(),
                                            Font.BOLD,
                                            font.getSize()));
                                    }
                                    // Break out of the loop because
                                    // we have found the project-level
                                    // unit price row of this level.
                                    j = tempModel.getRowCount()+1;
                                    // Setting j past the end keeps this cell from being turned
                                    // light grey.
                                    break;
                                } 
                                // Break out of the loop at the first row
                                // that has a non-zero volume_id
                                if(0 < Integer.parseInt((String)
                                    tempModel.getValueAt(j,10))){
                                    // The search relies on the sort by column 11 then level
                                    // placing every volume_id-zero row before the volume rows. The
                                    // first non-zero row therefore ends the project-level block.
                                    break;
                                }
                            } //--------INNER LOOP END--------
                        }  // Color cells in inherited fields end
                        // Change the background color of these rows
                        // to provide contrast to the default cell
                        // renderer
                        if(j < tempModel.getRowCount()) {
                            // This replaces the stripe colour for volume rows whose level has no
                            // project-level row.
                            renderer.setBackground(Color.lightGray);
                        }
                        return(this);
                    }
                }
            };


    private class UnitpriceTableClass extends JTable
    {
        public String getToolTipText(MouseEvent event)
        {
            return priceGetToolTipText(event);
        }
        public Point getToolTipLocation(MouseEvent event)
        {
            return priceGetToolTipLocation(event);
        }
    };

    /**
     * Instantiates the unit price page.
     * @param af the admin frame.
     */
    public PricePage(AdminFrame af) {
        super(af);
        initComponents();
        // Headings are taken from the initial ten-column model, before any project model is set.
        tableHeadings = new String[unitpriceTable.getColumnModel().getColumnCount()];
        TableModel tempModel = unitpriceTable.getModel();
        for (int i=0;i<tableHeadings.length;i++) {
            tableHeadings[i] = tempModel.getColumnName(i);
        }
    }
    
    // Builds the menu, the project combo box, the unit price table
    // and the edit button.
    private void initComponents() {
        menuBar  = new JMenuBar();
        fileMenu = new JMenu();
        exitMenuItem = new JMenuItem();
        xrefFormatGroup = new ButtonGroup();
        titleLabel = new JLabel();
        jPanel6 = new JPanel();
        jPanel10 = new JPanel();
        jLabel1 = new JLabel();
        jPanel13 = new JPanel();
        projectCombo = new JComboBox();
        jPanel2 = new JPanel();
        fieldsScrollPane = new JScrollPane();
        unitpriceTable = new UnitpriceTableClass();
        jPanel1 = new JPanel();
        editButton = new JButton();

        fileMenu.setMnemonic('F');
        fileMenu.setText("File");
        exitMenuItem.setMnemonic('E');
        exitMenuItem.setText("Exit");
        exitMenuItem.setToolTipText("Exit program.");
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitForm();
            }
        });
        fileMenu.add(exitMenuItem);
        menuBar.add(fileMenu);

        setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Dialog", 1, 24));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("Unit Price");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(20, 0, 20, 0);
        add(titleLabel, gridBagConstraints);

        jPanel6.setLayout(new BorderLayout());

        jPanel10.setLayout(new GridBagLayout());

        jLabel1.setFont(new Font("Dialog", 1, 14));
        jLabel1.setText("Select Project: ");
        jPanel10.add(jLabel1, new GridBagConstraints());

        projectCombo.setPreferredSize(new Dimension(175, 25));
        projectCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                projectComboActionPerformed(evt);
            }
        });

        jPanel13.add(projectCombo);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel10.add(jPanel13, gridBagConstraints);

        jPanel6.add(jPanel10, BorderLayout.NORTH);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        add(jPanel6, gridBagConstraints);

        fieldsScrollPane.setPreferredSize(new Dimension(653, 403));
        unitpriceTable.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        unitpriceTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Volume", "Lvl", "U. Page", "U. Doc", "UQC Page", "UQC Doc", "C. Page", "C. Doc", "CQC Page", "CQC Doc"
            }
        ) {
            // Every cell is read-only. Prices change only through the edit dialog.
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false, false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        unitpriceTable.setFocusable(false);
        unitpriceTable.setIntercellSpacing(new Dimension(2, 1));
        unitpriceTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                unitpriceTableMouseClicked(evt);
            }
        });

        fieldsScrollPane.setViewportView(unitpriceTable);

        jPanel2.add(fieldsScrollPane);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.insets = new Insets(25, 25, 25, 25);
        add(jPanel2, gridBagConstraints);

        editButton.setFont(new Font("Dialog", 0, 12));
        editButton.setText("Edit");
        editButton.setToolTipText("");
        editButton.setFocusable(false);
        // The button stays disabled until a row is clicked.
        editButton.setEnabled(false);
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });

        jPanel1.add(editButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        add(jPanel1, gridBagConstraints);

    }

    private void unitpriceTableMouseClicked(MouseEvent evt)                                            {                                           
        try{
        // The first click of a double-click arrives with count 1 and enables the button when it
        // selected a row. The count-2 event then finds the button enabled.
        if(evt.getClickCount() > 1)
            editButton.doClick();
        editButton.setEnabled(unitpriceTable.getSelectedRow() > -1);
        } catch (Throwable th){
            Log.quit(th);
        }
    }                                           

    private void editButtonActionPerformed(ActionEvent evt)                                           {                                          
        try
        {
        // Assuming that one needs to choose a project before they 
        // can edit anything and so the button would be disabled
        // until the first time as project has been chosen in the
        // combo box we can assume that there is going to be a
        // valid project id
        assert projectId > 0;
        // Collect the selected row's unit prices and open a modal
        // dialog to edit them.
        UnitpriceData up = new UnitpriceData();
        // This is the row the click selected, and a view row here is also a row of the sorter
        // model. Column 10 holds volume_id, which the table does not show.
        int i = unitpriceTable.getSelectedRow();

        ManagedTableSorter model =
            (ManagedTableSorter)unitpriceTable.getModel();

        // Get the volume_id if possible
        int level = 0;
        String volume = (String)model.getValueAt(i,10);
        // A null or empty cell leaves the UnitpriceData default in place.
        if ((volume != null) && (!volume.equals(""))){
            up.volume_id = Integer.parseInt(volume);
        }
        // Get the price level if possible
        String levelString = (String)model.getValueAt(i,1);
        if ((levelString != null) && (!levelString.equals(""))){
            up.field_level  = Integer.parseInt(levelString);
        }
        up.unitprice_id = model.getRowId(i);
        up.project_id = projectId;
        up.unitize_page_price = (String)model.getValueAt(i,2);
        up.unitize_doc_price = (String)model.getValueAt(i,3);
        up.uqc_page_price = (String)model.getValueAt(i,4);
        up.uqc_doc_price = (String)model.getValueAt(i,5);
        up.coding_page_price = (String)model.getValueAt(i,6);
        up.coding_doc_price = (String)model.getValueAt(i,7);
        up.codingqc_page_price = (String)model.getValueAt(i,8);
        up.codingqc_doc_price = (String)model.getValueAt(i,9);
        AddEditUnitprice priceDialog =
            new AddEditUnitprice(
                this,projectName,(String)model.getValueAt(i,0),up);
        priceDialog.setModal(true);
        // This is a modal dialog, so the refresh below runs only after the dialog closes.
        priceDialog.show();
        ((ManagedTableSorter)unitpriceTable.getModel()).fireTableDataChanged();
        // The refresh clears the selection, so editing waits for the next click in the table.
        editButton.setEnabled(false);
        } catch (Throwable th){
            Log.quit(th);
        }
    }                                          

    private void projectComboActionPerformed(ActionEvent evt)                                              {                                                       
        try{
        int projectIndex = projectCombo.getSelectedIndex();
        // getSelectedIndex is -1 when nothing is selected, which maps to project id 0 and clears
        // the page.
        projectId = (projectIndex >= 0)
            ? ((ManagedComboModel)projectCombo.getModel()).getIdAt(projectIndex)
            : 0;
        ManagedTableModel model = null;
        if (projectId > 0) {
            projectName = (String)projectCombo.getSelectedItem();
            // The current table model is passed in, so the new model keeps the ten visible columns
            // plus the hidden columns 10 and 11.
            SQLManagedTableModel unsortedModel = SQLManagedTableModel.
                makeInstance("PricePage.unitpriceTable",unitpriceTable.getModel(),projectId);
            // Make column 11's values numeric so that they are sorted
            // as numbers instead of strings
            unsortedModel.setColumnClass(11, Integer.class);
            // Instantiate a ManagedTableSorter that will sort by column 11,
            // then by the UnitPrice table's second column which is the
            // levels column
            model = new ManagedTableSorter(new int[]{11,1}, unsortedModel);
            // Set the JTable's model to this new sorted model
            unitpriceTable.setModel(model);
            // Register the model so that it is synched up
            // with the database
            model.register();
            // The new model has no selection, so editing waits for the next click in the table.
            editButton.setEnabled(false);
        } else {
            projectName = "";
            editButton.setEnabled(false);
        }
        unitpriceTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Set the formatCell cell renderer for all cells
        TableColumn col = null;
        for(int i=0; i<unitpriceTable.getColumnCount(); i++){
            col = unitpriceTable.getColumnModel().getColumn(i);
            // The same renderer instance serves every column and is reconfigured on each call.
            col.setCellRenderer(formatCell);
        }
        
        // Make the first column fat to fit names nicely
        col = unitpriceTable.getColumnModel().getColumn(0);
        // These widths are lost again the next time a project model is set.
        col.setPreferredWidth(150);
        // Make the Level column narrow
        col = unitpriceTable.getColumnModel().getColumn(1);
        col.setPreferredWidth(35);
        // Whenever the table's data changes, repaint the rows that
        // may inherit from the changed row.
        unitpriceTable.getModel().addTableModelListener(new RepaintCells());
        } catch (Throwable th){
            Log.quit(th);
        }
    }


    protected boolean exitPageCheck() {
        // Leaving this page is never blocked.
        return true;
    }

    protected JMenuBar getPageJMenuBar() {
        return (menuBar);
    }

    /**
     * Load the project list the first time the tab is selected.
     */
    protected void tabSelected() {
        Log.print("PricePage tabSelected");
        // Add data model to project combo box
        if (pModel == null) {
            // pModel stays non-null afterwards, so the project list is built and registered only
            // on the first selection of the tab. The list is sorted by column 0.
            pModel = new ManagedTableSorter(0,
                SQLManagedTableModel.makeInstance("PricePage.projectCombo"));
            projectModel = new ManagedComboModel(pModel);
            pModel.register();
            projectCombo.setModel(projectModel);
        } 
    }
    
    /**
    * Show the tool tip for the column in which
    * the mouse currently resides.
    */
    public String priceGetToolTipText(MouseEvent event) {
        int row = unitpriceTable.rowAtPoint(event.getPoint());
        int col = unitpriceTable.columnAtPoint(event.getPoint());
        Object o = unitpriceTable.getValueAt(row, col);
        // Returning null shows no tip for empty cells.
        if (o == null) {
            return (null);
        }
        if (o.toString().equals("")){
            return (null);
        }else{
            // Return the selection that has been made
            return (o.toString());
        }
    };

    public Point priceGetToolTipLocation(MouseEvent event) {
        int row = unitpriceTable.rowAtPoint(event.getPoint());
        int col = unitpriceTable.columnAtPoint(event.getPoint());
        Object o = unitpriceTable.getValueAt(row, col);
        // Returning null lets Swing choose the default location for empty cells.
        if (o == null) {
            return (null);
        }
        if (o.toString().equals("")) {
            return (null);
        } else {
            // Return the location of the top left corner of the
            // tool tip
            Point pt = unitpriceTable.getCellRect(row, col, true).getLocation();
            // The tip is moved 1 pixel left and 2 pixels up from the cell's top-left corner, so it
            // sits over the cell text.
            pt.translate(-1, -2);
            return (pt);
        }
    };

    /**
    * When a project-level row changes, repaint the following
    * volume rows so that their inherited formatting is updated.
    */
    private class RepaintCells implements TableModelListener{
        /**
         * Firing rows-updated from here calls this listener again. That nested event starts at a
         * row with a non-zero volume_id, or at the row count, so it returns without firing again.
         * For volume_ids 0,0,5,7 and a change at row 0, rows 2 to 3 are repainted. If every row
         * has volume_id zero, the fired range is empty.
         */
        public void tableChanged(TableModelEvent e){
           ManagedTableSorter model = (ManagedTableSorter)e.getSource();
           // If this is a cell being inserted, a row being deleted etc
           if(e.getFirstRow() >= model.getRowCount()){
               return;
            }
           // Only act when the changed row has a volume_id of zero
           if( ((String)model.getValueAt(e.getFirstRow(),10)).equals("0")){
               // Find the first following row with a non-zero volume_id
               int row=e.getFirstRow()+1;
               for(;row < model.getRowCount() && ((String)model.getValueAt(
                   row,10)).equals("0"); row++)
                    ;
               // Repaint the rows from there to the end
               model.fireTableRowsUpdated(row,model.getRowCount()-1);
            }
        }
    }
}
