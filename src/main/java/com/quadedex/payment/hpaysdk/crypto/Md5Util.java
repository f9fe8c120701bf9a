/*
 * Computes the MD5 digest of a string and renders it as 32 lowercase hex characters, two for each
 * of the 16 digest bytes.
 */
package com.quadedex.payment.hpaysdk.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Md5Util {
    public static String md5(String data) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");

        char[] chars = data.toCharArray();
        byte[] bytes = new byte[chars.length];

        for (int i = 0; i < chars.length; i++) {
            // Each char is narrowed to its low eight bits instead of being encoded through a
            // charset, so ASCII text yields its usual bytes.
            bytes[i] = (byte) chars[i];
        }

        byte[] digestBytes = md.digest(bytes);
        StringBuffer md5Buffer = new StringBuffer();

        for (int i = 0; i < digestBytes.length; i++) {
            // Masking turns the signed byte into 0..255, and values below 16 get a leading zero;
            // byte -11 becomes 245, written f5, and byte 10 is written 0a.
            int value = digestBytes[i] & 255;
            if (value < 16) {
                md5Buffer.append("0");
            }
            md5Buffer.append(Integer.toHexString(value));
        }

        return md5Buffer.toString();
    }
}
