/*
 * Turns each pair of hex digits into one byte, so "0aff" gives {10, -1}; a trailing odd digit is
 * dropped.
 */
package com.valsaro.player.util;

public class ByteUtils {

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
