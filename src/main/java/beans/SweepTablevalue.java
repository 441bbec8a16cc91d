/*
 * Modeless dialog that shows one lookup table's settings read-only beside a sweep of the values
 * found for it, and lets the user add or remove a value in the table, clear it from the data, or
 * normalize it to another value. The constructor builds the widgets and then calls
 * loadTablespecData, whose query callback fills the header and calls loadTablevalue; that callback
 * in turn rebuilds the value grid and its selection listener. Each button handler enqueues a
 * client task whose callback reloads the grid when the task reports success. The type field, set
 * from the tablespec row, decides which data table the sweep reads, and tablespecId identifies the
 * lookup table in every request.
 */
package beans;

import client.ClientTask;
import client.Global;
import client.TaskExecuteQuery;
import client.TaskRequestTablevalueSweep;
import client.TaskSendTablevalue;
import client.TaskUpdateValues;

import common.Log;
import common.TablespecData;
import common.TablevalueData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.PlainDocument;

import model.QueryComboModel;
import model.ResultSetTableModel;

/**
 * The dialog never writes the header fields back; only the value buttons send changes.
 */
public class SweepTablevalue extends JDialog
{
    private ResultSetTableModel valueModel;
    /**
     * Starts empty and is set from column 2 of the tablespec row; it stays empty if no row comes
     * back, and loadTablevalue then reads the "value" table.
     */
    private String type = "";
	/**
	 * Key of the lookup table, passed unchanged to the tablespec query, the sweep request and
	 * every add, delete and update task.
	 */
	private int tablespecId;
    private TablespecData tablespecData;
    private boolean edit = true;
    private PlainDocument checkTextEnabled;

    /**
     * Passing false to super makes the dialog modeless. Loading is only enqueued here, so pack
     * runs before the fields are filled.
     */
    public SweepTablevalue( Component parent, int tablespecId )
    {
        super( JOptionPane.getFrameForComponent( parent ), false );
		this.tablespecId = tablespecId;
		initComponents();
		loadTablespecData();
        // The header widgets are disabled so nothing can be edited, and each gets a black
        // foreground so the disabled text stays readable.
        tableName.setEnabled( false );
        tableName.setForeground( Color.black );
        typeCombo.setEnabled( false );
        typeCombo.setForeground( Color.black );
        projectCombo.setEnabled( false );
        projectCombo.setForeground( Color.black );
        requirementCheckBox.setEnabled( false );
        requirementCheckBox.setForeground( Color.black );
        updateableCheckBox.setEnabled( false );
        updateableCheckBox.setForeground( Color.black );
		pack();
	}

	/**
	 * Focus listener that swaps an empty first project entry for "<All Projects>" when the combo
	 * gains focus.
	 */
	public class FocusCombo implements FocusListener
	{
		public void focusGained( FocusEvent e )
		{
			try {
				int index;
				
				// An empty combo has no element 0 to inspect, so it returns early.
				if( projectCombo.getItemCount() < 1 )
					return;
				// Only an entry that is exactly "" is replaced; any other first entry is left as
				// it is.
				if( ((String)((QueryComboModel)projectCombo.getModel()).getElementAt(0)).equals( "" ) )
				{
					// The index is saved before the remove and insert and restored afterwards, so
					// the same row stays selected (for example index 2 is still 2).
					index = projectCombo.getSelectedIndex();
					((QueryComboModel)projectCombo.getModel()).removeElementAt( 0 );
					((QueryComboModel)projectCombo.getModel()).insertElementAt( "<All Projects>", 0 );
					projectCombo.setSelectedIndex( index );
				}
			} catch( Throwable t )
			{
				Log.quit( t );
			}
		}

		public void focusLost( FocusEvent e )
		{}
	}

	/**
	 * Builds the form: the header panel goes NORTH, the status label EAST, and the value grid with
	 * its four buttons SOUTH.
	 */
	private void initComponents()
    {//GEN-BEGIN:initComponents
        jPanel1 = new JPanel();
        tableNameLabel = new JLabel();
        tableName = new JTextField();
        jLabel1 = new JLabel();
        jPanel3 = new JPanel();
        typeCombo = new JComboBox<>();
        jSeparator2 = new JSeparator();
        requirementCheckBox = new JCheckBox();
        updateableCheckBox = new JCheckBox();
        jLabel2 = new JLabel();
        projectCombo = new JComboBox<>();
        jSeparator1 = new JSeparator();
        addPanel = new JPanel();
        updateLabel = new JLabel();
        valuePanel = new JPanel();
        valueScrollPane = new JScrollPane();
        valueTable = new JTable();
        jPanel2 = new JPanel();
        addButton = new JButton();
        deleteButton = new JButton();
        deleteDataButton = new JButton();
        normalizeButton = new JButton();

        getContentPane().setLayout(new BorderLayout(50, 10));

        setTitle("Sweep Table Values");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        jPanel1.setLayout(new GridBagLayout());

        jPanel1.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 153)), "Lookup Table", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 11), new Color(0, 0, 153)));
        tableNameLabel.setFont(new Font("Dialog", 1, 11));
        tableNameLabel.setText("Name: ");
        tableNameLabel.setFocusable(false);
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        jPanel1.add(tableNameLabel, gridBagConstraints1);

        tableName.setColumns(40);
        tableName.setMinimumSize(new Dimension(244, 20));
        jPanel1.add(tableName, new GridBagConstraints());

        jLabel1.setFont(new Font("Dialog", 1, 11));
        jLabel1.setText("Type: ");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        jPanel1.add(jLabel1, gridBagConstraints1);

        jPanel3.setAlignmentX(0.0F);
        jPanel3.setAlignmentY(0.0F);
        typeCombo.setFont(new Font("Dialog", 1, 11));
        // The two choices match the type values checked in loadTablevalue: "name" reads namevalue,
        // and "text" falls through to value.
        typeCombo.setModel(new DefaultComboBoxModel<>(new String[] { "name", "text" }));
        jPanel3.add(typeCombo);

        jSeparator2.setOrientation(SwingConstants.VERTICAL);
        jSeparator2.setPreferredSize(new Dimension(40, 0));
        jPanel3.add(jSeparator2);

        requirementCheckBox.setFont(new Font("Dialog", 1, 11));
        requirementCheckBox.setText(" Required");
        jPanel3.add(requirementCheckBox);

        updateableCheckBox.setFont(new Font("Dialog", 1, 11));
        updateableCheckBox.setText("Coder Updateable");
        jPanel3.add(updateableCheckBox);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        jPanel1.add(jPanel3, gridBagConstraints1);

        jLabel2.setFont(new Font("Dialog", 1, 11));
        jLabel2.setText("Project: ");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        jPanel1.add(jLabel2, gridBagConstraints1);

        projectCombo.setFont(new Font("Dialog", 1, 11));
        // The combo's rows come from a QueryComboModel built from the "get project names" query;
        // its getSelectedId gives the project id sent by the update tasks.
        projectCombo.setModel(new QueryComboModel("get project names",false));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        jPanel1.add(projectCombo, gridBagConstraints1);

        jSeparator1.setPreferredSize(new Dimension(0, 4));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridy = 3;
        jPanel1.add(jSeparator1, gridBagConstraints1);

        getContentPane().add(jPanel1, BorderLayout.NORTH);

        updateLabel.setForeground(new Color(204, 0, 51));
        updateLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        addPanel.add(updateLabel);

        getContentPane().add(addPanel, BorderLayout.EAST);

        valuePanel.setLayout(new BorderLayout());

        valuePanel.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 153)), "Table Values", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 11), new Color(0, 0, 153)));
        valueTable.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        // A placeholder with the three grid headings and no rows, where every cell is read-only;
        // loadTablevalueEntry replaces it with a ResultSetTableModel.
        valueTable.setModel(new DefaultTableModel(new Object [][] {

            },
            new String [] {
                "Value", "Data Count", "In Table"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        valueTable.setFocusable(false);
        valueTable.setIntercellSpacing(new Dimension(2, 1));
        valueScrollPane.setViewportView(valueTable);

        valuePanel.add(valueScrollPane, BorderLayout.CENTER);

        addButton.setFont(new Font("Dialog", 1, 11));
        addButton.setForeground(new Color(0, 0, 153));
        addButton.setMnemonic('A');
        addButton.setText("Add to Table");
        addButton.setToolTipText("Add the selected value to the table.");
        addButton.setFocusable(false);
        // The buttons start disabled, and only the selection listener built in loadTablevalueEntry
        // turns them on.
        addButton.setEnabled(false);
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        jPanel2.add(addButton);

        deleteButton.setFont(new Font("Dialog", 1, 11));
        deleteButton.setForeground(new Color(0, 0, 153));
        deleteButton.setMnemonic('D');
        deleteButton.setText("Delete from Table");
        deleteButton.setToolTipText("Delete the selected value from the table.");
        deleteButton.setFocusable(false);
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });

        jPanel2.add(deleteButton);

        deleteDataButton.setFont(new Font("Dialog", 1, 11));
        deleteDataButton.setForeground(new Color(0, 0, 153));
        deleteDataButton.setMnemonic('F');
        deleteDataButton.setText("Delete From Data");
        deleteDataButton.setToolTipText("Delete the entered or selected value from the table and  the database.");
        deleteDataButton.setFocusable(false);
        deleteDataButton.setEnabled(false);
        deleteDataButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteDataButtonActionPerformed(evt);
            }
        });

        jPanel2.add(deleteDataButton);

        normalizeButton.setFont(new Font("Dialog", 1, 11));
        normalizeButton.setForeground(new Color(0, 0, 153));
        normalizeButton.setMnemonic('N');
        normalizeButton.setText("Normalize");
        normalizeButton.setToolTipText("Change the selected value in the database.");
        normalizeButton.setFocusable(false);
        normalizeButton.setEnabled(false);
        normalizeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                normalizeButtonActionPerformed(evt);
            }
        });

        jPanel2.add(normalizeButton);

        valuePanel.add(jPanel2, BorderLayout.SOUTH);

        getContentPane().add(valuePanel, BorderLayout.SOUTH);

        pack();
    }//GEN-END:initComponents

	/**
	 * Opens NormalizeValuesDialog for the selected value and, if a replacement comes back, asks
	 * for that value to be rewritten across the data for the chosen project.
	 */
	private void normalizeButtonActionPerformed(ActionEvent evt)
	{
		try {
			int i = valueTable.getSelectedRow();
			if( i > -1 )
			{
				ClientTask task;
				// Column 0 of the grid holds the value text, and it is read from the model at the
				// selected view row.
				String originalText = (String)(valueTable.getModel()).getValueAt(i, 0);
				NormalizeValuesDialog dialog = new NormalizeValuesDialog(projectCombo, (String)typeCombo.getSelectedItem(), 
							originalText, (String)projectCombo.getSelectedItem(), tableName.getText() );
				dialog.show();
				String result = dialog.getSelection();
                // A null or empty selection returns without enqueuing anything, so cancelling the
                // dialog changes nothing.
                if(result != null && !result.equals(""))
                {
                    int id = ((QueryComboModel)(projectCombo.getModel())).getSelectedId();
                    // Any negative project id is sent as 0, so -1 becomes 0.
                    if(id < 0)
                       id = 0;
					task = new TaskUpdateValues(id, 
							tablespecId, (String)typeCombo.getSelectedItem(),
							originalText, result);
					// The task result is the count as a string: "5" shows "5 values were changed"
					// and reloads the grid, while null shows "0 values were changed" and does not
					// reload.
					task.setCallback( new Runnable()
						{
							public void run()
							{
								String str = (String)task.getResult();
								if(str != null)
                                {
									updateLabel.setText(str + " values were changed" );
									loadTablevalue();
								} else
									updateLabel.setText("0 values were changed" );
							}
						});
					task.enqueue( this );
				}
			}
		} catch( Throwable t )
		{
			Log.quit( t );
		}
	}

	/**
	 * Sends the same kind of update as normalize, but with "" as the replacement text and without
	 * opening a dialog.
	 */
	private void deleteDataButtonActionPerformed(ActionEvent evt)
	{
		try {
			int i = valueTable.getSelectedRow();
			if( i > -1 )
			{
				ClientTask task;
				String originalText = (String)(valueTable.getModel()).getValueAt(i, 0);
				int id = ((QueryComboModel)(projectCombo.getModel())).getSelectedId();
				if(id < 0)
				   id = 0;
				// The empty string in the last argument is the only difference from the normalize
				// request.
				task = new TaskUpdateValues(id, 
						tablespecId, (String)typeCombo.getSelectedItem(),
						originalText, "");
				// The count is reported and the grid reloaded exactly as in the normalize
				// callback.
				task.setCallback( new Runnable()
					{
						public void run()
						{
							String str = (String)task.getResult();
							if(str != null)
                            {
								updateLabel.setText(str + " values were changed" );
								loadTablevalue();
							} else
								updateLabel.setText("0 values were changed" );
						}
					});
				task.enqueue( this );
			}
		} catch( Throwable t )
		{
			Log.quit( t );
		}
	}

	/**
	 * Removes the selected value from the lookup table. Only the table entry is sent; the data
	 * rows are left alone.
	 */
	private void deleteButtonActionPerformed(ActionEvent evt)
	{
		try {			
			int i = valueTable.getSelectedRow();
			if( i > -1 )
			{
				ClientTask task;
				TablevalueData data;
				String originalText = (String)(valueTable.getModel()).getValueAt(i, 0);
				data = new TablevalueData();
				// In this request value is "", level is -1 and old_value holds the selected text;
				// the add handler instead sends the text as value, with level 0 and an empty
				// old_value.
				data.tablevalue_id = 0;
				data.tablespec_id = tablespecId;
				data.value = "";
				data.level = -1;
				data.old_value = originalText;
				task = new TaskSendTablevalue( data );
				task.setCallback( new Runnable()
					{
						public void run()
						{
							String task_ok = (String)task.getResult();
							// The grid is reloaded only when the task result is "ok"; any other
							// result is just logged.
							if( task_ok.equals( "ok" ) )
								loadTablevalue();
							else
								Log.print( "??? SweepTablevalue delete: not ok" );
						}
					});
				task.enqueue( this );
			}
		} catch( Throwable t )
		{
			Log.quit( t );
		}
	}

	/**
	 * Sends the selected row's value as a new entry of this lookup table. The button is enabled
	 * only when a row that is not yet in the table and has a non-empty value is selected.
	 */
	private void addButtonActionPerformed(ActionEvent evt)
	{
		try {			
			ClientTask task;
			TablevalueData data;
			int i = valueTable.getSelectedRow();
			data = new TablevalueData();
			data.tablevalue_id = 0;
			data.tablespec_id = tablespecId;
			// The value is read through the table view at the selected row, column 0.
			data.value = (String)valueTable.getValueAt( i, 0 );
			data.level = 0;
			data.old_value = "";
			task = new TaskSendTablevalue( data );
			task.setCallback( new Runnable()
				{
					public void run()
					{
						String task_ok = (String)task.getResult();
						if( task_ok.equals( "ok" ) )
							loadTablevalue();
						else
							Log.print( "??? SweepTablevalue delete: not ok" );
					}
				});
			task.enqueue( this );
		} catch( Throwable t )
		{
			Log.quit( t );
		}
	}

    /** Closes the dialog */
    private void closeDialog(WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[])
    {
        // Builds the dialog with no parent and tablespec id 0.
        new SweepTablevalue( null, 0 );
    }

	/**
	 * Runs the "tablespec select" query for tablespecId, passing the id as a string, and hands a
	 * non-null result set to loadTablespecDataEntry.
	 */
	private void loadTablespecData()
	{
		ClientTask task = new TaskExecuteQuery( "tablespec select",
			Integer.toString( tablespecId ) );
		task.setCallback( new Runnable()
			{
				public void run()
				{
					ResultSet results = (ResultSet)task.getResult();
					if( results != null )
						loadTablespecDataEntry( results );
					else
						Log.print( "??? Tables: null resultset returned" );
				}
			});
		task.enqueue( this );
	}

	/**
	 * Copies the first tablespec row into the header. Columns 1 to 5 are name, type, project,
	 * requirement and update mode. It then starts the value sweep, even if the query failed.
	 */
	private void loadTablespecDataEntry( ResultSet results )
	{
        String table;
        
        try {
            type = "";
            table = "";
            // Whatever entry is at index 0 is replaced with "<All Projects>", so that index can
            // serve as the fallback below.
            if(projectCombo.getItemCount() > 0)
            {
                ((QueryComboModel)projectCombo.getModel()).removeElementAt(0);
                ((QueryComboModel)projectCombo.getModel()).insertElementAt("<All Projects>",0);
            }
            // Only the first row is read, and any further rows are ignored.
            if( results.next() )
            {
                    type = results.getString( 2 );
                    table = results.getString( 1 );
                    tableName.setText( table );
                    typeCombo.setSelectedItem( type );
                    // If the stored project name is not in the list, the selected index can stay
                    // negative, and the next check falls back to "<All Projects>".
                    projectCombo.setSelectedItem( results.getString( 3 ) );
                    if(projectCombo.getSelectedIndex() < 0)
                        projectCombo.setSelectedIndex(0);
                    // Each box is checked only on an exact match: "Required" for column 4 and
                    // "CoderAdd" for column 5.
                    requirementCheckBox.setSelected( results.getString( 4 ).equals( "Required" ) );
                    updateableCheckBox.setSelected( results.getString( 5 ).equals( "CoderAdd" ) );
            }
        } catch (SQLException e)
        {
            Log.print("(AddEditTablespec.loadTablespecDataEntry) " + e);
        }
        // This call sits outside the try, so an SQLException is logged and the sweep still runs
        // with whatever type was reached.
        loadTablevalue();
	}

	/**
	 * Asks for the sweep of this lookup table's values and their data counts, and hands the result
	 * to loadTablevalueEntry.
	 */
	private void loadTablevalue()
	{
        String table;
        // The match is exact: only "name" selects namevalue, and "text", "" or any other type
        // reads value.
        if(type.equals("name"))
            table = "namevalue";
        else
            table = "value";
		ClientTask task = new TaskRequestTablevalueSweep( table,
			                                      tablespecId );
		task.setCallback( new Runnable()
			{
				public void run()
				{
					ResultSet results = (ResultSet)task.getResult();
					if( results != null )
						loadTablevalueEntry( results );
					else
						Log.print( "??? Tablevalues: null resultset returned" );
				}
			});
		task.enqueue( this );
	}

	/**
	 * Puts the sweep results into the grid. Every reload builds a new model, a new selection model
	 * and new column settings.
	 */
	private void loadTablevalueEntry( ResultSet rs )
	{
		TableColumn column;
		
		valueModel = new ResultSetTableModel( rs,
							new String[] { "Value", 
										   "Data Count", 
										   "In Table" } );
		// setModel rebuilds the columns from the new model, which drops earlier widths and
		// renderers, so the column setup at the end of this method must come after this call.
		valueTable.setModel( valueModel );
		// A new selection model each load, so the table keeps only this load's listener.
		valueTable.setSelectionModel( new DefaultListSelectionModel() );
		valueTable.getSelectionModel().addListSelectionListener( 
			new ListSelectionListener()
			{
				public void valueChanged( ListSelectionEvent e )
				{
					// Events fired while the selection is still changing are skipped, and the
					// buttons are updated once it settles.
					if( e.getValueIsAdjusting() )
						return;
					ListSelectionModel lsm =
						(ListSelectionModel)e.getSource();
					// With no selected row, all four buttons are disabled.
					if( lsm.isSelectionEmpty() || (valueTable.getSelectedRow() < 0) ) 
					{
						addButton.setEnabled(false);
						deleteDataButton.setEnabled(false);
						deleteButton.setEnabled(false);
						normalizeButton.setEnabled(false);
					} else 
					{
						int row = valueTable.getSelectedRow();
						// Column 2 holds "Yes" for values already in the lookup table. Such a row
						// can only be deleted, and any other row can only be added, and only if
						// its value text is non-empty.
						if( !valueTable.getValueAt( row, 2 ).equals( "Yes" ) )
						{
							// An empty value cannot be added: a row with "" in column 0 that is
							// not in the table enables none of the add or delete buttons.
							if( ((String)valueTable.getValueAt(row, 0)).equals("") )
								addButton.setEnabled(false);
							else
								addButton.setEnabled(true);
							deleteButton.setEnabled(false);
						} else 
						{
							addButton.setEnabled(false);
							deleteButton.setEnabled(true);
						}
						// Column 1 holds the data count as a string. For example, "3" enables
						// Delete From Data, while "0" disables both data actions.
						if( Integer.parseInt( (String)valueTable.getValueAt( row, 1 ) ) > 0 )
                        {
                            deleteDataButton.setEnabled(true);
							// Normalize also needs the admin edit permission on the server
							// connection; without it, only Delete From Data is enabled for a
							// counted value.
							if(Global.theServerConnection.getPermissionAdminEdit())
								normalizeButton.setEnabled(true);
							else
								normalizeButton.setEnabled(false);
                        }
                        else
                        {
                            deleteDataButton.setEnabled(false);
                            normalizeButton.setEnabled(false);
                        }
					}
				}
			});

		// Column 0 is made wider for the value text, and the two count and flag columns are
		// centred.
		column = valueTable.getColumnModel().getColumn( 0 );
		column.setPreferredWidth( 250 );
		column = valueTable.getColumnModel().getColumn( 1 );
		column.setCellRenderer( centerCellRenderer );
		column = valueTable.getColumnModel().getColumn( 2 );
		column.setCellRenderer( centerCellRenderer );
	}

	/**
	 * One shared renderer for the centred columns: it shows a null cell as empty text and
	 * otherwise the value's toString.
	 */
	TableCellRenderer centerCellRenderer = new DefaultTableCellRenderer()
		{
			public Component getTableCellRendererComponent( JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column )
			{
				// The renderer sets its own text and alignment, so any change in how a cell should
				// look has to be made here.
				setText( value == null ? "" : value.toString() );
				setHorizontalAlignment( SwingConstants.CENTER );

				return this;
			}
		};

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addButton;
    private JPanel addPanel;
    private JButton deleteButton;
    private JButton deleteDataButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JButton normalizeButton;
    private JComboBox projectCombo;
    private JCheckBox requirementCheckBox;
    private JTextField tableName;
    private JLabel tableNameLabel;
    private JComboBox typeCombo;
    private JLabel updateLabel;
    private JCheckBox updateableCheckBox;
    private JPanel valuePanel;
    private JScrollPane valueScrollPane;
    private JTable valueTable;
    // End of variables declaration//GEN-END:variables

}
