/*
 * Copies its eight constructor arguments into attributes of one import_data message and reduces
 * the reply to "ok" or to the reply's text. The cross-reference file name and the image path are
 * sent exactly as given, for the server to read.
 */
package client;

import common.msg.MessageWriter;

import java.io.IOException;

import org.w3c.dom.Element;

/** Import a volume from an image cross-reference file that the server reads; the result is "ok",
 *  or the message to show.
 */
public class TaskImportData extends ClientTask {

	private String project;
	private String volume;
	private int batchSpan;
	private int fileType;
	private String xrefFilename;
	private String imagePath;
	private String replace;
	private String splitDocuments;
	private final ServerConnection scon = Global.theServerConnection;

	/** fileType as dbload.XrefConstants numbers it; replace and splitDocuments are Yes or No. */
	public TaskImportData(String project, String volume, int batchSpan, int fileType, String xrefFilename,
			String imagePath, String replace, String splitDocuments) {
		this.project = project;
		this.volume = volume;
		this.batchSpan = batchSpan;
		this.fileType = fileType;
		this.xrefFilename = xrefFilename;
		this.imagePath = imagePath;
		this.replace = replace;
		this.splitDocuments = splitDocuments;
	}

	public void run() throws IOException {
		// Every String field must be non-null, since writeAttribute escapes the value character by
		// character and a null would fail there.
		MessageWriter writer = scon.startMessage("import_data");
		writer.writeAttribute("project_name", project);
		writer.writeAttribute("volume_name", volume);
		// The int values go out as decimal text through the int overload of writeAttribute; for
		// example, a batchSpan of 500 is written as batch_span="500".
		writer.writeAttribute("batch_span", batchSpan);
		writer.writeAttribute("file_type", fileType);
		writer.writeAttribute("xref_filename", xrefFilename);
		writer.writeAttribute("image_path", imagePath);
		writer.writeAttribute("replace", replace);
		writer.writeAttribute("split_documents", splitDocuments);
		writer.endElement();
		writer.close();
		Element reply = scon.receiveMessage();
		setResult("ok".equals(reply.getNodeName()) ? "ok" : reply.getTextContent());
	}

}
