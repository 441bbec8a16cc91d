/*
 * Registers the Daily Totals report with AbstractReport, with the date controls and the flag set.
 */
package report;

/** Daily Totals: per day and activity, the documents and pages done. */
public class DailyTotalReport extends AbstractReport {

	public DailyTotalReport(ReportParameters parameters) {
		super(parameters, "Daily Totals", DATES, true);
	}

}
