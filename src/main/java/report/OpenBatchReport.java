/*
 * Registers the All Open Batches report with AbstractReport, with no parameter controls and the
 * flag clear.
 */
package report;

/** All Open Batches: every batch a user has open, and since when. */
public class OpenBatchReport extends AbstractReport {

	public OpenBatchReport(ReportParameters parameters) {
		super(parameters, "All Open Batches", 0, false);
	}

}
