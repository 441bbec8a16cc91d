package beans;

import common.Log;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
* Allows the user to select one item from a list.
*/
public final class ListSelectDialog extends JDialog {

	/* Contains the scroll pane */
	private JPanel	selectPanel = new JPanel();

	/* Contains the JTable */
	private JScrollPane selectScroll = new JScrollPane();

	/* The table of items */
	private JTable selectTable = new JTable();

	/* Cancel or ok? */
	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("Cancel");

	/* Which item is selected? -1 means, none! */
	private int selection = -1;

	/**
	* Create the dialog.
	*/
	public ListSelectDialog(Component parent) {
		// A null parent gives JOptionPane's shared root frame as owner.
		super( JOptionPane.getFrameForComponent( parent ) );
		getContentPane().add(selectPanel, BorderLayout.CENTER);
		selectPanel.setLayout( new BoxLayout(selectPanel,BoxLayout.Y_AXIS) );
		// 20 px padding on top and both sides, none at the bottom.
		selectPanel.setBorder(BorderFactory.createEmptyBorder(20,20,0,20));

		selectScroll.setOpaque(true);
		selectPanel.add(BorderLayout.CENTER, selectScroll);
		selectScroll.getViewport().add(selectTable);
		selectTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

		ListSelectionModel sm = selectTable.getSelectionModel();
		sm.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				try {
					ListSelectionModel lsm = (ListSelectionModel)e.getSource();
					// When the selection is cleared, selection returns to -1.
					if (!lsm.isSelectionEmpty()) {
						int minIndex = lsm.getMinSelectionIndex();
						selection = minIndex;
					} else {
						selection = -1;
					}
					checkOkEnabled();
				} catch (Throwable t) {
					Log.quit(t);
				}
			}
		});

		okButton.addActionListener(buttonListener);
		cancelButton.addActionListener(buttonListener);
		checkOkEnabled();

		JPanel outerButtonPanel = new JPanel(new FlowLayout());

		// One row with as many columns as needed keeps both buttons equal width, 30 px apart.
		JPanel buttonPanel = new JPanel( new GridLayout(1,0,30,10) );

		buttonPanel.add( okButton );
		buttonPanel.add( cancelButton );

		outerButtonPanel.add(buttonPanel);

		selectPanel.add(outerButtonPanel, BorderLayout.SOUTH);

		pack();
		// With a null parent the dialog is centred on the screen.
		setLocationRelativeTo(parent); // center this dialog in parent.
	}

	public static void main(String[] args) {
		new ListSelectDialog(null).setVisible(true);
	}

	JTable getTable() { return selectTable; }
	int getSelection() { return selection; }

	/**
	 * Field initialisers run before the constructor body, so this is already set when the buttons
	 * register it.
	 */
	private ActionListener buttonListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			try {
				Object source = evt.getSource();
				// Both buttons hide the dialog; Cancel also drops the selection.
				if (source == okButton) {
					setVisible(false);
				} else if (source == cancelButton) {
					selection = -1;
					setVisible(false);
				}
			} catch (Throwable e) {
				Log.quit(e);
			}
		}
	};

	private void checkOkEnabled() {
		// Enables OK only while a row is chosen.
		okButton.setEnabled( selection >= 0 );
	}

}
