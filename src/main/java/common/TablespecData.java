/*
 * Carried field by field as attributes named like the fields, through MessageWriter.encode and
 * MessageReader.decode.
 */
package common;

/** A lookup table as tablespec_data carries it; a delete carries an empty table_type. */
public class TablespecData {

	public int tablespec_id;
	public String table_name;
	/** name or text */
	public String table_type;
	/** 0 for all projects */
	public int project_id;
	/** Required or "" */
	public String requirement;
	/** CoderAdd or "" */
	public String updateable;

}
