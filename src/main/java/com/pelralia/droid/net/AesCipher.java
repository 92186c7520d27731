/*
 * Encrypts and decrypts byte arrays with one javax.crypto Cipher built from an algorithm name and
 * a padding string. Each encrypt or decrypt call builds fresh key and IV specs, re-initialises
 * that shared Cipher in the needed mode and hands the data to a private doFinal step. Calls on one
 * instance must therefore not overlap. Init and doFinal exceptions are printed and end in a null
 * result instead of being thrown.
 */
package com.pelralia.droid.net;

import com.pelralia.droid.c.HexUtil;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wraps a cipher of the given algorithm and padding for encryption and
 * decryption with a key and an IV. An optional <tt>ByteTransform</tt> is
 * applied before encryption and after decryption.
 */
public class AesCipher {
    
    private static boolean DEBUG = false;
    
    private String algorithm;
    private AlgorithmParameters params;
    private Cipher cipher;
    private ByteTransform transform;
    
    public AesCipher(String algorithm, String padding) {
        this.algorithm = algorithm;
        
        try {
            params = AlgorithmParameters.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            System.out.println(e.getMessage());
        }
        try {
            String transformation = algorithm;
            if (padding != null) {
                // padding is appended after a slash, so it has to carry the mode as well: "AES"
                // with "CBC/PKCS5Padding" gives "AES/CBC/PKCS5Padding"; with null padding only the
                // bare algorithm name is used and the provider's defaults apply.
                transformation =  algorithm + "/" + padding;
            }
            cipher = Cipher.getInstance(transformation);
        } catch (NoSuchAlgorithmException e) {
            System.out.println(e.getMessage());
        } catch (NoSuchPaddingException e) {
            System.out.println(e.getMessage());
        }
    }
    
    private byte[] doEncrypt(byte[] data) {
        // The transform, when present, runs before doFinal, so the DEBUG dump shows the
        // preprocessed input rather than the caller's bytes.
        if (transform != null) {
            data = transform.preprocess(data);
        }
        byte[] input = data;
        byte[] output = null;
        try {
            output = cipher.doFinal(input);
        } catch (IllegalBlockSizeException e) {
            System.out.println(e.getMessage());
        } catch (BadPaddingException e) {
            System.out.println(e.getMessage());
        }
        if (DEBUG) {
            System.out.println("Plain data={" + HexUtil.toHex(input, " ") + "}, length=" + input.length + ", text=" + new String(input));
            System.out.println("Encrypted data={" + HexUtil.toHex(output, " ") + "}, length=" + output.length + ", text=" + new String(output));
        }
        return output;
    }
    
    private byte[] doDecrypt(byte[] data) {
        byte[] output = null;
        try {
            output = cipher.doFinal(data);
        } catch (IllegalBlockSizeException e) {
            System.out.println(e.getMessage());
        } catch (BadPaddingException e) {
            System.out.println(e.getMessage());
        }
        if (DEBUG) {
            System.out.println("Encrypted data={" + HexUtil.toHex(data, " ") + "}, length=" + data.length + ", text=" + new String(data));
            System.out.println("Decrypted data={" + HexUtil.toHex(output, " ") + "}, length=" + output.length + ", text=" + new String(output));
        }
        // The order mirrors doEncrypt: doFinal runs first and postprocess then sees the decrypted
        // bytes.
        return transform != null ? transform.postprocess(output) : output;
    }
    
    public byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        // Decrypting needs the same key and IV; a key or IV the algorithm rejects makes init fail
        // and the method return null.
        IvParameterSpec ivParamSpec = new IvParameterSpec(iv);
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, algorithm);
        try {
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParamSpec);
        } catch (InvalidKeyException e) {
            System.out.println(e.getMessage());
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            System.out.println(e.getMessage());
            return null;
        }
        return doEncrypt(data);
    }
    
    public byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, algorithm);
        IvParameterSpec ivParamSpec = new IvParameterSpec(iv);
        try {
            // DECRYPT_MODE replaces whatever mode the previous call left on the shared Cipher.
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParamSpec);
        } catch (InvalidKeyException e) {
            System.out.println(e.getMessage());
            return null;
        } catch (InvalidAlgorithmParameterException e) {
            System.out.println(e.getMessage());
            return null;
        }

        return doDecrypt(data);
    }
}
