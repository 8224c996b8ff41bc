package com.sohu.commonadsdk.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.sohu.commonadsdk.tracking.expose.Plugin_ExposeAction;
import com.sohu.commonadsdk.tracking.expose.Plugin_ExposeAdBoby;
import com.sohu.commonadsdk.tracking.expose.Plugin_VastTag;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the maker's tracking SDK, which can't be had. It sends each tracking URL with an
 * HTTP GET off the main thread, with the user agent set; each send that fails is kept in order (in
 * the preferences of the context given to init) and uploadCached sends the kept ones again.
 */
public class TrackingManager {
    private static final String TAG = "TrackingManager";
    private static TrackingManager instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<String> failed = new ArrayList<String>();
    private SharedPreferences prefs;
    private String userAgent;
    private boolean releaseMode = false;

    public static synchronized TrackingManager getInstance() {
        if (instance == null) {
            instance = new TrackingManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("tracking_cache", Context.MODE_PRIVATE);
        String kept = prefs.getString("failed", "");
        failed.clear();
        if (kept.length() > 0) {
            failed.addAll(Arrays.asList(kept.split("\n")));
        }
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setReleaseMode() {
        releaseMode = true;
    }

    public void trackExpose(Plugin_ExposeAdBoby body, final String url, Plugin_VastTag tag, Plugin_ExposeAction action) {
        if (url == null || url.length() == 0) {
            return;
        }
        if (!releaseMode) {
            Log.d(TAG, body + " " + tag + " " + action + " " + url);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send(url);
            }
        });
    }

    public void track(Plugin_ExposeAdBoby body, List<String> urls, Plugin_VastTag tag, Plugin_ExposeAction action) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            trackExpose(body, url, tag, action);
        }
    }

    public void uploadCached() {
        final List<String> cached;
        synchronized (this) {
            cached = new ArrayList<String>(failed);
            failed.clear();
            save();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : cached) {
                    send(url);
                }
            }
        });
    }

    private void send(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code < 400) {
                return;
            }
        } catch (Exception e) {
            Log.d(TAG, "tracking failed: " + url + " " + e);
        }
        synchronized (this) {
            failed.add(url);
            save();
        }
    }

    private void save() {
        if (prefs != null) {
            prefs.edit().putString("failed", TextUtils.join("\n", failed)).apply();
        }
    }
}
