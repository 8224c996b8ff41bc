package com.sohu.commonadsdk.base;

import android.content.Context;

/**
 * Stand-in for the maker's common ad SDK, which can't be had: it only keeps the application context.
 */
public class CommonSdkInitializer {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
