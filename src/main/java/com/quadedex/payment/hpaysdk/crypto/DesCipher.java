/*
 * Decrypts bytes with single DES in ECB mode with PKCS5 padding, building the key object from raw
 * bytes first. Both methods are static, and decrypt is the only public entry.
 */
package com.quadedex.payment.hpaysdk.crypto;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public abstract class DesCipher {

    private static Key generateKey(byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException {
        // DESKeySpec uses the first eight bytes of the array and throws InvalidKeyException if
        // fewer are supplied; any bytes past the eighth are ignored.
        DESKeySpec keySpec = new DESKeySpec(key);

        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = factory.generateSecret(keySpec);

        return secretKey;
    }

    public static byte[] decrypt(byte[] cipheredData, byte[] key) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Key desKey = generateKey(key);

        Cipher c = Cipher.getInstance("DES/ECB/PKCS5PADDING");
        c.init(Cipher.DECRYPT_MODE, desKey);

        // Throws IllegalBlockSizeException when the input length is not a multiple of 8 bytes, and
        // usually BadPaddingException when the key is wrong, since the last block then ends in
        // invalid padding.
        return c.doFinal(cipheredData);
    }
}
