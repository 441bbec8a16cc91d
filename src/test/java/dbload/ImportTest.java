/*
 * Drives XrefReader over the IPRO, Opticon, Summation and DocuLex cross-reference formats, then
 * runs TaskImportData end to end against TestServer. start() logs in as ADMIN and creates one temp
 * directory; file() writes text into it. pages() flattens each page array into one trimmed,
 * space-joined string. PopulateTest calls start() and reuses admin, dir and file(), so their
 * behaviour is shared by both classes.
 */
package dbload;

import static org.junit.jupiter.api.Assertions.*;

import client.Global;
import client.ServerConnection;
import client.Sql;
import client.TaskImportData;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.TestServer;

class ImportTest {

	/**
	 * Copied into Global.theServerConnection by importFile before each task, because the task
	 * reads its connection from that global.
	 */
	static ServerConnection admin;
	static File dir;

	@BeforeAll
	static void start() throws Exception {
		admin = TestServer.login("ADMIN", "ADMIN");
		dir = Files.createTempDirectory("xref").toFile();
	}

	static File file(String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.writeString(file.toPath(), text);
		return file;
	}

	static List<String> pages(int fileType, File file) throws Exception {
		List<String> pages = new ArrayList<String>();
		for (String[] page : XrefReader.read(fileType, file, "img/")) {
			// trim() drops the space left by an empty last element: ["A2",
			// "img/IMAGES/001/A2.TIF", ""] joins to "A2 img/IMAGES/001/A2.TIF " and is trimmed.
			pages.add(String.join(" ", page).trim());
		}
		return pages;
	}

	@Test
	void eachReaderGivesThePagesWithTheirImagesAndBoundaries() throws Exception {
		// Each IM line gives the bates number, the boundary flag and the path built from the
		// dir;file part after the volume, with backslashes turned to slashes and "img/" prepended.
		// The FT line yields no page.
		assertEquals(List.of("A1 img/IMAGES/001/A1.TIF D", "A2 img/IMAGES/001/A2.TIF", "A3 img/IMAGES/002/A3.TIF C"),
			pages(XrefConstants.IPRO, file("x.lfp", "IM,A1,D,0,@VOL1;IMAGES\\001;A1.TIF;2,0\nIM,A2, ,0,@VOL1;IMAGES\\001;A2.TIF;2,0\n"
				+ "FT,ignored\nIM,A3,C,0,@VOL1;IMAGES\\002;A3.TIF;2,0\n")));
		// As expected here, Y in the fourth and sixth fields gives B (B1), Y in the fourth alone
		// gives D (B3), and none gives no flag. The drive prefix "D:\" is dropped from the path.
		assertEquals(List.of("B1 img/IMAGES/B1.TIF B", "B2 img/IMAGES/B2.TIF", "B3 img/IMAGES/B3.TIF D"),
			pages(XrefConstants.OPTICON, file("x.opt", "B1,VOL1,D:\\IMAGES\\B1.TIF,Y,,Y,2\nB2,VOL1,D:\\IMAGES\\B2.TIF,,,,\n"
				+ "B3,VOL1,D:\\IMAGES\\B3.TIF,Y,,,1\n")));
		assertEquals(List.of("C1 img/IMAGES/C1.TIF D", "C2 img/IMAGES/C2.TIF", "C3 img/IMAGES/X/C3.TIF D"),
			pages(XrefConstants.SUMMATION, file("x.dii", "@T C1\n@D @I\\IMAGES\\\nC1.TIF\nC2.TIF\n\n@T C3\n@D @I\\IMAGES\\X\\\nC3.TIF\n")));
		File dbf = new File(dir, "x.dbf");
		try (FileOutputStream out = new FileOutputStream(dbf)) {
			DBFWriter writer = new DBFWriter(out);
			// BATES, PATH and BREAK columns; a Y in BREAK marks a document start, so D1 gets D and
			// D2 gets no flag.
			writer.setFields(new DBFField[] { new DBFField("BATES", DBFDataType.CHARACTER, 20),
				new DBFField("PATH", DBFDataType.CHARACTER, 60), new DBFField("BREAK", DBFDataType.CHARACTER, 1) });
			writer.addRecord(new Object[] { "D1", "IMAGES\\D1.TIF", "Y" });
			writer.addRecord(new Object[] { "D2", "IMAGES\\D2.TIF", "" });
			writer.close();
		}
		assertEquals(List.of("D1 img/IMAGES/D1.TIF D", "D2 img/IMAGES/D2.TIF"), pages(XrefConstants.DOCULEX, dbf));
	}

	/**
	 * run() executes the task on the calling thread, so the result string, "ok" or an error
	 * message, is ready when it returns.
	 */
	static String importFile(String volume, File file, int fileType, String replace, String split) throws Exception {
		Global.theServerConnection = admin;
		TaskImportData task = new TaskImportData("Imported", volume, 2, fileType, file.getPath(), "img/", replace, split);
		task.run();
		return (String) task.getResult();
	}


	@Test
	void anImportCutsBatchesWithoutSplittingDocumentsAndReplacesOnlyWhenAsked() throws Exception {
		// Y marks first pages, giving three documents: P1 to P3, P4, and P5.
		File opt = file("v.opt", "P1,V,P1.TIF,Y\nP2,V,P2.TIF,\nP3,V,P3.TIF,\nP4,V,P4.TIF,Y\nP5,V,P5.TIF,Y\n");
		assertEquals("ok", importFile("IMP1", opt, XrefConstants.OPTICON, "No", "No"));
		try (java.sql.Connection con = TestServer.database()) {
			// One row per batch: its page count, lowest status and number of distinct children.
			ResultSet rs = con.createStatement().executeQuery("SELECT b.batch_number, COUNT(*), MIN(b.status), COUNT(DISTINCT p.child_id)"
				+ " FROM page p JOIN batch b ON b.batch_id = p.batch_id JOIN volume v ON v.volume_id = p.volume_id"
				+ " WHERE v.volume_name = 'IMP1' GROUP BY b.batch_number ORDER BY b.batch_number");
			List<String> batches = new ArrayList<String>();
			while (rs.next()) {
				batches.add(rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4));
			}
			// The three-page document stays whole in batch one, and the two one-page documents
			// share batch two.
			assertEquals(List.of("3 Unitize 1", "2 Unitize 2"), batches);
			// Re-importing an existing volume is refused unless replace is "Yes". After the
			// replacing import the volume holds just five pages, so the old rows did not stay
			// beside the new ones.
			assertEquals("Volume IMP1 exists already", importFile("IMP1", opt, XrefConstants.OPTICON, "No", "No"));
			assertEquals("ok", importFile("IMP1", opt, XrefConstants.OPTICON, "Yes", "Yes"));
			rs = con.createStatement().executeQuery("SELECT COUNT(*), COUNT(DISTINCT p.batch_id) FROM page p"
				+ " JOIN volume v ON v.volume_id = p.volume_id WHERE v.volume_name = 'IMP1'");
			rs.next();
			assertEquals("5 3", rs.getString(1) + " " + rs.getString(2));

			File bad = file("bad.lfp", "IM,A1,D,0,@VOL1;IMAGES;A1.TIF;2,0\nIM,A2\n");
			assertEquals(bad.getPath() + ", line 2: not an IM line", importFile("IMP2", bad, XrefConstants.IPRO, "No", "No"));
			assertEquals("Cannot read nowhere.lfp", importFile("IMP2", new File("nowhere.lfp"), XrefConstants.IPRO, "No", "No"));
			// Neither failed import may leave a volume row behind.
			rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM volume WHERE volume_name = 'IMP2'");
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

}
