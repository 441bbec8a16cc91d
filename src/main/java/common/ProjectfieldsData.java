/*
 * Public fields that encode and decode carry as attributes of the same names; the int fields
 * always travel, since encode skips only null values.
 */
package common;

/** A field of a project as projectfields_data carries it; one with an empty field_type is
 *  deleted.
 */
public class ProjectfieldsData {

	public int projectfields_id;
	public int project_id;
	public String field_name;
	/** A kind of beans.IbaseConstants: name, text, date or unsigned. */
	public String field_type;
	/** 1 child, 2 document, 3 folder, 4 box. */
	public int field_level;
	/** The table that checks the values, or 0. */
	public int tablespec_id;
	/** The field's position. */
	public int sequence;

}
