/*
 * Registers the All Batches for Project report with AbstractReport, with the project control and
 * one ordering label.
 */
package report;

/** All Batches for Project: each batch with its volume, status, last user and last change. */
public class BatchReport extends AbstractReport {

	public BatchReport(ReportParameters parameters) {
		super(parameters, "All Batches for Project", PROJECT, false, "Order by Status");
	}

}
