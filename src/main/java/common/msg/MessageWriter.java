/*
 * Builds one message in memory as XML text, tracking the open elements on a stack and whether the
 * latest start tag still awaits its '>'. Attributes must be written while their start tag is open,
 * before any child or content. close ends every open element, sends the UTF-8 bytes and a NUL, and
 * clears the buffer so that the writer can build the next message.
 */
package common.msg;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/** Writes one XML message at a time; close() sends it, ended by a NUL byte. */
public class MessageWriter {

	private final OutputStream out;
	private final StringBuilder buffer = new StringBuilder();
	private final Deque<String> openElements = new ArrayDeque<String>();
	/**
	 * True from startElement until the first child, content or end, which is the only time
	 * writeAttribute is allowed.
	 */
	private boolean startTagOpen = false;

	public MessageWriter(OutputStream out) {
		this.out = out;
	}

	public void startElement(String name) throws IOException {
		closeStartTag();
		buffer.append('<').append(name);
		openElements.push(name);
		startTagOpen = true;
	}

	public void writeAttribute(String name, String value) throws IOException {
		if (!startTagOpen) {
			throw new IOException("attribute " + name + " written outside a start tag");
		}
		buffer.append(' ').append(name).append("=\"");
		escape(value, true);
		buffer.append('"');
	}

	public void writeAttribute(String name, int value) throws IOException {
		writeAttribute(name, Integer.toString(value));
	}

	public void writeContent(String text) throws IOException {
		closeStartTag();
		escape(text, false);
	}

	public void endElement() throws IOException {
		String name = openElements.pop();
		if (startTagOpen) {
			// An element with no children or content closes as "/>": startElement("a"),
			// writeAttribute("x","1"), endElement() gives <a x="1"/>, while adding
			// writeContent("t") before the end gives <a x="1">t</a>.
			buffer.append("/>");
			startTagOpen = false;
		} else {
			buffer.append("</").append(name).append('>');
		}
	}

	/** Writes each public instance field of the object as an attribute of the open element. */
	public void encode(Class type, Object data) throws IOException {
		try {
			for (Field field : type.getFields()) {
				// Boxed primitives are never null, so int fields always go out, while null Strings
				// are left out; a boolean goes as true or false, which decode reads back.
				if (!Modifier.isStatic(field.getModifiers()) && field.get(data) != null) {
					writeAttribute(field.getName(), String.valueOf(field.get(data)));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IOException(e);
		}
	}

	/** Ends the message: sends it with its closing NUL byte. The stream stays open. */
	public void close() throws IOException {
		while (!openElements.isEmpty()) {
			endElement();
		}
		out.write(buffer.toString().getBytes(StandardCharsets.UTF_8));
		out.write(0);
		out.flush();
		buffer.setLength(0);
	}

	private void closeStartTag() {
		if (startTagOpen) {
			buffer.append('>');
			startTagOpen = false;
		}
	}

	private void escape(String text, boolean attribute) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': buffer.append("&amp;"); break;
			case '<': buffer.append("&lt;"); break;
			case '>': buffer.append("&gt;"); break;
			case '"': buffer.append("&quot;"); break;
			// A carriage return is always sent as a reference because XML parsers turn a raw one
			// into a newline; in attributes, newlines and tabs are references too, since parsers
			// would turn them into spaces.
			case '\r': buffer.append("&#13;"); break;
			case '\n': buffer.append(attribute ? "&#10;" : "\n"); break;
			case '\t': buffer.append(attribute ? "&#9;" : "\t"); break;
			// Dropping these characters also keeps any NUL out of the message, so the reader's NUL
			// framing holds.
			default: if (c >= ' ') buffer.append(c); // other control characters cannot be carried in XML
			}
		}
	}

}
