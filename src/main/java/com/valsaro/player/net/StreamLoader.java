/*
 * Fetches HTTP resources with HttpURLConnection through a lazily created singleton that keeps no
 * state, so the Context passed to getInstance is not stored. getInputStream opens the connection
 * and returns the body only for a 200 answer, and getString builds on it to read the whole body as
 * text. Both log and return null on any failure, so callers need only a null check.
 */
package com.valsaro.player.net;

import android.content.Context;

import com.sohu.common.ads.display.utils.AdsDataProvider;
import com.valsaro.player.util.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens HTTP resources.
 */
public class StreamLoader {
    private static final String TAG = "StreamLoader";
    private static StreamLoader instance;

    public static synchronized StreamLoader getInstance(Context context) {
        if (instance == null) {
            instance = new StreamLoader();
        }
        return instance;
    }

    /**
     * The body of a 200 answer, or null on any failure.
     */
    public InputStream getInputStream(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // getResponseCode sends the request and waits for the status; any code except 200,
            // including 206, gives null.
            if (connection.getResponseCode() != 200) {
                Logger.error(TAG, "code " + connection.getResponseCode() + " " + url);
                return null;
            }
            return connection.getInputStream();
        } catch (Exception e) {
            Logger.error(TAG, "getInputStream " + url, e);
            return null;
        }
    }

    /**
     * The body of a 200 answer as UTF-8 text, or null on any failure.
     */
    public String getString(String url) {
        InputStream in = getInputStream(url);
        if (in == null) {
            return null;
        }
        try {
            return AdsDataProvider.read(in);
        } catch (Exception e) {
            Logger.error(TAG, "getString " + url, e);
            return null;
        }
    }
}
