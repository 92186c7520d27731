/*
 * Static helpers convert between bytes, big-endian int and short arrays, hex pairs and 8-digit
 * binary strings. hexToBytes feeds each two-character chunk to fromHexByte, and getBit reads the
 * padded string built by toBinaryString.
 */
package com.pelralia.droid.c;

/**
 * This is an utility class for byte-related operations, including applying XOR,
 * converting data types between byte and other types.
 */
public final class ByteUtil {
	
	/**
	 * With no arguments the result is 0; xor(0x0F, 0x3C) gives 0x33.
	 */
	public static byte xor(byte ...bytes) {
		byte res = 0;
		for (byte b : bytes) {
			res ^= b;
		}
		return res;
	}
	
	
	/**
	 * Big-endian: 0x01020304 becomes {1, 2, 3, 4}, which bytesToInt turns back into the same int.
	 */
	public static byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte)((value >> 24) & 0xFF);
		bytes[1] = (byte)((value >> 16) & 0xFF);
		bytes[2] = (byte)((value >> 8) & 0xFF);
		bytes[3] = (byte)(value & 0xFF);
		return bytes;
	}
	
	public static byte[] shortToBytes(short value) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte)((value >> 8) & 0xFF);
		bytes[1] = (byte)(value & 0xFF);
		return bytes;
	}
	
	
	/**
	 * Translate the byte value into hexadecimal notations.
	 */
	public static String toHexByte(byte b) {
		// Masking with 0xFF stops sign extension: byte -1 gives "ff", then "FF"; 10 gives "a",
		// padded to "0A".
		String hex = Integer.toHexString(b & 0xFF);
		if (hex.length() < 2) {
			hex = "0" + hex;
		}
		return hex.toUpperCase();
	}
	
	/**
	 * Translate the byte value from hexadecimal notations.
	 * 
	 * @param hex hexadecimal representation, which should only be a one(two)-digit
	 * @return parsed value
	 */
	public static byte fromHexByte(String hex) {
		// Parses as an int and then narrows, so "FF" yields 255 and then -1.
		return (byte)Integer.parseInt(hex, 16);
	}
    
    /**
     * Returns null for blank or odd-length input; "0AFF" gives {10, -1}.
     */
    public static byte[] hexToBytes(String hex) {
		byte[] bytes = null;
		if (!StringUtil.isBlank(hex)) {
			int len = hex.length();
			if (len % 2 == 0) {
				len /= 2;
				bytes = new byte[len];
				for (int i=0; i<len; i++) {
					String chunk = hex.substring(2*i, 2*i+2);
					bytes[i] = fromHexByte(chunk);
				}
			}
		}
		return bytes;
	}
	
	/**
	 * pos counts from the least significant bit: setting pos 3 on 0x00 gives 0x08.
	 */
	public static byte setBit(byte target, int pos, boolean value) {
		int mask = 1 << pos;
		return (byte)(value ? (target | mask) : (target & ~mask));
	}
	
	public static boolean getBit(byte target, int pos) {
		String binary = toBinaryString(target);
		// Index 7 - pos maps pos 0 to the last character; a pos outside 0..7 throws
		// StringIndexOutOfBoundsException.
		char bit = binary.charAt(7 - pos);
		return bit == '1';
	}
	
	public static String toBinaryString(byte b) {
		String s = Integer.toBinaryString(b & 0xFF);
		int n = s.length();
		if (n < 8) {
			int m = 8 - n;
			for (int i=0; i<m; i++) {
				s = "0" + s;
			}
		}
		return s;
	}
	
	public static String toBinaryString(byte[] data) {
		return toBinaryString(data, "");
	}
	
	/**
	 * Each byte is written as a two-digit hex pair through toHexByte, not as binary digits, and
	 * the separator follows every pair, the last one included; null or empty input gives null.
	 */
	public static String toBinaryString(byte[] data, String separator) {
		if (isEmpty(data)) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(toHexByte(b)).append(separator);
		}
		return sb.toString();
	}
	
	public static boolean isEmpty(byte[] data) {
		return data == null || data.length == 0;
	}
	
	public static byte fromBinaryString(String s) {
		return (byte)Integer.parseInt(s, 2);
	}
	
	public static int bytesToInt(byte[] bytes) {
		int len = 4;
		int value = 0;
		for (int i=0; i<len; i++) {
			// Reads only bytes 0 to 3, big-endian; a shorter array throws
			// ArrayIndexOutOfBoundsException.
			value += (bytes[i] & 0xFF) << (8 * (len-1-i));
		}
		return value;
	}
	
	public static short bytesToShort(byte[] bytes) {
		int len = 2;
		short value = 0;
		for (int i=0; i<len; i++) {
			// The compound += narrows to short on each step: {0xFF, 0xFF} gives -256 and then -1.
			value += (bytes[i] & 0xFF) << (8 * (len-1-i));
		}
		return value;
	}
}
