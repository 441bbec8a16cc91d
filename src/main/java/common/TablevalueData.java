/*
 * Its public field names are the attribute names that tablevalue_data uses.
 */
package common;

/** A value of a lookup table as tablevalue_data carries it: id 0 adds the value; level -1
 *  deletes old_value from the table.
 */
public class TablevalueData {

	public int tablevalue_id;
	public int tablespec_id;
	public String value;
	public int level;
	public String old_value;

}
