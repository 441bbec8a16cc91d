/*
 * Shows a scrollable JTable of rows from a named query and narrows them as the user types a
 * prefix. load enqueues a TaskExecuteQuery whose callback builds originalData: row 0 is an edit
 * row of JTextFields that share one CheckedDocument, followed by one String row per result. Each
 * insert or removal in that document calls setChoiceSelection. That sets data, the displayed
 * array, to the edit row plus the run of rows whose first column starts with the text, ignoring
 * case. add, change and removeRow rebuild originalData and reset data to the full list, with add
 * and removeRow locating rows by binary search through compareRows. moveUp and moveDown reorder
 * data only.
 */
package beans;

import client.ClientTask;
import client.TaskExecuteQuery;

import common.Log;

import java.awt.Color;
import java.awt.Component;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A scrollable table of query results. The first row is an edit row;
 * text typed into it narrows the displayed rows to those whose first
 * column starts with that text.
 */
public class AlphaBrowseTable
    extends JScrollPane
{
    /**
     * A public JTable. The constructor replaces its initial empty model with an AlphaTableModel.
     */
    public JTable table;
    private AlphaTableModel model;
    private JTextField editText;
    /**
     * The column count of the last loaded result set; the edit row gets this many text fields.
     */
    protected int rowLength;
    protected String[] columnNames;
    /**
     * The rows currently shown. This is either all of originalData or a filtered subset that
     * begins with the edit row.
     */
    protected TableRow[] data = null;

    //The data is the union of an original set loaded from the
    //database, and any data that may have been edited subsequently.
    protected TableRow[] originalData = null;

    /**
     * One document shared by every edit-row field and by the column-0 cell editor, so typing in
     * any of them drives the same filter.
     */
    public CheckedDocument document = null;
    protected String queryName;
    protected String queryParameter;
    /**
     * Orders rows for binary search. A row whose first cell is a JTextField, the edit row, sorts
     * before everything; other rows go through compareRows. Arrays.binarySearch passes the array
     * element first, so an edit row at index 0 compares lower than any key.
     */
    protected Comparator comparatorInstance = new Comparator()
    {
        @Override
        public int compare(Object o1,Object o2)
        {
            if (((TableRow)o1).rowData[0] instanceof JTextField)
            {
                return -1;
            }
            TableRow left = (TableRow)o1;
            TableRow right = (TableRow)o2;
            return compareRows(left.rowData,right.rowData);
        }
    };

    private class TableRow
    {
        Object[] rowData;
        /**
         * Set to true by change(); the constructor leaves it false.
         */
        boolean changed = false;

        private TableRow(Object[] rowData)
        {
            this.rowData = rowData;
        }
    }

    public AlphaBrowseTable(String[] columnNames)
    {
        this.columnNames = columnNames;
        document = new CheckedDocument();
        model = new AlphaTableModel();
        // The initial array-backed model is replaced on the next line by AlphaTableModel, which
        // supplies the same column names.
        table = new JTable(new Object[0][],columnNames);
        table.setModel(model);
        TableColumn col = table.getColumnModel().getColumn(0);
        // Only column 0 gets this editor, and only row 0 is editable, so the editor serves just
        // the filter cell of the edit row.
        col.setCellEditor(new AlphaCellEditor());
        setViewportView(table);
    }

    public void setColumnWidth(int col,int width)
    {
        TableColumn column = table.getColumnModel().getColumn(col);
        column.setPreferredWidth(width);
    }

    public int getSelectedRow()
    {
        return table.getSelectedRow();
    }

    public TableColumn getColumn(int col)
    {
        return table.getColumnModel().getColumn(col);
    }

    public ListSelectionModel getSelectionModel()
    {
        return table.getSelectionModel();
    }

    public TableModel getModel()
    {
        return table.getModel();
    }

    public void editCellAt(int row,int column)
    {
        table.editCellAt(row,column);
    }
    class AlphaTableModel
        extends AbstractTableModel
    {

        @Override
        public String getColumnName(int column)
        {
            return columnNames[column];
        }

        @Override
        public boolean isCellEditable(int rowIndex,int columnIndex)
        {
            // Only the edit row accepts edits; result rows are read-only.
            if (rowIndex == 0)
            {
                return true;
            }
            return false;
        }

        @Override
        public Class getColumnClass(int columnIndex)
        {
            // Both branches read row 0, so at least one row must exist. When row 0 is the edit
            // row, these values come back as Strings.
            if (columnIndex > 0)
            {
                return getValueAt(0,columnIndex).getClass();
            }
            return getValueAt(0,0).getClass();
        }

        @Override
        public int getColumnCount()
        {
            return columnNames.length;
        }

        @Override
        public int getRowCount()
        {
            if (data == null)
            {
                return 0;
            }
            return data.length;
        }

        @Override
        public Object getValueAt(int rowIndex,int columnIndex)
        {
            // Edit-row columns after the first show blank.
            if (rowIndex == 0 && columnIndex > 0)
            {
                return "";
            }
            // A JTextField cell shows its current text, read from the field in row 0 of the same
            // column.
            if (data[rowIndex].rowData[columnIndex] instanceof JTextField)
            {
                return (((JTextField)data[0].rowData[columnIndex]).getText());
            }
            return data[rowIndex].rowData[columnIndex];
        }

        public Object[] getRowData(int i)
        {
            return data[i].rowData;
        }
    }

    /**
     * Executes the named query and loads the result rows
     * into the table.
     * @param queryName The name of the query to be executed.
     * @param queryParameter The parameter for the query.
     */
    public void load(String queryName,String queryParameter)
    {
        this.queryName = queryName;
        this.queryParameter = queryParameter;
        // The query and its parameter are kept in fields. The table is filled by the task's
        // callback, not by this method.
        ClientTask task = new TaskExecuteQuery(queryName,queryParameter);
        task.setCallback(new Runnable()
        {
            @Override
            public void run()
            {
                ResultSet values = (ResultSet)task.getResult();
                // A null result empties both arrays, with no edit row, and logs. Later calls such
                // as add then start from an empty list.
                if (values != null)
                {
                    loadEntry(values);
                }
                else
                {
                    data = originalData = new TableRow[0];
                    model.fireTableDataChanged();
                    Log.print("??? AlphaBrowseTable: null resultset returned");
                }
            }
        });
        task.enqueue(this);
    }

    /**
     * Fetches some values from a query and prepares a table
     * row for each based on the values.
     *
     * @param rs The result set from the query.
     */
    private void loadEntry(ResultSet rs)
    {
        ArrayList dataList = new ArrayList();
        try
        {
            rowLength = rs.getMetaData().getColumnCount();
            JTextField[] editRowData = new JTextField[rowLength];
            for (int i = 0;i < rowLength;i++)
            {
                editRowData[i] = new JTextField(40);
                // Every field uses the shared CheckedDocument, so they all hold the same text.
                editRowData[i].setDocument(document);
                editRowData[i].setBackground(Color.gray);
            }
            TableRow editRow = new TableRow(editRowData);
            dataList.add(editRow);

            //Add each of the TableRows to the dataList
            while (rs.next())
            {
                Object[] rowData = new Object[rowLength];
                for (int i = 0;i < rowLength;i++)
                {
                    // JDBC columns are 1-based, and every value is stored as a String. For
                    // example, three result rows give a data.length of 4, with the edit row at 0.
                    rowData[i] = rs.getString(i + 1);
                }
                TableRow newRow = new TableRow(rowData);
                dataList.add(newRow);
            }
        }
        catch (SQLException e)
        {
            Log.quit(e);
        }
        catch (Throwable t)
        {
            Log.quit(t);
        }
        // Rows keep the result-set order. add, removeRow and the prefix filter depend on that
        // order being ascending by compareRows.
        data = (TableRow[])dataList.toArray(new TableRow[dataList.size()]);
        // Both fields point at the same array until a filter narrows data.
        originalData = data;
        // Notify the views that table model has been updated.
        model.fireTableDataChanged();
        table.setColumnSelectionAllowed(true);
        table.setRowSelectionAllowed(true);
        // Starts editing the filter cell and selects it, so typing goes straight into the filter.
        if (table.editCellAt(0,0))
        {
            table.changeSelection(0,0,false,false);
        }
    }

    public boolean add(Object[] rowData)
    {
        TableRow newRow = new TableRow(rowData);
        // With no rows at all, the new row becomes the only row, with no edit row ahead of it.
        if (originalData.length == 0)
        {
            data = new TableRow[1];
            data[0] = newRow;
            originalData = data;
            model.fireTableDataChanged();
            return true;
        }

        // The search relies on the rows after the edit row being sorted by compareRows.
        int position = Arrays.binarySearch(originalData,
                                           newRow,
                                           comparatorInstance);

//The item is already in the table.
        if (position >= 0)
        {
            // A match means an equal first column ignoring case. For example, adding "apple" when
            // "Apple" exists returns false.
            return false;
        }

        // Decodes the insertion point. For [edit, "apple", "cherry"], adding "Banana" returns -3,
        // which gives position 2 and the array [edit, apple, Banana, cherry].
        position = -position - 1;
        TableRow[] newData = new TableRow[originalData.length + 1];
        System.arraycopy(originalData,0,newData,0,position);
        System.arraycopy(originalData,position,
                         newData,position + 1,
                         originalData.length - position);
        newData[position] = newRow;
        originalData = newData;
        // The full list is shown again, which drops any active filter.
        data = originalData;
        model.fireTableDataChanged();
        return true;
    }


    public void clearEdit()
    {
        // Building the JTextField with "" empties the shared document first; if it held text, that
        // fires remove and resets the filter. The new single-cell row then replaces the edit row.
        change(0, new Object[]{new JTextField(document,"",40)});
    }

    public void change(int index,Object[] rowData)
    {
        TableRow newRow = new TableRow(rowData);
        // A negative index is ignored, and index must be below originalData.length. The row stays
        // at index even if its first column changed, so keeping the sorted order is the caller's
        // job.
        if (index > -1)
        {
            TableRow[] newData = new TableRow[originalData.length];
            System.arraycopy(originalData,0,newData,0,index);
            newRow.changed = true;
            newData[index] = newRow;
            System.arraycopy(originalData,
                             index + 1,
                             newData,
                             index + 1,
                             originalData.length - index - 1);
            originalData = newData;
            data = originalData;
            model.fireTableDataChanged();
        }
    }

    /**
     * Swaps the row with the one above it in data only; the edit row stays first. originalData is
     * unchanged and no change event is fired.
     */
    public void moveUp(int index)
    {
        // index > 1 keeps row 1 from swapping with the edit row. For example, index 3 turns
        // [e,a,b,c,d] into [e,a,c,b,d].
        if (index > 1)
        {
            TableRow[] newData = new TableRow[data.length];
            System.arraycopy(data, 0, newData, 0, index - 1);
            newData[index - 1]=data[index];
            newData[index]=data[index-1];
            System.arraycopy(data,
                             index + 1,
                             newData,
                             index + 1,
                             data.length - index - 1);
            // originalData keeps the old order, so the next filter change, add, change or
            // removeRow shows the old order again.
            data = newData;
        }
    }

    /**
     * index must be less than data.length - 1. The edit row stays first. Only data changes, and no
     * change event is fired.
     */
    public void moveDown(int index)
    {
        // index > 0 keeps the edit row in place. For example, index 1 in [e,a,b,c] gives
        // [e,b,a,c]; the tail copy moves data.length - index - 2 rows, which is zero when index is
        // second to last.
        if (index > 0)
        {
            TableRow[] newData = new TableRow[data.length];
            System.arraycopy(data, 0, newData, 0, index);
            newData[index + 1] = data[index];
            newData[index] = data[index + 1];
            if( index + 1 < data.length)
            {
               System.arraycopy(data,
                    index + 2,
                    newData,
                    index + 2,
                    data.length - index - 2);
            }
            data = newData;
        }
    }

    public void removeRow(String item)
    {
        // The search key is a one-cell row, compared on its first cell ignoring case.
        TableRow oldRow = new TableRow(new Object[]{item});
        int position = 0;
        position = Arrays.binarySearch(originalData,
                                       oldRow,
                                       comparatorInstance);
        // An item that isn't found is ignored.
        if (position >= 0)
        {
            removeRow(position);
        }
    }

    public void removeRow(int index)
    {
        // index must be a valid position in originalData. The display resets to the full,
        // shortened list.
        TableRow[] newData = new TableRow[originalData.length - 1];
        System.arraycopy(originalData,0,newData,0,index);
        System.arraycopy(originalData,
                         index + 1,
                         newData,
                         index,
                         originalData.length - index - 1);
        originalData = newData;
        data = originalData;
        model.fireTableDataChanged();
    }


    public int compareRows(Object[] left,Object[] right)
    {
        // Orders rows case-insensitively on the first cell. If either first cell is not a String,
        // the rows count as equal.
        if (left[0] instanceof String && right[0] instanceof String)
        {
            return ((String)left[0]).compareToIgnoreCase((String)right[0]);
        }
        return 0;
    }

    /**
     * Holds the filter text; each change narrows data to rows whose first column starts with the
     * whole text.
     */
    public class CheckedDocument
        extends PlainDocument
    {
        @Override
        public void insertString(int offs,String str,AttributeSet a)
            throws BadLocationException
        {
            if (str == null)
            {
                return;
            } 
            // An insert consisting only of ";" or "; " is dropped and leaves the filter alone.
            if( str.equals(";") || str.equals("; ") )
            {
                return;
            }

            super.insertString(offs,str,a);
            // Every accepted insert re-filters on the whole document text, not just the inserted
            // part.
            setChoiceSelection(super.getText(0,super.getLength()));
        }

        @Override
        public void remove(int offs,int len)
            throws BadLocationException
        {
            super.remove(offs,len);
            // Deletions re-filter too, so clearing the text restores the full list.
            setChoiceSelection(super.getText(0,super.getLength()));
        }

        /**
         * Recomputes data from originalData for the given prefix and fires a data change.
         */
        public void setChoiceSelection(String initialString)
        {
            int listSize = originalData.length;
            // Empty text, or no rows, shows everything.
            if (initialString == null ||
                initialString.length() == 0 ||
                listSize == 0)
            {
                data = originalData;
                model.fireTableDataChanged();
            }
            else
            {
                // The scan starts at 1 to skip the edit row. Matching is a case-insensitive prefix
                // test on column 0, which is cast to String.
                int firstIndex = 1;
                int endIndex = 1;
                for (; (firstIndex < listSize) &&
                       (((String)originalData[firstIndex].rowData[0]).toUpperCase().
                          startsWith(initialString.toUpperCase())) == false;
                          firstIndex++)
                {
                    ;
                }
                // No match leaves endIndex at 1 and firstIndex at listSize, so the check below fails
                // and the display stays unchanged.
                if (firstIndex >= listSize)
                {
                    firstIndex = listSize;
                }
                else
                {
                    // Extends to the end of the run of matches, which captures every match only
                    // because sorted rows sit next to each other. For example, [edit, Able, Baker,
                    // Bat, Cat] with "ba" gives a firstIndex of 2 and an endIndex of 4.
                    for (endIndex = firstIndex;
                         endIndex < listSize &&
                         (((String)originalData[endIndex].rowData[0]).
                          toUpperCase().
                          startsWith(initialString.
                         toUpperCase()) == true);
                         endIndex++)
                    {
                        ;
                    } 
               }
               if (endIndex > firstIndex)
               {
                   ArrayList dataList = new ArrayList();

                //Add each of the TableRows to the dataList
                   dataList.add(data[0]);
                   // The current edit row stays first, followed by the matches; in the example
                   // above, data becomes [edit, Baker, Bat].
                   for(int i=firstIndex;i <endIndex;	 i++)
                   {
                       dataList.add(originalData[i]);
                   }
                   data = (AlphaBrowseTable.TableRow[])dataList.toArray(new AlphaBrowseTable.TableRow[dataList.size()]);
                   model.fireTableDataChanged();
              }
           }
        }
    }

    public class AlphaCellEditor
        extends AbstractCellEditor
        implements TableCellEditor
    {
        /**
         * A single text field reused for every edit of column 0.
         */
        JComponent component = new JTextField();

        /**
         * Each edit binds the field to the shared document and sets the cell value, which is the
         * edit-row text. That rewrites the document and runs the filter again through remove and
         * insertString.
         */
        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int rowIndex,
                                                     int vColIndex)
        {
            ((JTextField)component).setDocument(document);
            ((JTextField)component).setBackground(Color.lightGray);
            ((JTextField)component).setBorder(BorderFactory.createLoweredBevelBorder());
            ((JTextField)component).setCaretPosition(0);
            ((JTextField)component).setText((String)value);
            return component;
        }

        public Object getCellEditorValue()
        {
            // Returns only the text. AlphaTableModel keeps AbstractTableModel's empty setValueAt,
            // so a committed edit stores nothing and the filter text lives in the document.
            return ((JTextField)component).getText();
        }
    }
}
