/*
 * The prices are Strings rather than numbers, so an unset price can travel as empty text while the
 * ids travel as integers.
 */
package common;

/** The unit prices of a project (volume 0) or a volume at one field level; each price is a
 *  number with two decimals, or empty where none is set.
 */
public class UnitpriceData {

	public int unitprice_id;
	public int project_id;
	public int volume_id;
	public int field_level;
	public String unitize_page_price;
	public String unitize_doc_price;
	public String uqc_page_price;
	public String uqc_doc_price;
	public String coding_page_price;
	public String coding_doc_price;
	public String codingqc_page_price;
	public String codingqc_doc_price;

}
