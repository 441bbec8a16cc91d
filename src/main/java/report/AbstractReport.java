/*
 * Drives a report from the shared parameter panel. initializeControls enables and labels the
 * controls the report uses, enableControls gates the Generate button on them, and generate
 * collects their values into the query's parameters. The uses bit set decides every step. generate
 * adds values in the query's parameter order: project, team, dates, days, then order flags.
 */
package report;

import client.ClientTask;
import client.TaskExecuteQuery;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import model.ManagedComboModel;
import model.ResultSetTableModel;

/** A report over the shared parameter controls: it enables the controls it uses, and generates
 *  its named query report.<class name>. The query takes, in this order, those of the project id,
 *  the team id (0 for all teams), the start and end dates (yyyy-MM-dd), the days and the two
 *  order flags (Yes or No) that the report uses.
 */
public abstract class AbstractReport {

	/**
	 * Bit flags combined with |, so PROJECT | DATES is 9. TEAM needs a chosen team; ALL_TEAMS lets
	 * no team stand for all teams.
	 */
	protected static final int PROJECT = 1, TEAM = 2, ALL_TEAMS = 4, DATES = 8, DAYS = 16;

	protected final ReportParameters parameters;
	private final String title;
	private final int uses;
	private final String[] orders;
	private final boolean sums;
	private boolean initialized = false;

	/** orders: the texts of the order boxes that the report uses; sums: a totals row is shown. */
	protected AbstractReport(ReportParameters parameters, String title, int uses, boolean sums, String... orders) {
		this.parameters = parameters;
		this.title = title;
		this.uses = uses;
		this.sums = sums;
		this.orders = orders;
	}

	private boolean uses(int parameter) {
		return (uses & parameter) != 0;
	}

	/** Sets the controls for the report, and clears the team so that all teams can be chosen. */
	public void initializeControls() {
		// Set first, so the enableControls call below does not call back here.
		initialized = true;
		if (uses(ALL_TEAMS)) {
			// Index -1 leaves the team blank, which generate sends as 0.
			parameters.getTeamCombo().setSelectedIndex(-1);
		}
		parameters.getProjectCombo().setEnabled(uses(PROJECT));
		parameters.getTeamCombo().setEnabled(uses(TEAM | ALL_TEAMS));
		parameters.getDateField().setEnabled(uses(DATES));
		parameters.getEndDateField().setEnabled(uses(DATES));
		parameters.getDaysField().setEnabled(uses(DAYS));
		parameters.getDaysField().setEditable(uses(DAYS));
		JCheckBox[] boxes = { parameters.getOrderCheckBox(), parameters.getOrderCheckBox2() };
		for (int i = 0; i < 2; i++) {
			// Boxes past the report's orders are hidden and cleared.
			boxes[i].setVisible(i < orders.length);
			boxes[i].setText(i < orders.length ? orders[i] : "");
		}
		enableControls();
	}

	/** Generate is enabled once every parameter that the report needs is given. A report chosen
	 *  by this call sets its controls first.
	 */
	public void enableControls() {
		if (!initialized) {
			initializeControls();
			return;
		}
		String days = parameters.getDaysField().getText().trim();
		// The regex is checked before parseInt, so text such as 3a disables the button instead of
		// throwing.
		parameters.getGenerateButton().setEnabled((!uses(PROJECT) || parameters.getProjectCombo().getSelectedIndex() >= 0)
			&& (!uses(TEAM) || parameters.getTeamCombo().getSelectedIndex() >= 0)
			&& (!uses(DATES) || parameters.getDateField().getDate() != null && parameters.getEndDateField().getDate() != null)
			&& (!uses(DAYS) || days.matches("[0-9]+") && Integer.parseInt(days) > 0));
	}

	/** Runs the report's query and shows its rows in the result window. */
	public void generate() {
		List<String> values = new ArrayList<String>();
		final StringBuilder described = new StringBuilder();
		if (uses(PROJECT)) {
			values.add(Integer.toString(id(parameters.getProjectCombo())));
			described.append("Project: ").append(parameters.getProjectCombo().getSelectedItem()).append("   ");
		}
		if (uses(TEAM | ALL_TEAMS)) {
			// When no team is chosen, 0 is sent and described as All.
			int team = parameters.getTeamCombo().getSelectedIndex() < 0 ? 0 : id(parameters.getTeamCombo());
			values.add(Integer.toString(team));
			described.append("Team: ").append(team == 0 ? "All" : parameters.getTeamCombo().getSelectedItem()).append("   ");
		}
		if (uses(DATES)) {
			// Start and end dates are added in that order and described from the last two values.
			values.add(parameters.getDateField().getTextField().getText());
			values.add(parameters.getEndDateField().getTextField().getText());
			described.append("From ").append(values.get(values.size() - 2)).append(" to ").append(values.get(values.size() - 1)).append("   ");
		}
		if (uses(DAYS)) {
			values.add(parameters.getDaysField().getText().trim());
			described.append("Days: ").append(values.get(values.size() - 1));
		}
		JCheckBox[] boxes = { parameters.getOrderCheckBox(), parameters.getOrderCheckBox2() };
		for (int i = 0; i < orders.length; i++) {
			// Only as many flags as the report has orders are sent, in box order.
			values.add(boxes[i].isSelected() ? "Yes" : "No");
		}
		// A subclass named Weekly runs the query report.Weekly.
		final ClientTask task = new TaskExecuteQuery("report." + getClass().getSimpleName(), values.toArray(new String[0]), true);
		task.setCallback(new Runnable() {
			public void run() {
				// The dialog opens when the result arrives, titled with the report and its
				// parameter line, such as Project: P   Team: All.
				new ReportDialog(JOptionPane.getFrameForComponent(parameters.getGenerateButton()), title, described.toString(),
					new ResultSetTableModel((ResultSet) task.getResult()), sums).setVisible(true);
			}
		});
		task.enqueue(parameters.getGenerateButton());
	}

	private static int id(JComboBox combo) {
		// The combo's model must be a ManagedComboModel; the selected index is turned into that
		// row's id.
		return ((ManagedComboModel) combo.getModel()).getIdAt(combo.getSelectedIndex());
	}

}
