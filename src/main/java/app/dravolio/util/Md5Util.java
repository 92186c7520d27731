/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or null if the digest cannot
 * be made.
 */
package app.dravolio.util;

public final class Md5Util {

    public static String md5(String str) {
        String result = null;
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("md5");
            md.update(str.getBytes());
            byte[] digest = md.digest();
            if (digest != null) {
                StringBuilder sb = new StringBuilder(digest.length * 2);
                for (byte b : digest) {
                    // High nibble first, then low nibble; masking with 240 and 15 keeps negative
                    // bytes in range 0 to 15, e.g. byte 0x3c gives "3c".
                    sb.append("0123456789abcdef".charAt((b & 240) >> 4)).append("0123456789abcdef".charAt(b & 15));
                }
                result = sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
