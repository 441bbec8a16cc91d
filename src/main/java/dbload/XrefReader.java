/*
 * Parses four cross-reference formats into one list of page rows. read dispatches on the type
 * code: DoculeX tables go to doculex, and the text formats are read line by line. IPRO and Opticon
 * lines each describe one page, while Summation lines carry a pending bates number and directory
 * forward from earlier lines. Every image path goes through path, which makes it relative and
 * appends it to imagePath.
 */
package dbload;

import com.linuxense.javadbf.DBFReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Reads an image cross-reference file into its pages, in file order: { bates number, image path,
 *  boundary flag }. The image path is the file's path below imagePath; the flag is D where a
 *  document starts, C a child, F a folder, B a box, else "". A malformed line is an IOException
 *  that names its line.
 */
public class XrefReader implements XrefConstants {

	public static List<String[]> read(int fileType, File file, String imagePath) throws IOException {
		List<String[]> pages = new ArrayList<String[]>();
		if (fileType == DOCULEX) {
			doculex(file, imagePath, pages);
			return pages;
		}
		// ISO-8859-1 maps every byte to a character, so no byte fails decoding.
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
		String bates = null;
		String directory = null;
		for (int n = 1; n <= lines.size(); n++) {
			String line = lines.get(n - 1).trim();
			// Lines that match no branch of the chosen type, such as other IPRO records, are
			// skipped.
			if (fileType == IPRO && line.startsWith("IM,")) {
				// IM,bates,flag,offset,@volume;directory;file;type,rotation
				String[] fields = line.split(",", -1);
				String[] image = fields.length > 4 ? fields[4].split(";") : new String[0];
				if (image.length < 3 || !fields[2].trim().matches("[DCFB]?")) {
					throw new IOException("line " + n + ": not an IM line");
				}
				// With @V;VOL\IMG;P1.TIF as the image field, the path is imagePath plus
				// VOL/IMG/P1.TIF.
				pages.add(new String[] { fields[1].trim(), path(imagePath, image[1], image[2]), fields[2].trim() });
			} else if (fileType == OPTICON && line.length() > 0) {
				// bates,volume,path,Y at a document's first page,folder break,box break,pages
				String[] fields = line.split(",", -1);
				if (fields.length < 4 || fields[0].trim().length() == 0) {
					throw new IOException("line " + n + ": not an image line");
				}
				// When several are Y, box outranks folder, which outranks document start.
				String flag = fields.length > 5 && "Y".equals(fields[5].trim()) ? "B"
					: fields.length > 4 && "Y".equals(fields[4].trim()) ? "F" : "Y".equals(fields[3].trim()) ? "D" : "";
				pages.add(new String[] { fields[0].trim(), path(imagePath, fields[2]), flag });
			} else if (fileType == SUMMATION && line.startsWith("@T ")) {
				bates = line.substring(3).trim();
			} else if (fileType == SUMMATION && line.startsWith("@D ")) {
				directory = line.substring(3).trim().replaceFirst("^@I", "");
			} else if (fileType == SUMMATION && line.length() > 0 && !line.startsWith("@")) {
				// An image of the document that the last @T opened; its later pages are named by their files.
				if (bates == null && directory == null) {
					throw new IOException("line " + n + ": an image before @T and @D");
				}
				// With @T A1, then @D @I\IMG, then A1.TIF and A2.TIF, the pages are A1 with
				// IMG/A1.TIF and D, then A2 with IMG/A2.TIF and "".
				String name = line.replaceFirst("\\.[^.]*$", "");
				// Only the first image after an @T takes its bates number and D. Clearing bates
				// makes the document's later images take their file names without extension.
				boolean first = bates != null;
				pages.add(new String[] { first ? bates : name, path(imagePath, directory == null ? "" : directory, line), first ? "D" : "" });
				bates = null;
			}
		}
		return pages;
	}

	/** A dBase table whose records hold the bates number, the image path and the boundary flag (D, C, F,
	 *  B, or Y for D), in that order.
	 */
	private static void doculex(File file, String imagePath, List<String[]> pages) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			DBFReader reader = new DBFReader(in);
			if (reader.getFieldCount() < 3) {
				throw new IOException("record 1: fewer than three fields");
			}
			Object[] record;
			while ((record = reader.nextRecord()) != null) {
				String flag = record[2] == null ? "" : record[2].toString().trim();
				if (record[0] == null || record[1] == null || !flag.matches("[DCFBY]?")) {
					// Each earlier record added a page, so pages.size() + 1 is this record's
					// number.
					throw new IOException("record " + (pages.size() + 1) + ": no bates number, image or flag");
				}
				pages.add(new String[] { record[0].toString().trim(), path(imagePath, record[1].toString()), flag.replace('Y', 'D') });
			}
		} catch (RuntimeException e) {
			throw new IOException("not a dBase file: " + e.getMessage(), e);
		}
	}

	/** The parts joined below imagePath with "/", without a drive or a leading separator. */
	private static String path(String imagePath, String... parts) {
		// Drive letters, backslashes and repeated slashes are normalised, so C:\IMG\\A.TIF becomes
		// IMG/A.TIF. imagePath is prefixed as given, with no separator added.
		String path = String.join("/", parts).trim().replace('\\', '/').replaceFirst("^[A-Za-z]:", "").replaceAll("/+", "/");
		return imagePath + path.replaceFirst("^/", "");
	}

}
