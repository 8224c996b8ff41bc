/*
 * Null-tolerant string checks: " " is not empty yet is blank, and nullToEmpty turns null into "".
 */
package com.valsaro.player.util;

public class StringUtils {

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
