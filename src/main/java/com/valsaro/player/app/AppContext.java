/*
 * Holds one static Context for the library; it is null until setContext runs.
 */
package com.valsaro.player.app;

import android.content.Context;

/**
 * The application Context that the library's caller hands in before using the library.
 */
public class AppContext {
    private static Context context;

    public static void setContext(Context ctx) {
        // Stores the application Context rather than ctx itself, and a null argument clears the
        // stored value.
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
