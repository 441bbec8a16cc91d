/*
 * Holds one exported page's bates number, which starts empty rather than null.
 */
package export;

/** A page as the export writes it. */
public class PageData {

	public String bates_number = "";

}
