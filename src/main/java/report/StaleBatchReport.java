/*
 * Registers the Stale Batches report with AbstractReport, with the days control only.
 */
package report;

/** Stale Batches: open batches untouched for more than the days given. */
public class StaleBatchReport extends AbstractReport {

	public StaleBatchReport(ReportParameters parameters) {
		super(parameters, "Stale Batches", DAYS, false);
	}

}
