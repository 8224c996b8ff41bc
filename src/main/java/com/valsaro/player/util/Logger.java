/*
 * Passes each call straight to android.util.Log at the matching level with tag and message;
 * logException and the three-argument error both log at error level with the stack trace.
 */
package com.valsaro.player.util;

import android.util.Log;

/**
 * The player's logger, written over android.util.Log.
 */
public class Logger {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logException(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
