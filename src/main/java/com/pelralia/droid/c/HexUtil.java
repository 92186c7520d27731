/*
 * Formats a byte range as upper-case two-digit hex pairs joined by a separator; an empty range
 * gives "", while a null or too-short array gives null.
 */
package com.pelralia.droid.c;

import java.util.Locale;

/**
 * Utils of Hex 
 */
public final class HexUtil {
    
    public static String toHex(byte[] data, String separator) {
		return toHex(data, 0, data.length, separator);
	}
	
	public static String toHex(byte[] data, int pos, int count, String separator) {
		if (count == 0) {
			return "";
		}
		int max = pos + count;
		if (data == null || data.length < max) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i=pos; i<max; i++) {
			int n = data[i] & 0xFF;
			String s = Integer.toHexString(n).toUpperCase(Locale.ENGLISH);
			if (s.length() < 2) {
				s = "0" + s;
			}
			sb.append(s);
			sb.append(separator);
		}
		// Removes the separator that follows the last pair.
		sb.setLength(sb.length() - separator.length());
		return sb.toString();
	}
}
