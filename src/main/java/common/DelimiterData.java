/*
 * A plain carrier whose public String fields MessageWriter.encode turns into attributes and
 * MessageReader.decode fills back. A null field is not sent, and a field whose attribute is absent
 * stays null.
 */
package common;

/** A named set of the delimiters and date conventions of a delimited data file. A set that carries
 *  only its name is deleted.
 */
public class DelimiterData {

	public String delimiter_set_name;
	public String field_delimiter;
	public String text_qualifier;
	public String value_separator;
	public String name_delimiter;
	public String org_delimiter;
	public String date_format;
	public String missing_date;
	public String missing_year;
	public String missing_month;
	public String missing_day;
	public String missing_date_character;
	public String uppercase_names;
	public String uppercase;
	public String force;

}
