package com.valsaro.player.config;

/**
 * The library's settings, set by its caller.
 */
public class AppConfig {
    public static String appKey;
    public static String partner;
    /**
     * Whether a download also fetches the video app's APK.
     */
    public static boolean DOWNLOAD_APK = false;
}
