/*
 * Admin tab that exports one volume. The first tabSelected fills the project combo from the named
 * query ReportPage.projectCombo and adds a DelimiterPanel in the centre; choosing a project then
 * reloads the volume combo for it. Export copies the chosen delimiter set into a PopulateData
 * together with the project name, volume name and output file name, then queues TaskExportData. On
 * completion it shows either a summary built from RunStats or whatever other result came back.
 */
package ui;

import client.ClientTask;
import client.TaskExportData;

import common.DelimiterData;
import common.Log;
import common.PopulateData;

import export.RunStats;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import model.ManagedComboModel;
import model.QueryComboModel;
import model.SQLManagedComboModel;

/** Exports a volume's field values to a delimited file that the server writes, in a delimiter
 *  set, and shows what was written.
 */
public class ExportPage extends AbstractPage {

	/**
	 * Null until the first tabSelected, which uses it as the marker that the models and the
	 * delimiter panel have been made.
	 */
	private SQLManagedComboModel projectModel = null;
	private DelimiterPanel delimiters = null;

	public ExportPage(AdminFrame frame) {
		super(frame);
		initComponents();
	}

	private void initComponents() {//GEN-BEGIN:initComponents
		menuBar = exitMenuBar();
		projectCombo = new JComboBox();
		volumeCombo = new JComboBox();
		fileField = new JTextField(40);
		exportButton = new JButton("Export");

		setLayout(new BorderLayout());
		// The prototype value fixes the combos' width at twenty characters, whatever their
		// contents.
		projectCombo.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXX");
		volumeCombo.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXX");
		JPanel topPane = new JPanel();
		topPane.add(new JLabel("Project:"));
		projectCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The index is -1 when nothing is selected; the volume list is then left as it
				// was.
				int index = projectCombo.getSelectedIndex();
				if (index >= 0) {
					// The volume query takes the selected project's id as its only parameter. A
					// new model replaces the old one, so the volume list always belongs to the
					// current project.
					volumeCombo.setModel(new QueryComboModel("Import Export.get all volumes", false,
						new String[] { Integer.toString(((ManagedComboModel) projectCombo.getModel()).getIdAt(index)) }, null));
				}
			}
		});
		topPane.add(projectCombo);
		topPane.add(new JLabel("Volume:"));
		topPane.add(volumeCombo);
		add(topPane, BorderLayout.NORTH);
		JPanel bottomPane = new JPanel();
		bottomPane.add(new JLabel("Output File:"));
		bottomPane.add(fileField);
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exportButtonActionPerformed(evt);
			}
		});
		bottomPane.add(exportButton);
		add(bottomPane, BorderLayout.SOUTH);
	}//GEN-END:initComponents

	private void exportButtonActionPerformed(ActionEvent evt) {
		try {
			// All three inputs must be given; the file name is trimmed, so a name of only blanks
			// counts as empty.
			if (projectCombo.getSelectedItem() == null || volumeCombo.getSelectedItem() == null
					|| fileField.getText().trim().length() == 0) {
				JOptionPane.showMessageDialog(this, "Please choose a project and volume and name the output file.");
				return;
			}
			PopulateData data = new PopulateData();
			DelimiterData set = delimiters.getDelimiterData();
			// Copies every public field of DelimiterData into data by reflection. Field.set needs
			// data to be an instance of the field's declaring class, so data must be a
			// DelimiterData, and any public field added there is copied too.
			for (Field field : DelimiterData.class.getFields()) {
				field.set(data, field.get(set));
			}
			data.project_name = (String) projectCombo.getSelectedItem();
			data.volume_name = (String) volumeCombo.getSelectedItem();
			data.dataFilename = fileField.getText().trim();
			final ClientTask task = new TaskExportData(data);
			task.setCallback(new Runnable() {
				public void run() {
					Object result = task.getResult();
					if (result instanceof RunStats) {
						RunStats stats = (RunStats) result;
						// For example, 120 records, 480 pages and batches A and B give "Exported
						// 120 documents and 480 pages of A, B.", followed by the messages one per
						// line.
						result = "Exported " + stats.recordCount + " documents and " + stats.pageCount + " pages of "
							+ String.join(", ", stats.batchName) + ".\n" + String.join("\n", stats.message);
					}
					// Any result other than RunStats is shown as it came back.
					JOptionPane.showMessageDialog(ExportPage.this, result, "Export", JOptionPane.INFORMATION_MESSAGE);
				}
			});
			task.enqueue(this);
		} catch (Throwable th) {
			Log.quit(th);
		}
	}

	protected boolean exitPageCheck() {
		return true;
	}

	protected JMenuBar getPageJMenuBar() {
		return menuBar;
	}

	protected void tabSelected() {
		if (projectModel == null) {
			projectModel = new SQLManagedComboModel("ReportPage.projectCombo");
			projectModel.register();
			projectCombo.setModel(projectModel);
			delimiters = new DelimiterPanel(null);
			add(delimiters, BorderLayout.CENTER);
			delimiters.loadDelimiterNames(DelimiterPanel.DEFAULT);
		}
	}

	private JMenuBar menuBar;
	private JComboBox projectCombo;
	private JComboBox volumeCombo;
	private JTextField fileField;
	private JButton exportButton;

}
