/*
 * Static logging front for the ad SDK. log and debug write debug lines under a tag until
 * setReleaseMode is called, while info always writes.
 */
package com.sohu.common.ads.sdk.log;

import android.util.Log;

/**
 * The ad SDK's logger, over android.util.Log. In release mode only info is written.
 */
public class Logger {
    private static final String TAG = "SohuAdSdk";
    /**
     * This flag only ever goes from false to true, so there is no way back to debug output.
     */
    private static boolean releaseMode = false;

    public static void setReleaseMode() {
        releaseMode = true;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (!releaseMode) {
            Log.d(tag, msg);
        }
    }

    /**
     * Takes the same path as log(msg), so it is also silenced in release mode.
     */
    public static void debug(String msg) {
        log(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
