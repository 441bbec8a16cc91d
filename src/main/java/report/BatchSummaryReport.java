/*
 * Registers the Project Summary report with AbstractReport, with the project control and the flag
 * set.
 */
package report;

/** Project Summary: per status, the project's batches, documents and pages. */
public class BatchSummaryReport extends AbstractReport {

	public BatchSummaryReport(ReportParameters parameters) {
		super(parameters, "Project Summary", PROJECT, true);
	}

}
