/*
 * Registers the Payroll report with AbstractReport, with the date controls and the flag clear,
 * unlike Payroll Summary.
 */
package report;

/** Payroll: per user and activity, the work done between the dates at its unit prices, with a
 *  total per user.
 */
public class PayrollTotalsReport extends AbstractReport {

	public PayrollTotalsReport(ReportParameters parameters) {
		super(parameters, "Payroll", DATES, false);
	}

}
