package com.sohu.common.ads.sdk.data;

import android.content.Context;

import com.sohu.common.ads.sdk.log.Logger;
import com.sohu.common.ads.sdk.setup.LocalStoreInitializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the ads of downloaded videos: the ad server's answer for each vid, in memory and as one
 * file a vid in the local store.
 */
public class AdsDataManager {
    private static AdsDataManager instance;
    private final Map<String, String> ads = new HashMap<String, String>();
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
        this.storeDir = LocalStoreInitializer.getStoreDir(context);
    }

    /**
     * Reads the kept ads from the local store.
     */
    public synchronized void load(Context context) {
        ads.clear();
        File[] files = LocalStoreInitializer.getStoreDir(context).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            try {
                InputStream in = new FileInputStream(files[i]);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                ads.put(files[i].getName(), out.toString("UTF-8"));
            } catch (Exception e) {
                Logger.log("AdsDataManager load " + files[i] + " " + e);
            }
        }
        Logger.log("AdsDataManager loaded " + ads.size() + " ads");
    }
}
