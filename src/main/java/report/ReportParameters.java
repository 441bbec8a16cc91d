/*
 * Contract through which every report reaches the shared controls: project and team combos, start
 * and end dates, a days field, two order check boxes, and the Generate button that a report can
 * enable or disable.
 */
package report;

import beans.DateSelectionField;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/** The parameter controls that the reports share (ReportPage's). The combos' models are
 *  model.ManagedComboModels of (id, name) rows.
 */
public interface ReportParameters {

	JComboBox getProjectCombo();

	JComboBox getTeamCombo();

	DateSelectionField getDateField();

	DateSelectionField getEndDateField();

	JTextField getDaysField();

	JCheckBox getOrderCheckBox();

	JCheckBox getOrderCheckBox2();

	JButton getGenerateButton();

}
