/*
 * Registers the QC Batches for Team report with AbstractReport, with the team control only.
 */
package report;

/** QC Batches for Team: the batches in UQC, CodingQC or QA that the team's users worked. */
public class TeamBatchQCReport extends AbstractReport {

	public TeamBatchQCReport(ReportParameters parameters) {
		super(parameters, "QC Batches for Team", TEAM, false);
	}

}
