/*
 * Thin static wrapper that forwards verbose and info lines to android.util.Log with the caller's
 * tag.
 */
package com.sohu.player;

import android.util.Log;

/**
 * The player's log, over android.util.Log.
 */
public class DLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
