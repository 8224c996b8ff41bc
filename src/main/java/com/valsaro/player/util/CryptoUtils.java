/*
 * Decrypts Base64 text with AES and reads the bytes as a UTF-8 string; any failure gives null.
 */
package com.valsaro.player.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the encrypted m3u8: AES (ECB, PKCS5 padding) with the 32-byte key, over Base64
 * text.
 */
public class CryptoUtils {
    private static final String TAG = "CryptoUtils";

    /**
     * The plain text, or null when it can't be decrypted.
     */
    public static String decrypt(String text, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // A key that isn't 16, 24 or 32 bytes, wrong key bytes that break the padding, or bad
            // Base64 all throw here or below and end in the logged null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            Logger.logException(TAG, "decrypt", e);
            return null;
        }
    }
}
