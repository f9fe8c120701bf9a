/*
 * Wraps the Base64, DES and MD5 helpers behind unchecked exceptions: decrypt Base64-decodes both
 * ciphertext and key, decrypts with DesCipher and builds a string in the given charset, while
 * encryptMd5 returns Md5Util's hex digest.
 */
package com.quadedex.payment.hpaysdk.crypto;

import android.util.Base64;

public final class CryptoUtil {

    private static final byte[] DEFAULT_KEY = {0, 0, 0, 0, 0, 0, 0, 0};

    public static final String decrypt(String data, String key, String charsetName) {
        try {
            // Any decoding, key or padding failure surfaces as a RuntimeException whose cause
            // holds the original error.
            return new String(DesCipher.decrypt(decodeBase64(data), decodeBase64(key)), charsetName);
        } catch (Exception e) {
            throw new RuntimeException("解密错误，错误信息：", e);
        }
    }

    public static final byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static final String encryptMd5(String data) {
        try {
            return Md5Util.md5(data);
        } catch (Exception e) {
            throw new RuntimeException("加密错误，错误信息：", e);
        }
    }

}
