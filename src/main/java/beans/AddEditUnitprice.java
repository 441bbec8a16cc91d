/*
 * Shows the eight price strings of a UnitpriceData as text fields and writes them back by
 * reflection. PRICES gives the public field names of UnitpriceData and LABELS the matching
 * captions. Project, volume and level are only displayed. OK checks every price against a decimal
 * pattern and stores each into data in turn. It then sends data with TaskSendUnitprice and closes
 * only on an "ok" reply.
 */
package beans;

import client.ClientTask;
import client.TaskSendUnitprice;

import common.Log;
import common.UnitpriceData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/** Edits the eight unit prices of a project or volume row at one field level; an empty price is
 *  none, and a volume row with none left takes the project's prices.
 */
public class AddEditUnitprice extends JDialog {

	/**
	 * PRICES and LABELS are parallel: index i of one belongs to index i of the other. Each PRICES
	 * entry must name a public String field of UnitpriceData, or getField fails.
	 */
	private static final String[] PRICES = { "unitize_page_price", "unitize_doc_price", "uqc_page_price", "uqc_doc_price",
		"coding_page_price", "coding_doc_price", "codingqc_page_price", "codingqc_doc_price" };
	private static final String[] LABELS = { "Unitize Page", "Unitize Doc", "UQC Page", "UQC Doc",
		"Coding Page", "Coding Doc", "Coding QC Page", "Coding QC Doc" };

	private UnitpriceData data;

	public AddEditUnitprice(Component parent, String projectName, String volumeName, UnitpriceData data) {
		super(JOptionPane.getFrameForComponent(parent), true);
		this.data = data;
		initComponents(projectName, volumeName);
		setLocationRelativeTo(parent);
	}

	private void initComponents(String projectName, String volumeName) {//GEN-BEGIN:initComponents
		fieldPanel = new JPanel();
		priceFields = new JTextField[PRICES.length];
		statusLabel = new JLabel(" ");
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();

		setTitle("Unit Prices");
		fieldPanel.setLayout(new GridLayout(0, 2, 10, 5));
		fieldPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		fieldPanel.add(new JLabel("Project:"));
		fieldPanel.add(new JLabel(projectName));
		fieldPanel.add(new JLabel("Volume:"));
		// volume_id 0 shows "(all volumes)" in place of volumeName.
		fieldPanel.add(new JLabel(data.volume_id == 0 ? "(all volumes)" : volumeName));
		fieldPanel.add(new JLabel("Level:"));
		fieldPanel.add(new JLabel(Integer.toString(data.field_level)));
		try {
			for (int i = 0; i < PRICES.length; i++) {
				// Reads the field's current string by name; each text field is eight columns wide.
				priceFields[i] = new JTextField((String) UnitpriceData.class.getField(PRICES[i]).get(data), 8);
				fieldPanel.add(new JLabel(LABELS[i] + ":"));
				fieldPanel.add(priceFields[i]);
			}
		} catch (ReflectiveOperationException e) {
			// A missing or unreadable field name ends in Log.quit.
			Log.quit(e);
		}
		getContentPane().add(fieldPanel, BorderLayout.CENTER);

		JPanel southPanel = new JPanel(new BorderLayout());
		statusLabel.setBorder(new EmptyBorder(0, 10, 0, 10));
		southPanel.add(statusLabel, BorderLayout.NORTH);
		buttonPanel.setLayout(new GridLayout(1, 0, 20, 0));
		okButton.setText("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(okButton);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		buttonPanel.add(cancelButton);
		JPanel buttonHolder = new JPanel();
		buttonHolder.add(buttonPanel);
		southPanel.add(buttonHolder, BorderLayout.SOUTH);
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		pack();
	}//GEN-END:initComponents

	private void okButtonActionPerformed(ActionEvent evt) {
		try {
			for (int i = 0; i < PRICES.length; i++) {
				String price = priceFields[i].getText().trim();
				// Allows an empty string, or digits with an optional dot and up to two decimals.
				// "12", "12.", "12.5" and "12.50" pass, while ".5", "1.234" and "-1" fail.
				if (!price.matches("([0-9]+(\\.[0-9]{0,2})?)?")) {
					statusLabel.setText(LABELS[i] + ": a number with at most two decimals");
					// Stops at the first bad field. Prices before it are already written into
					// data, though nothing is sent.
					return;
				}
				// Stores the trimmed text, so "  7.5 " becomes "7.5".
				UnitpriceData.class.getField(PRICES[i]).set(data, price);
			}
			final ClientTask task = new TaskSendUnitprice(data);
			task.setCallback(new Runnable() {
				public void run() {
					// Any other reply leaves the dialog open, and the status line is not changed.
					if ("ok".equals(task.getResult())) {
						dispose();
					}
				}
			});
			task.enqueue(this);
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	private JPanel fieldPanel;
	private JTextField[] priceFields;
	private JLabel statusLabel;
	private JPanel buttonPanel;
	private JButton okButton;
	private JButton cancelButton;

}
