/*
 * Frames messages on the byte stream by a trailing NUL, parses each frame as a standalone XML
 * document, and maps element attributes onto public fields by reflection. The two methods work as
 * a pair: readMessage yields the element, and decode fills a data object from it.
 */
package common.msg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/** Reads the messages that MessageWriter sends: one XML element each, ended by a NUL byte. */
public class MessageReader {

	private final InputStream in;

	public MessageReader(InputStream in) {
		this.in = in;
	}

	/** Returns the next message's element, or null when the stream ends between messages. */
	public Element readMessage() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int b;
		// Bytes are read one at a time up to the NUL, which is dropped; MessageWriter never puts a
		// NUL inside a message, so the first NUL ends it.
		while ((b = in.read()) != 0) {
			if (b < 0) {
				// An end of stream before any byte is a normal close and gives null; after some
				// bytes it means a message was cut off.
				if (bytes.size() == 0) {
					return null;
				}
				throw new EOFException("connection closed inside a message");
			}
			bytes.write(b);
		}
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(bytes.toByteArray())).getDocumentElement();
		} catch (ParserConfigurationException | SAXException e) {
			throw new IOException("bad message: " + e.getMessage(), e);
		}
	}

	/** Returns a new object of the class whose public fields hold the element's attributes. */
	public static Object decode(Element element, Class type) throws IOException {
		try {
			// The class needs an accessible no-argument constructor; fields whose attributes are
			// absent keep their defaults of 0, false or null.
			Object data = type.getDeclaredConstructor().newInstance();
			for (Field field : type.getFields()) {
				String name = field.getName();
				if (Modifier.isStatic(field.getModifiers()) || !element.hasAttribute(name)) {
					continue;
				}
				String value = element.getAttribute(name);
				Class fieldType = field.getType();
				if (fieldType == int.class) {
					field.setInt(data, Integer.parseInt(value));
				} else if (fieldType == long.class) {
					field.setLong(data, Long.parseLong(value));
				} else if (fieldType == boolean.class) {
					// parseBoolean gives true only for "true" in any letter case, so YES decodes
					// as false.
					field.setBoolean(data, Boolean.parseBoolean(value));
				} else {
					// Every other field type receives the attribute text unchanged.
					field.set(data, value);
				}
			}
			return data;
		} catch (ReflectiveOperationException | NumberFormatException e) {
			throw new IOException("cannot decode " + element.getNodeName() + ": " + e, e);
		}
	}

}
