/*
 * Names the app-private folder for kept ads under the files dir, and creates it on init.
 */
package com.sohu.common.ads.sdk.setup;

import android.content.Context;

import java.io.File;

/**
 * Prepares the SDK's local store: the folder that keeps the ads of downloaded videos.
 */
public class LocalStoreInitializer {

    /**
     * Only builds the path; the folder may not exist until init has run.
     */
    public static File getStoreDir(Context context) {
        return new File(context.getFilesDir(), "sohu_ad_store");
    }

    public static void init(Context context) {
        // mkdirs also creates missing parents and does nothing when the folder already exists.
        getStoreDir(context).mkdirs();
    }
}
