/*
 * A ProjectSelectionDialog fixed to the QA status, so it lists and opens volumes.
 */
package ui;

import javax.swing.JFrame;

/** Lists the volumes with documents for QA; OK opens one in the viewer in QA mode. */
public class QAVolumeSelectionDialog extends ProjectSelectionDialog {

	public QAVolumeSelectionDialog(JFrame owner) {
		super(owner, "QA");
	}

}
