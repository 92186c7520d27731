/*
 * The signature is four hex characters, at indexes 8 to 11, of md5(ts + md5(key + "block")).
 */
package app.dravolio.util;

public final class SignUtil {

    public static String sign(String ts,String key){
        String key_md5 = Md5Util.md5(key + "block");
        return Md5Util.md5(ts + key_md5).substring(8, 12);
    }
}
