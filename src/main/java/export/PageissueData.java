/*
 * Page data with a sequence number and issue name, starting at 0 and empty.
 */
package export;

public class PageissueData  extends PageData {
	
	public int sequence;
	public String issueName;

	public PageissueData() {
		sequence = 0;
		issueName = "";
	}

}
