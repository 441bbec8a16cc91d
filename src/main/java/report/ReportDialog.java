/*
 * Builds and shows one report's result in a modal dialog. The title sits in large bold type above
 * a line describing the parameters. The rows appear in a scrollable table whose column widths are
 * computed once, and Close disposes the window.
 */
package report;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableModel;

import model.SumTableModel;

/** The modal window that every report shows its rows in. */
public class ReportDialog extends JDialog {

	public ReportDialog(Frame owner, String title, String described, TableModel rows, boolean sums) {
		// true makes the dialog modal, so showing it blocks input to the owner until Close is
		// pressed.
		super(owner, true);
		// With sums set, the rows are wrapped in a SumTableModel before the table is built, so the
		// table shows the wrapper's rows rather than the raw model.
		initComponents(title, described, sums ? new SumTableModel(rows) : rows);
		setLocationRelativeTo(owner);
	}

	private void initComponents(String title, String described, TableModel rows) {//GEN-BEGIN:initComponents
		titleLabel = new JLabel(title);
		// An empty description is replaced by a single space, so the label keeps its line height
		// and the title panel does not shrink.
		parameterLabel = new JLabel(described.length() > 0 ? described : " ");
		table = new JTable(rows);
		closeButton = new JButton("Close");

		setTitle(title);
		JPanel titlePanel = new JPanel(new GridLayout(0, 1));
		titlePanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		titleLabel.setFont(new Font("Dialog", Font.BOLD, 18));
		titlePanel.add(titleLabel);
		titlePanel.add(parameterLabel);
		getContentPane().add(titlePanel, BorderLayout.NORTH);
		// Auto-resize is off, so the widths set by computeColumnWidths are kept and wide reports
		// scroll sideways instead of being squeezed into 700 pixels.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		SumTableModel.computeColumnWidths(table);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(700, 400));
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(closeButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// pack must run before setLocationRelativeTo in the constructor, so the dialog is centred
		// using its real size.
		pack();
	}//GEN-END:initComponents

	private JLabel titleLabel;
	private JLabel parameterLabel;
	private JTable table;
	private JButton closeButton;

}
