/*
 * RSA with PKCS#1 v1.5 padding over byte arrays of any length, done by splitting the input into
 * chunks and concatenating the per-chunk results. The core methods take Base64 keys, X.509 for
 * public and PKCS#8 for private. The string wrappers encrypt with one of two embedded public keys
 * and return URL-encoded Base64, or Base64-decode and decrypt with the stored private key. Any
 * failure makes the wrappers return null.
 */
package com.bralerix.util2;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuTAUgGUwKcC245UdIZktrU+Xf\rWQ/b6TOm0RONuSSSNCDq3fbTX25UnvxAQi6C46fhtquRjIoIz77MihqmMlXrSPPT\rlO291VjmqJFwAMlMbeEhKStOpEzlAjuTd+sqh7S4AoDrgCdt88UA4pE6JUPcQ6/7\rmgqEq9F3PyB7rmMjQQIDAQAB\r";
    private static final String PRIVATE_KEY = "YOUR_RSA_PRIVATE_KEY";

    /**
     * Each 128-byte chunk is decrypted as one ciphertext block. The input must therefore be a
     * concatenation of whole blocks, like the output of encryptWithPublicKey with a 128-byte
     * modulus.
     */
    public static byte[] decryptWithPrivateKey(byte[] data, String base64Key) throws Exception {
        byte[] keyBytes = Base64.decode(base64Key, Base64.DEFAULT);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        // doFinal returns the cipher to its initialized state, so one Cipher instance serves every
        // chunk.
        Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
        // An empty input skips the loop and returns an empty array.
        cipher.init(Cipher.DECRYPT_MODE, privateKey);

        int length = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        int blocks = 0;
        // decrypt in blocks of 128 bytes
        while (true) {
            int remaining = length - offset;
            if (remaining <= 0) {
                break;
            }
            byte[] block;
            int blockSize = 128;
            if (remaining > blockSize) {
                block = cipher.doFinal(data, offset, blockSize);
            } else {
                block = cipher.doFinal(data, offset, remaining);
            }
            out.write(block, 0, block.length);
            blocks++;
            // The offset is recomputed from the block count. For example, 384 bytes decrypt as
            // three blocks at offsets 0, 128 and 256; the last block takes the else branch with
            // remaining equal to 128.
            offset = blockSize * blocks;
        }

        byte[] result = out.toByteArray();
        out.close();
        return result;
    }

    public static byte[] encryptWithPublicKey(byte[] data, String base64Key) throws Exception {
        byte[] keyBytes = Base64.decode(base64Key, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);

        int length = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        int blocks = 0;
        // encrypt in blocks of 117 bytes (1024-bit key minus PKCS1 padding)
        while (true) {
            int remaining = length - offset;
            if (remaining <= 0) {
                break;
            }
            byte[] block;
            // PKCS#1 v1.5 padding takes 11 bytes of each 128-byte block, leaving 117 for data.
            // Each chunk encrypts to one full block, so the output length is the block count times
            // the modulus size.
            int blockSize = 117;
            if (remaining > blockSize) {
                block = cipher.doFinal(data, offset, blockSize);
            } else {
                block = cipher.doFinal(data, offset, remaining);
            }
            out.write(block, 0, block.length);
            blocks++;
            // For example, 300 bytes split into chunks of 117, 117 and 66 at offsets 0, 117 and
            // 234, giving three ciphertext blocks.
            offset = blockSize * blocks;
        }

        byte[] result = out.toByteArray();
        out.close();
        return result;
    }


    public static String encryptAndEncode(String source) {
        try {
            // getBytes and the no-charset URLEncoder.encode both use the platform default charset.
            // Base64.DEFAULT wraps lines, and URLEncoder escapes those line breaks along with '+',
            // '/' and '='.
            byte[] enStr = encryptWithPublicKey(source.getBytes(), PUBLIC_KEY);
            return URLEncoder.encode(new String(Base64.encode(enStr, Base64.DEFAULT)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String encryptWithBackupKey(String source) {
        try {
            // Same steps as encryptAndEncode, but with a second public key given inline.
            byte[] enStr = encryptWithPublicKey(source.getBytes(), "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDc6jWZVlDs0+7d66nisk0erGpQ\rahNikqgANCl1YWfHhXnWujvwW2kfno2/7CYyn9/14+UXy7z1y5QTkZeLwvtXz8U7\rjAeudYa1yUu1sVpjD1x3gMndnsF61OWxVosrayjerfEsffk8iPE8TmmNz17Ucylm\ri0WcD7f+zAJtqBouxwIDAQAB\r");
            return URLEncoder.encode(new String(Base64.encode(enStr, Base64.DEFAULT)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String decryptToString(String source) {
        try {
            // The input is Base64-decoded but not URL-decoded, so output from encryptAndEncode
            // must be URL-decoded before it is passed here. The result is built with the platform
            // default charset, and any failure, including a key that does not parse, returns null.
            byte[] decoArray = decryptWithPrivateKey(Base64.decode(source.getBytes(), Base64.DEFAULT), PRIVATE_KEY);
            return new String(decoArray);
        } catch (Exception e) {
            return null;
        }
    }
}
