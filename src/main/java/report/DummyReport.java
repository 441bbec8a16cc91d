/*
 * Placeholder report with no title and no controls: enabling it turns Generate off, and generating
 * does nothing.
 */
package report;

/** The Reports page before a report is picked: no controls, and Generate off. */
public class DummyReport extends AbstractReport {

	public DummyReport(ReportParameters parameters) {
		super(parameters, "", 0, false);
	}

	public void enableControls() {
		parameters.getGenerateButton().setEnabled(false);
	}

	public void generate() {
	}

}
