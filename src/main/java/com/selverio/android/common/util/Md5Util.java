/*
 * Turns a string or a byte array into the lowercase hexadecimal form of its MD5 digest. The string
 * form encodes as UTF-8 and hands the bytes to the byte form, and both return an empty string when
 * the encoding or the MD5 algorithm is unavailable.
 */
package com.selverio.android.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class Md5Util {

	public static String charsetName = "UTF-8";

	/**
	 * A null message yields an empty string, not a digest.
	 */
	public static String hashString(final String message) {
		if (message == null) {
			return "";
		}
		try {

			return md5Hex(message.getBytes("UTF-8"));

		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

    public static String md5Hex(byte[] bytes) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }


        byte[] targrt = md5.digest(bytes);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < targrt.length; i++) {
            // Masking maps the signed byte to 0..255 and values below 16 get a leading zero, so
            // byte 10 gives "0a" and -1 gives "ff"; the 16-byte digest thus always becomes 32
            // characters.
            int tmp = targrt[i] & 0xFF;
            if (tmp < 0X10)
                sb.append("0");
            sb.append(Integer.toHexString(tmp));
        }
        return sb.toString();
    }
}
