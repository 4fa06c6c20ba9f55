package two.factor.authenticator.generator.code.Databse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serializes and deserializes passed objects using String encoding instead of
 * straight bytes.
 * 
 */
public class ObjectSerializer {

	private static final Log log = LogFactory.getLog(ObjectSerializer.class);

	/**
	 * Converts a serializable object into a String.
	 * 
	 * @param obj
	 *            Object to serialize.
	 * @return Serialized object, an empty String for null, or null on failure.
	 */
	public static String serialize(Serializable obj) throws IOException {
		// null maps to "", and deserialize maps "" back to null.
		if (obj == null) {
			return "";
		}
		try {
			ByteArrayOutputStream serialObj = new ByteArrayOutputStream();
			ObjectOutputStream objStream = new ObjectOutputStream(serialObj);
			objStream.writeObject(obj);
			objStream.close();
			return encodeBytes(serialObj.toByteArray());
		}catch (Exception e){
			// Any failure returns null instead of throwing.
			return null;
		}

	}
	
	

	/**
	 * Converts a String object from serialized bytes into a Java object.
	 * 
	 * @param str
	 *            String to convert.
	 * @return Object from deserialized String, or null on empty input or failure.
	 */
	public static Object deserialize(String str) throws IOException {
		// Empty input and any decoding or class failure both yield null.
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			ByteArrayInputStream serialObj = new ByteArrayInputStream(decodeBytes(str));
			ObjectInputStream objStream = new ObjectInputStream(serialObj);
			return objStream.readObject();
		}catch (Exception e){
			return null;
		}

	}

	/**
	 * Encodes a byte array into a String representation.
	 * 
	 * @param bytes
	 *            byte[] Bytes to encode.
	 * @return Encoded String.
	 */
	public static String encodeBytes(byte[] bytes) {
		StringBuffer strBuf = new StringBuffer();

		for (int i = 0; i < bytes.length; i++) {
			// Each byte becomes two letters from 'a'..'p', high nibble first; 0x3C gives "dm". The
			// mask drops sign extension, so 0xFF gives "pp". Output is twice the byte count.
			strBuf.append((char) (((bytes[i] >> 4) & 0xF) + ((int) 'a')));
			strBuf.append((char) (((bytes[i]) & 0xF) + ((int) 'a')));
		}

		return strBuf.toString();
	}

	/**
	 * Decodes a byte array from a String representation. Returns a byte array
	 * based on the given String input.
	 * 
	 * @param str
	 *            String to decode into byte array.
	 * @return byte[] Decoded String.
	 */
	public static byte[] decodeBytes(String str) {
		// Input must have even length; an odd length fails on the final charAt(i + 1).
		byte[] bytes = new byte[str.length() / 2];
		for (int i = 0; i < str.length(); i += 2) {
			char c = str.charAt(i);
			bytes[i / 2] = (byte) ((c - 'a') << 4);
			c = str.charAt(i + 1);
			// The low nibble is added to the shifted high one, e.g. "pp": (byte)(15 << 4) = -16,
			// plus 15 = -1 = 0xFF.
			bytes[i / 2] += (c - 'a');
		}
		return bytes;
	}

}
