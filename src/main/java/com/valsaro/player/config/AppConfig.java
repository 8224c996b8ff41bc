/*
 * Keeps the library's settings in public static fields that any code can read or overwrite; they
 * are not persisted, so a caller sets them again in each process.
 */
package com.valsaro.player.config;

/**
 * The library's settings, set by its caller.
 */
public class AppConfig {
    /**
     * appKey and partner stay null until a caller assigns them.
     */
    public static String appKey;
    public static String partner;
    /**
     * Whether a download also fetches the video app's APK.
     */
    public static boolean DOWNLOAD_APK = false;
    /**
     * The video API (video detail and album JSON), the statistics endpoint; a caller points them
     * at its servers.
     */
    public static String videoApiUrl = "http://api.video.example/v1/";
    public static String statisticsUrl = "http://stat.video.example/log";
    /**
     * The server ads: this followed by the type and ".json".
     */
    public static String serverAdsUrl = "http://ads.video.example/serverad/";
}
