/*
 * Acts as the ReportParameters source, giving each report this instance's Swing controls. One test
 * checks which controls each report enables and when its Generate button turns on; the others
 * check the rows a generated report shows. data() creates project Reported once for the class.
 * generate() runs a report on the Swing thread, finds the ReportDialog that TestServer.window
 * locates, reads its private table and disposes the dialog.
 */
package report;

import static org.junit.jupiter.api.Assertions.*;
import static server.TestServer.field;
import static server.TestServer.insert;
import static server.TestServer.waitFor;
import static server.TestServer.window;

import beans.DateSelectionField;
import beans.LIntegerField;

import client.Global;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import model.SQLManagedComboModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.TestServer;

class ReportTest implements ReportParameters {

	static int project;

	/**
	 * Instance fields, so under JUnit's default per-method lifecycle each test starts with fresh
	 * controls.
	 */
	JComboBox projectCombo = new JComboBox(), teamCombo = new JComboBox();
	DateSelectionField dateField = new DateSelectionField(), endDateField = new DateSelectionField();
	JTextField daysField = new LIntegerField();
	JCheckBox order = new JCheckBox(), order2 = new JCheckBox();
	JButton generate = new JButton();

	public JComboBox getProjectCombo() { return projectCombo; }
	public JComboBox getTeamCombo() { return teamCombo; }
	public DateSelectionField getDateField() { return dateField; }
	public DateSelectionField getEndDateField() { return endDateField; }
	public JTextField getDaysField() { return daysField; }
	public JCheckBox getOrderCheckBox() { return order; }
	public JCheckBox getOrderCheckBox2() { return order2; }
	public JButton getGenerateButton() { return generate; }

	/** A project Reported: volume R1 priced 2.00 a unitized page, batches 1 (UQC, 3 pages in 2
	 *  documents) and 2 (Unitize, 1 page), and WORKER's finished Unitize rows in February 2001.
	 */
	@BeforeAll
	static void data() throws Exception {
		Global.theServerConnection = TestServer.login("ADMIN", "ADMIN");
		try (Connection con = TestServer.database()) {
			project = insert(con, "INSERT INTO project (project_name) VALUES ('Reported')");
			int volume = insert(con, "INSERT INTO volume (project_id, volume_name) VALUES (?, 'R1')", project);
			int worker = insert(con, "INSERT INTO users (user_name, password) VALUES ('REPORTER', '')");
			int uqc = insert(con, "INSERT INTO batch (volume_id, batch_number, status) VALUES (?, 1, 'UQC')", volume);
			int unitize = insert(con, "INSERT INTO batch (volume_id, batch_number, status) VALUES (?, 2, 'Unitize')", volume);
			String page = "INSERT INTO page (volume_id, batch_id, child_id, seq, bates_number, boundary_flag, path) VALUES (?, ?, 0, ?, 'R', ?, '')";
			insert(con, page, volume, uqc, 1, "D");
			insert(con, page, volume, uqc, 2, "");
			insert(con, page, volume, uqc, 3, "D");
			insert(con, page, volume, unitize, 4, "D");
			insert(con, "INSERT INTO unitprice (project_id, volume_id, field_level, unitize_page_price) VALUES (?, ?, 0, 2.00)", project, volume);
			String history = "INSERT INTO batchhistory (batch_id, users_id, status, start_time, end_time, documents, pages) VALUES (?, ?, ?, ?, ?, ?, ?)";
			insert(con, history, uqc, worker, "Unitize", "2001-02-03 09:00:00", "2001-02-03 10:00:00", 2, 3);
			insert(con, history, unitize, worker, "Unitize", "2001-02-04 09:00:00", "2001-02-04 10:00:00", 1, 1);
		}
	}

	/** Generates the report and returns the rows of its window, the first column first. */
	List<String> generate(AbstractReport report) throws Exception {
		// invokeAndWait makes the report build its dialog on the event thread before the window is
		// looked up.
		SwingUtilities.invokeAndWait(() -> report.generate());
		ReportDialog dialog = window(ReportDialog.class);
		JTable table = (JTable) field(dialog, "table");
		List<String> rows = new ArrayList<String>();
		for (int row = 0; row < table.getRowCount(); row++) {
			StringBuilder line = new StringBuilder();
			for (int column = 0; column < table.getColumnCount(); column++) {
				// Cells are joined by single spaces, so an empty cell shows as a double space, as
				// in "Total  3 4".
				line.append(column > 0 ? " " : "").append(table.getValueAt(row, column));
			}
			rows.add(line.toString());
		}
		// Closes the dialog so the next generate() call finds the new one.
		SwingUtilities.invokeAndWait(() -> dialog.dispose());
		return rows;
	}

	void selectProject() throws Exception {
		// The model loads after register(), so selecting "Reported" has to wait until waitFor sees
		// rows.
		SQLManagedComboModel model = new SQLManagedComboModel("ReportPage.projectCombo");
		model.register();
		projectCombo.setModel(model);
		waitFor(() -> model.getSize() > 0);
		projectCombo.setSelectedItem("Reported");
	}

	void february() {
		// The range covers both batchhistory rows, on 3 and 4 February.
		dateField.setDate(java.sql.Date.valueOf("2001-02-01"));
		endDateField.setDate(java.sql.Date.valueOf("2001-02-28"));
	}

	@Test
	void generateWaitsForTheParametersThatTheReportNeeds() throws Exception {
		// A DummyReport never enables Generate.
		new DummyReport(this).initializeControls();
		assertFalse(generate.isEnabled());
		AbstractReport summary = new BatchSummaryReport(this);
		summary.initializeControls();
		assertTrue(projectCombo.isEnabled());
		assertFalse(order.isVisible());
		// The summary needs a project, so Generate stays off until one is selected.
		assertFalse(generate.isEnabled());
		selectProject();
		summary.enableControls();
		assertTrue(generate.isEnabled());

		AbstractReport stale = new StaleBatchReport(this);
		// Set to false first, to show that initializeControls makes the days field editable.
		daysField.setEditable(false);
		stale.initializeControls();
		assertTrue(daysField.isEditable());
		assertFalse(generate.isEnabled());
		// A day count of 0 leaves Generate off; 3 turns it on.
		daysField.setText("0");
		stale.enableControls();
		assertFalse(generate.isEnabled());
		daysField.setText("3");
		stale.enableControls();
		assertTrue(generate.isEnabled());

		new BatchReport(this).initializeControls();
		new OpenBatchReport(this).enableControls(); // chosen as ReportPage chooses it
		// Neither the project combo nor the order box is left active.
		assertFalse(projectCombo.isEnabled() || order.isVisible());

		teamCombo.addItem("Blue");
		AbstractReport credit = new BatchCreditReport(this);
		credit.initializeControls();
		// The credit report clears the team selection even though "Blue" was available.
		assertEquals(-1, teamCombo.getSelectedIndex()); // all teams
		assertEquals("Order by Date", order2.getText());
		assertFalse(generate.isEnabled());
		// Generate is enabled only once both dates are set.
		february();
		credit.enableControls();
		assertTrue(generate.isEnabled());
	}

	@Test
	void theProjectSummaryCountsBatchesDocumentsAndPagesPerStatus() throws Exception {
		selectProject();
		// UQC: 1 batch, 2 documents, 3 pages. Unitize: 1, 1, 1. Totals: 2 batches, 3 documents, 4
		// pages.
		assertEquals(List.of("UQC 1 2 3", "Unitize 1 1 1", "Total 2 3 4"), generate(new BatchSummaryReport(this)));
	}

	@Test
	void theDailyTotalsAndThePayrollSumTheWorkOfTheDates() throws Exception {
		february();
		assertEquals(List.of("2001-02-03 Unitize 2 3", "2001-02-04 Unitize 1 1", "Total  3 4"), generate(new DailyTotalReport(this)));
		// Pay is 4 unitized pages × 2.00 = 8.00.
		assertEquals(List.of("REPORTER 3 4 8.00", "Total 3 4 8.00"), generate(new PayrollSummaryReport(this)));
		assertEquals(List.of("REPORTER Unitize 3 4 8.00", "REPORTER Total 3 4 8.00"), generate(new PayrollTotalsReport(this)));
	}

}
