/*
 * Registers the Payroll Summary report with AbstractReport, with the date controls and the flag
 * set.
 */
package report;

/** Payroll Summary: per user, the work done between the dates at its unit prices. */
public class PayrollSummaryReport extends AbstractReport {

	public PayrollSummaryReport(ReportParameters parameters) {
		super(parameters, "Payroll Summary", DATES, true);
	}

}
