/*
 * Public fields for MessageReader.decode to fill from the attributes of the same names; the int
 * fields need numeric text, or decoding fails with IOException.
 */
package common;

/** One page as the viewer shows it; sent as the attributes of an image_data reply. */
public class ImageData {

	public int page_id;
	public int child_id;
	public int batch_id;
	public String bates_number;
	public String boundary_flag;
	public String path;
	/** The page's document within its batch, counted from 1. */
	public int document_number;
	/** The first child of the page's child, document, folder and box, separated by commas. */
	public String ranges;

}
