/*
 * Extends DelimiterData so that one encode call sends the delimiter settings and the file's names
 * together.
 */
package common;

/** A delimited data file of a project's volume, with the delimiter set it is written in; force
 *  Yes replaces the values that documents hold already.
 */
public class PopulateData extends DelimiterData {

	public String project_name;
	public String volume_name;
	public String dataFilename;

}
