/*
 * Writes two XML messages through one MessageWriter into a byte buffer and reads them back through
 * a MessageReader, checking that values survive the round trip. The first message carries a Sample
 * encoded as attributes and a nested text element, and the second is empty. Each close() ends one
 * message, and the reader returns the messages in order. MD5.computeDigest is checked against
 * fixed lowercase hex strings.
 */
package common.msg;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class MessageTest {

	/**
	 * Public fields are encoded and decoded by reflection; missing is left null so the test can
	 * check that a null field writes no attribute.
	 */
	public static class Sample {
		public int count;
		public long time;
		public boolean flag;
		public String text;
		public String missing;
	}

	@Test
	void encodedMessagesDecodeInOrder() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		MessageWriter writer = new MessageWriter(bytes);
		Sample sample = new Sample();
		sample.count = -7;
		sample.time = 1234567890123L;
		sample.flag = true;
		// Mixes markup characters, quotes, a newline, a tab and a non-ASCII letter, so the
		// attribute escaping must keep every one of them.
		sample.text = "a <b> & \"c\"\nline two\t\u00e9";
		writer.startElement("sample");
		writer.encode(Sample.class, sample);
		writer.startElement("note");
		writer.writeContent("x < y\n");
		writer.endElement();
		writer.endElement();
		// close() ends the first message, and the same writer and stream then carry a second one.
		writer.close();
		writer.startElement("ok");
		writer.endElement();
		writer.close();

		MessageReader reader = new MessageReader(new ByteArrayInputStream(bytes.toByteArray()));
		Element first = reader.readMessage();
		assertEquals("sample", first.getNodeName());
		assertFalse(first.hasAttribute("missing"));
		assertEquals("x < y\n", first.getElementsByTagName("note").item(0).getTextContent());
		Sample back = (Sample) MessageReader.decode(first, Sample.class);
		assertEquals(-7, back.count);
		assertEquals(1234567890123L, back.time);
		assertTrue(back.flag);
		assertEquals(sample.text, back.text);
		assertNull(back.missing);
		assertEquals("ok", reader.readMessage().getNodeName());
		// Past the last message the reader gives null, not an exception.
		assertNull(reader.readMessage());
	}

	@Test
	void digestIsLowercaseHexOfUtf8() {
		assertEquals("21232f297a57a5a743894a0e4a801fc3", MD5.computeDigest("admin".toCharArray()));
		// A single non-ASCII char checks how characters are turned into bytes before hashing.
		assertEquals("66ddcd97cfdeabb2f6fb8a999b4bc76f", MD5.computeDigest(new char[] { '\u00e9' }));
	}

}
