/*
 * Holds fixed SDK identifiers next to mutable static strings. ConfigInitializer.init copies APPID
 * and writes UserAgent.
 */
package com.sohu.common.ads.sdk.res;

/**
 * The ad SDK's constants and the values that prepare and setAppVersion write.
 */
public class Const {
    public static final String SDK_VERSION = "1.0.0";
    public static final String SUPPLIY_ID = "4";
    /**
     * Read again on every ConfigInitializer.getConfig call, so a later change shows up in new
     * requests.
     */
    public static String APPV = "";
    /**
     * Copied into the request config only when ConfigInitializer.init runs, so it must be set
     * before that.
     */
    public static String APPID = "";
    public static String UserAgent = "";
}
