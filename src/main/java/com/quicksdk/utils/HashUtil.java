/*
 * Hashes a string's UTF-8 bytes with a named MessageDigest algorithm and returns lowercase hex,
 * with MD5 and SHA-1 shortcuts.
 */
package com.quicksdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil  {
    public static String getHash(String data, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);

            digest.reset();
            digest.update(data.getBytes("UTF-8"));
            byte[] digestData = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digestData) {
                // OR-ing in 0x100 forces three hex digits so dropping the first keeps a leading
                // zero: byte 0x0A gives "10a", then "0a".
                sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when the algorithm or encoding is unavailable, so callers get null.
        return null;
    }

    public static String md5(String data) {
        return getHash(data, "MD5");
    }

    public static String sha1(String data) {
        return getHash(data, "SHA1");
    }
}
