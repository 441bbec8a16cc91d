/*
 * Splits and joins lines of a delimited file, and converts dates between a delimiter set's text
 * format and the stored yyyyMMdd form. Every method reads its delimiters, qualifier, date format
 * and missing-part markers from the DelimiterData it is given. So split and join, or toStored and
 * fromStored, agree only when they are passed the same set.
 */
package dbload;

import common.DelimiterData;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The lines and dates of a delimited data file, as a delimiter set writes them. Dates are stored
 *  as yyyyMMdd, with zeros for unknown parts.
 */
public class Delimited {

	/** The fields of a line, split at the field delimiter outside the text qualifier. */
	public static List<String> split(String line, DelimiterData set) {
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length();) {
			// An empty qualifier would match at every position without advancing, so it turns
			// quoting off. Qualifiers are dropped and toggle quoting: with qualifier " and
			// delimiter , the line "a,b",c gives a,b and c. A doubled qualifier leaves nothing.
			if (set.text_qualifier.length() > 0 && line.startsWith(set.text_qualifier, i)) {
				quoted = !quoted;
				i += set.text_qualifier.length();
			} else if (!quoted && line.startsWith(set.field_delimiter, i)) {
				fields.add(field.toString());
				field.setLength(0);
				i += set.field_delimiter.length();
			} else {
				field.append(line.charAt(i++));
			}
		}
		// The last field is added after the loop, so an empty line gives one empty field.
		fields.add(field.toString());
		return fields;
	}

	/** The line of the fields, each inside the text qualifier. */
	public static String join(List<String> fields, DelimiterData set) {
		StringBuilder line = new StringBuilder();
		for (String field : fields) {
			// The delimiter is added only once the line holds something; each field is wrapped in
			// the qualifier as it stands.
			line.append(line.length() > 0 ? set.field_delimiter : "").append(set.text_qualifier).append(field).append(set.text_qualifier);
		}
		return line.toString();
	}

	/** The date written in the set's date format as yyyyMMdd, or null when it is no date. */
	public static String toStored(String text, DelimiterData set) {
		String format = set.date_format;
		if (text.equals(set.missing_date)) {
			return "00000000";
		}
		if (text.length() != format.length()) {
			return null;
		}
		StringBuilder year = new StringBuilder(), month = new StringBuilder(), day = new StringBuilder();
		for (int i = 0; i < format.length(); i++) {
			char c = format.charAt(i);
			// Letters pick the part a text character belongs to, and any other format character
			// must appear as is: with format MM/dd/yyyy, 03/15/2021 gives 20210315.
			StringBuilder part = c == 'y' ? year : c == 'M' ? month : c == 'd' ? day : null;
			if (part != null) {
				part.append(text.charAt(i));
			} else if (c != text.charAt(i)) {
				return null;
			}
		}
		String stored = (year.toString().equals(set.missing_year) ? "0000" : year.toString())
			+ (month.toString().equals(set.missing_month) ? "00" : month.toString())
			+ (day.toString().equals(set.missing_day) ? "00" : day.toString());
		// Only a format with four y, two M and two d can give eight digits.
		if (!stored.matches("[0-9]{8}")) {
			return null;
		}
		// Year 0 is checked as 2000, a leap year, so 00000229 passes while 20210229 gives null;
		// month 13 also gives null.
		int y = Integer.parseInt(stored.substring(0, 4)), m = Integer.parseInt(stored.substring(4, 6)), d = Integer.parseInt(stored.substring(6));
		try {
			// Unknown parts stand for any that makes a real date.
			LocalDate.of(y == 0 ? 2000 : y, m == 0 ? 1 : m, d == 0 ? 1 : d);
			return stored;
		} catch (DateTimeException e) {
			return null;
		}
	}

	/** The stored date in the set's date format. */
	public static String fromStored(String stored, DelimiterData set) {
		if (stored.equals("00000000")) {
			return set.missing_date;
		}
		String year = stored.substring(0, 4), month = stored.substring(4, 6), day = stored.substring(6);
		// Unknown parts become the set's markers: with format yyyy-MM-dd, 20210300 gives 2021-03-
		// followed by missing_day.
		return set.date_format.replace("yyyy", year.equals("0000") ? set.missing_year : year)
			.replace("MM", month.equals("00") ? set.missing_month : month).replace("dd", day.equals("00") ? set.missing_day : day);
	}

}
