/*
 * Registers the Open Batches for Team report with AbstractReport, with the team control only.
 */
package report;

/** Open Batches for Team: the batches that the team's users have open. */
public class TeamBatchOpenReport extends AbstractReport {

	public TeamBatchOpenReport(ReportParameters parameters) {
		super(parameters, "Open Batches for Team", TEAM, false);
	}

}
