/*
 * Computes MD5 digests of files, strings and byte arrays as lowercase hex, and does AES encryption
 * and decryption of raw bytes or of text carried as uppercase hex. The digest methods report a
 * null input or any failure by returning an empty string, while the hex-string AES wrappers return
 * null. quickFileMd5 hands files under 4096 bytes to fileMd5 and otherwise hashes a sample of the
 * file through md5Bytes. encryptHex pairs aesEncrypt with toHexUpper, and decryptHex pairs
 * hexToBytes with aesDecrypt, both using the same fixed key string, so text encrypted by one is
 * read back by the other.
 */
package com.bralerix.util2;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 常用加密工具方法
 */
public class CryptoUtil {

    /**
     * 计算文件的MD5SUM
     *
     * @param file File
     * @return String
     */
    public static String fileMd5(File file) {
        // A null file gives the same empty result as a read failure, so callers cannot tell the
        // two apart.
        if (null == file) {
            return "";
        }
        FileInputStream fis = null;
        String result = "";
        MessageDigest fileMD5 = null;
        try {
            fileMD5 = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            // Only the first length bytes of each read are fed to the digest because the last read
            // may fill the buffer only partly; a 2500-byte file is read as 1024, 1024 and 452
            // bytes.
            byte[] buffer = new byte[1024];
            int length = -1;
            while ((length = fis.read(buffer)) != -1) {
                fileMD5.update(buffer, 0, length);
            }
            result = toHexLower(fileMD5.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on both success and failure, so the stream is closed even when reading throws.
            FileUtils.closeQuietly((Closeable) fis);
        }
        return result;
    }

    /**
     * 计算字符串MD5SUM
     *
     * @param source String
     * @return String
     */
    public static String md5String(String source) {
        // An empty string also returns "" rather than the digest of zero bytes.
        if (source == null || source.isEmpty()) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so the digest of non-ASCII text
            // depends on that charset.
            md5.update(source.getBytes());
            return toHexLower(md5.digest());
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * 计算byte数据的MD5SUM
     *
     * @param source byte数组
     * @return String
     */
    public static String md5Bytes(byte[] source) {
        if (source == null || source.length == 0) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHexLower(md.digest(source));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * AES算法加密处理
     *
     * @param message byte[]
     * @param password String
     * @return byte[]
     * @throws Exception Exception
     */
    public static byte[] aesEncrypt(byte[] message, String password) throws Exception {
        // "AES" with no mode or padding takes the provider's default transformation, and the key
        // is the raw bytes of password, so password must encode to 16, 24 or 32 bytes or init
        // throws; exceptions reach the caller.
        Cipher cipher = Cipher.getInstance("AES");
        SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(message);
    }

    /**
     * 独立计算大文件MD5值的方法
     *
     * @param file File对象
     * @return MD5值字符串
     */
    public static String quickFileMd5(File file) {
        if (null == file) {
            return "";
        }
        // 小于4K的文件直接计算整个文件的MD5
        if (file.length() < 4096) {
            return fileMd5(file);
        }
        RandomAccessFile fis = null;
        String result = "";
        try {
            fis = new RandomAccessFile(file, "r");

            // The first 1024 bytes fill bytes[0..1023] and the last 1024 fill bytes[1024..2047],
            // and the digest covers only these 2048 bytes; for a 10000-byte file that is offsets
            // 0–1023 and 8976–9999, so the middle of the file does not enter the result.
            byte[] bytes = new byte[1024 * 2];
            fis.seek(0);
            fis.read(bytes, 0, 1024);
            fis.seek(fis.length() - 1024);
            fis.read(bytes, 1024, 1024);
            result = md5Bytes(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            FileUtils.closeQuietly(fis);
        }
        return result;
    }

    /**
     * Any exception, such as a null or odd-length string, a non-hex digit or a failed decryption,
     * returns null; the decrypted bytes are decoded with the platform default charset.
     */
    public static final String decryptHex(String hex) {
        try {
            byte[] bytes = hexToBytes(hex.getBytes());
            byte[] decryptedBytes = aesDecrypt(bytes, "YOUR_AES_KEY_16B");
            return new String(decryptedBytes);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] aesDecrypt(byte[] message, String password) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(message);
    }

    /**
     * The output is uppercase hex, which decryptHex accepts because parseInt with radix 16 reads
     * either case.
     */
    public static final String encryptHex(String src) {
        try {
            byte[] bytes = src.getBytes();
            byte[] bytesEncrypted = aesEncrypt(bytes, "YOUR_AES_KEY_16B");
            return toHexUpper(bytesEncrypted);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Masking with 0xFF turns each byte into 0..255 so negative bytes do not sign-extend, and
     * single digits get a leading zero; byte -1 becomes "FF" and byte 10 becomes "0A".
     */
    public static String toHexUpper(byte[] buffer) {
        String s = "";
        String s1;
        for (int i = 0; i < buffer.length; i++) {
            s1 = Integer.toHexString(buffer[i] & 0xFF);
            s = s + (s1.length() == 1 ? "0" + s1 : s1);
        }

        return s.toUpperCase();
    }

    public static byte[] hexToBytes(byte[] src) {
        // Every byte needs exactly two hex characters, so an odd length cannot be parsed.
        if (src.length % 2 != 0) {
            throw new IllegalArgumentException("长度不是偶数");
        }
        byte[] b2 = new byte[src.length / 2];
        for (int n = 0; n < src.length; n += 2) {
            // Each pair is parsed as a number in 0..255 and cast down, so "1F" gives 31 and "FF"
            // gives 255, stored as byte -1.
            String item = new String(src, n, 2);
            // 两位一组，表示一个字节,把这样表示的16进制字符串，还原成一个字节
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }

    /**
     * Same encoding as toHexUpper but in lowercase; 5 becomes "05". A null or empty array returns
     * "".
     */
    private static String toHexLower(byte[] source) {
        if (null == source || source.length == 0) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < source.length; j++) {
            int v = source[j] & 255;
            if (v < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

}
