/*
 * Holds run totals as public fields: record, page and select-status counts starting at zero, plus
 * untyped lists of batch names and messages starting empty.
 */
package export;

import java.util.ArrayList;

public class RunStats {
	
	public ArrayList batchName;
	public int recordCount;
	public int pageCount;
	public int selectStatus;
	public ArrayList message;
	
	public RunStats() {
		batchName = new ArrayList();
		recordCount = 0;
		pageCount = 0;
		selectStatus = 0;
		message = new ArrayList();
	}

}
