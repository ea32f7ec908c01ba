/*
 * Reads little-endian ints, shorts and floats and NUL-ended fixed-length strings from a stream one
 * byte at a time, and throws EOFException as soon as the stream ends; parseInt turns decimal text
 * into an int.
 */
package com.a;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the little-endian fields of binary model files, and the numbers of text ones.
 */
public class ByteStreamReader {

	/** A fixed-length text field: all length bytes are read, the text ends at the first NUL. */
	public static String readString(InputStream is, int length) throws IOException {
		byte data[] = new byte[length];
		int textLength = length;
		for (int i = 0; i < length; i++) {
			data[i] = (byte) readByte(is);
			// Only the first NUL sets the length, but the rest of the field is still read so the
			// next field starts where it should.
			if (data[i] == 0 && textLength == length)
				textLength = i;
		}
		return new String(data, 0, textLength, StandardCharsets.ISO_8859_1);
	}

	public static int readInt(InputStream is) throws IOException {
		// Java evaluates the operands left to right, so the first byte read lands in the lowest
		// bits: bytes 01 00 00 80 give 0x80000001, a negative int.
		return readByte(is) | readByte(is) << 8 | readByte(is) << 16 | readByte(is) << 24;
	}

	public static short readShort(InputStream is) throws IOException {
		return (short) (readByte(is) | readByte(is) << 8);
	}

	public static float readFloat(InputStream is) throws IOException {
		return Float.intBitsToFloat(readInt(is));
	}

	/** A number written with decimals, such as "12.000000", rounded to the nearest int. */
	public static int parseInt(String s) {
		// For example "12.6" gives 13 and "-2.5" gives -2.
		return Math.round(Float.parseFloat(s));
	}

	private static int readByte(InputStream is) throws IOException {
		int b = is.read();
		if (b < 0)
			throw new EOFException();
		return b;
	}
}
