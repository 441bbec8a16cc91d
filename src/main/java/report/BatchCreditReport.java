/*
 * Registers the Completed Batches report with AbstractReport, with date and all-teams controls, a
 * flag and two ordering labels.
 */
package report;

/** Completed Batches: each batch a user finished between the dates, for a team or all. */
public class BatchCreditReport extends AbstractReport {

	public BatchCreditReport(ReportParameters parameters) {
		super(parameters, "Completed Batches", DATES | ALL_TEAMS, true, "Order by User", "Order by Date");
	}

}
