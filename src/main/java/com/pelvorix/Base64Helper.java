package com.pelvorix;

// Base64 tables and the 3-byte/4-char steps Base64Stream works with. Options: 16 = URL-safe alphabet.
final class Base64Helper {
	private static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	private static final String URL_SAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

	private static String alphabet(int options) {
		return (options & 16) != 0 ? URL_SAFE : STANDARD;
	}

	// Value of each 7-bit char: 0..63 a digit, -1 the pad '=', -5 white space, -9 invalid.
	static byte[] getDecodeTable(int options) {
		byte table[] = new byte[128];
		java.util.Arrays.fill(table, (byte) -9);
		String chars = alphabet(options);
		for (int i = 0; i < 64; i++) {
			table[chars.charAt(i)] = (byte) i;
		}
		table['='] = -1;
		table[' '] = table['\t'] = table['\n'] = table['\r'] = -5;
		return table;
	}

	// Decodes four chars at src[srcOffset]; returns the number of bytes written to dest (1 to 3).
	static int decodeQuantum(byte src[], int srcOffset, byte dest[], int destOffset, int options) {
		byte table[] = getDecodeTable(options);
		int bits = 0;
		int chars = 0;
		for (int i = 0; i < 4; i++) {
			byte c = src[srcOffset + i];
			if (c == '=') {
				break;
			}
			bits |= (table[c & 127] & 63) << (18 - 6 * i);
			chars++;
		}
		int len = chars - 1;
		for (int i = 0; i < len; i++) {
			dest[destOffset + i] = (byte) (bits >> (16 - 8 * i));
		}
		return len;
	}

	// Encodes the first numSigBytes (1 to 3) of three into b4, padding with '='; returns b4.
	static byte[] encode3to4(byte b4[], byte three[], int numSigBytes, int options) {
		String chars = alphabet(options);
		int bits = 0;
		for (int i = 0; i < numSigBytes; i++) {
			bits |= (three[i] & 255) << (16 - 8 * i);
		}
		for (int i = 0; i < 4; i++) {
			b4[i] = (byte) (i <= numSigBytes ? chars.charAt((bits >> (18 - 6 * i)) & 63) : '=');
		}
		return b4;
	}
}
