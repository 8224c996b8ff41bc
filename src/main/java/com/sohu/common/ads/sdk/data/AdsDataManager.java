/*
 * Keeps the ad server's answer for each downloaded video, keyed by vid, both in a map and as one
 * file per vid in the local store. init must run before download, which takes its common query
 * values and the store directory from it; load refills the map from the files. download fetches
 * and parses outside the lock and takes the lock only to store the result, so get and remove
 * aren't blocked by the network, and AdsManager reads the answer back with get when a video
 * request finds no live ad.
 */
package com.sohu.common.ads.sdk.data;

import android.content.Context;

import com.sohu.common.ads.display.utils.AdsDataProvider;
import com.sohu.common.ads.sdk.log.Logger;
import com.sohu.common.ads.sdk.setup.LocalStoreInitializer;
import com.sohu.common.ads.sdk.util.ConfigInitializer;
import com.sohu.common.ads.sdk.utils.AdDataLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the ads of downloaded videos: the ad server's answer for each vid, in memory and as one
 * file a vid in the local store.
 */
public class AdsDataManager {
    private static AdsDataManager instance;
    private final Map<String, String> ads = new HashMap<String, String>();
    /**
     * Empty until init, so a download before init sends only the caller's params.
     */
    private Map<String, String> config = new HashMap<String, String>();
    private File storeDir;

    public static synchronized AdsDataManager getInstance() {
        if (instance == null) {
            instance = new AdsDataManager();
        }
        return instance;
    }

    public synchronized void init(Context context, Map<String, String> config) {
        this.config = config;
        // Store directory used by download and remove; it stays null until this runs.
        this.storeDir = LocalStoreInitializer.getStoreDir(context);
    }

    /**
     * Reads the kept ads from the local store.
     */
    public synchronized void load(Context context) {
        // The map is cleared first, so it ends up holding exactly the readable files.
        ads.clear();
        File[] files = LocalStoreInitializer.getStoreDir(context).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                // The file name is the vid, matching the name download writes. An unreadable file
                // is logged and skipped.
                ads.put(files[i].getName(), AdsDataProvider.read(new FileInputStream(files[i])));
            } catch (Exception e) {
                Logger.log("AdsDataManager load " + files[i] + " " + e);
            }
        }
        Logger.log("AdsDataManager loaded " + ads.size() + " ads");
    }

    /**
     * Asks the ad server for the ad of the video whose "vid" the params hold, with the SDK's
     * common parameters, and keeps the answer when it holds an ad.
     */
    public void download(String url, Map<String, String> params) {
        HashMap<String, String> query = new HashMap<String, String>(config);
        // Params override config keys of the same name.
        query.putAll(params);
        String vast = AdDataLoader.getInstance().fetch(url, ConfigInitializer.buildQuery(query));
        List<?> parsed = AdDataLoader.getInstance().parse(vast);
        // An answer with no parseable ad is not kept, and an earlier answer for the vid stays.
        if (parsed == null || parsed.isEmpty()) {
            Logger.log("AdsDataManager no ad for vid " + params.get("vid"));
            return;
        }
        synchronized (this) {
            try {
                storeDir.mkdirs();
                // The memory entry is added only after the file has been written and closed, so a
                // failure while writing skips it.
                FileOutputStream out = new FileOutputStream(new File(storeDir, params.get("vid")));
                out.write(vast.getBytes("UTF-8"));
                out.close();
                ads.put(params.get("vid"), vast);
            } catch (Exception e) {
                Logger.log("AdsDataManager save exception " + e);
            }
        }
    }

    /**
     * The kept ad answer of the video, or null.
     */
    public synchronized String get(String vid) {
        return ads.get(vid);
    }

    public synchronized void remove(String vid) {
        ads.remove(vid);
        // The memory entry is removed even before init; the file is deleted only once the store
        // directory is known.
        if (storeDir != null) {
            new File(storeDir, vid).delete();
        }
    }
}
