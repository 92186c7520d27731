/*
 * Turns a four-byte array into dotted-decimal text and wraps AesCipher for AES in CBC mode with
 * PKCS5 padding, using the UTF-8 bytes of one string as both the key and the initialization
 * vector.
 */
package com.pelralia.kangtai.util;

import com.pelralia.droid.net.AesCipher;

import java.io.UnsupportedEncodingException;

public final class CipherUtil {
    
    /**
     * Returns null unless exactly four bytes are given; masking with 0xFF reads each signed byte
     * as 0-255, so (byte)0xC0 prints as 192.
     */
    public static String bytesToIp(byte[] bts) {
        String ip = null;
        if (bts != null && bts.length == 4) {
            StringBuilder sb = new StringBuilder();
            for (int i=0; i<4; ++i) {
                sb.append(bts[i] & 0xFF);
                if (i != 3) {
                    sb.append(".");
                }
            }
            ip = sb.toString();
        }
        return ip;
    }
    
    public static byte[] encrypt(byte[] originData, String key16){
        AesCipher cipher = new AesCipher("AES", "CBC/PKCS5Padding");
        byte[] destData = null;
        try{
            destData = cipher.encrypt(originData, key16.getBytes("UTF-8"), key16.getBytes("UTF-8"));
        }catch(UnsupportedEncodingException e){
        }
        // An UnsupportedEncodingException is swallowed, so the caller gets null instead of an
        // exception; decrypt behaves the same way.
        return destData;
    }
    
    public static byte[] decrypt(byte[] originData, String key16){
        AesCipher cipher = new AesCipher("AES", "CBC/PKCS5Padding");
        byte[] destData = null;
        try{
            destData = cipher.decrypt(originData, key16.getBytes("UTF-8"), key16.getBytes("UTF-8"));
        }catch(UnsupportedEncodingException e){
        }
        return destData;
    }
    
}
