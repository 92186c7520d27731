package com.pelralia.droid.c;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * This is an utility class for string-related operations.
 */
public final class StringUtil {
	
	/**
	 * Tests if a string is null, empty or strictly composed of white space or
	 * other control characters.
	 * 
	 * @param s string to test
	 * @return <tt>true</tt>, only if <tt>s</tt> is null or composed of white
	 *     space or other control characters
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
	
	public static boolean isEmptyJson(String json) {
		if (isBlank(json)) {
			return true;
		}
		// Only spaces are removed, so "[ ]" counts as empty but "[\n]" does not.
		json = json.replaceAll(" ", "");
		return json.equals("[]") || json.equals("{}");
	}
	
	public static String getFileName(String url) {
		if (isBlank(url)) {
			return null;
		}
		// With no slash the index is -1 and the whole string is returned. A trailing slash gives
		// "".
		int index = url.lastIndexOf("/");
		return url.substring(index + 1);
	}
	
	public static boolean isEmail(String email) {
		if (isBlank(email)) {
			return false;
		}
		// \w covers letters, digits and underscore. The part after @ must contain at least one
		// dot, and matches() requires the whole string to fit.
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		return Pattern.compile(regex).matcher(email).matches();
	}
    
    /**
     * Returns the MD5 digest of the string's default-charset bytes as an
     * upper-case hex string, or null if the string is blank.
     * 
     * @param cleartext the string to encode
     * @return the encoded string
     */
    public static String md5(String cleartext) {
        String encoded = null;
        if (!isBlank(cleartext)) {
            MessageDigest md;
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                Log.e("StringUtil", "Can't encode to md5 string", e);
                return encoded;
            }
            
            char[] hexDigits = new char[] { '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
            
            byte[] bytes = cleartext.getBytes();
            md.update(bytes);

            // Get the digest bytes.
            bytes = md.digest();

            // Create Hex String
            int j = bytes.length;
            // Two hex chars per digest byte, so MD5's 16 bytes give 32 chars.
            char hexChars[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte b = bytes[i];
                // >>> binds tighter than &, so the mask keeps only the high nibble of the
                // sign-extended value. 0xAB gives 'A' then 'B'.
                hexChars[k++] = hexDigits[b >>> 4 & 0xf];
                hexChars[k++] = hexDigits[b & 0xf];
            }
            
            encoded = new String(hexChars);
        }
        return encoded;
    }
}
