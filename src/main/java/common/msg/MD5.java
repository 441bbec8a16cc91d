/*
 * Encodes the characters as UTF-8, digests them, and renders the 16 digest bytes as 32 lowercase
 * hex digits, clearing the encoded bytes afterwards.
 */
package common.msg;

import java.nio.CharBuffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/** MD5 digests of passwords, so that no password goes over the wire in plain text. */
public class MD5 {

	/** Returns the lowercase hex MD5 of the UTF-8 bytes of the characters. */
	public static String computeDigest(char[] chars) {
		ByteBuffer bytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bytes);
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest()) {
				// Masking with 0xF undoes sign extension: byte 0xAB gives a then b, and a negative
				// byte such as -1 still gives f and f.
				hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new Error(e);
		} finally {
			// The encoded copy of the password is zeroed even when digesting fails; the char array
			// itself belongs to the caller and is left as it is.
			Arrays.fill(bytes.array(), (byte) 0);
		}
	}

}
