/*
 * Fetches the ad server's JSON over HTTP and turns it into an AdConfig plus a map of AdItems keyed
 * by item id. The singleton keeps the items of the config parsed last, so findItem resolves the
 * ids that AdConfig's getters return only after parseConfig has run on that answer. read is shared
 * with AdsDataManager for reading stored answers.
 */
package com.sohu.common.ads.display.utils;

import com.sohu.common.ads.display.model.AdConfig;
import com.sohu.common.ads.display.model.AdItem;
import com.sohu.common.ads.sdk.log.Logger;
import com.sohu.common.ads.sdk.res.Const;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the ad server's JSON and parses it: one object with the config fields and an "items"
 * array whose entries carry their "id". findItem answers from the config parsed last.
 */
public class AdsDataProvider {
    private static AdsDataProvider instance;
    private Map<String, AdItem> items = new HashMap<String, AdItem>();

    public static synchronized AdsDataProvider getInstance() {
        if (instance == null) {
            instance = new AdsDataProvider();
        }
        return instance;
    }

    /**
     * HTTP GET of url with the query; the body, or null on any failure.
     */
    public String requestData(String url, String query) {
        try {
            String full = url;
            if (query != null && query.length() > 0) {
                full = url + (url.contains("?") ? "&" : "?") + query;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(full).openConnection();
            // Connecting and reading each give up after 5 s, and the resulting exception is logged
            // and returns null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (Const.UserAgent != null) {
                connection.setRequestProperty("User-Agent", Const.UserAgent);
            }
            // Any status other than 200, including redirects that are not followed, gives null.
            if (connection.getResponseCode() != 200) {
                Logger.log("requestData code " + connection.getResponseCode() + " " + full);
                return null;
            }
            return read(connection.getInputStream());
        } catch (Exception e) {
            Logger.log("requestData exception " + e);
            return null;
        }
    }

    /**
     * The stream's content as UTF-8 text; the stream is closed.
     */
    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Copies 4 KB at a time until read returns -1 at end of stream, then decodes the bytes as
        // UTF-8 in one go, so multi-byte characters split across reads stay intact.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * The config of the ad JSON, or null when it can't be parsed; its items replace those of the
     * config parsed before.
     */
    public AdConfig parseConfig(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            // The items are collected into a new map and replace the old ones only after the whole
            // array has parsed. An item without "id" throws from getString, which returns null and
            // leaves the previous items in place.
            Map<String, AdItem> parsed = new HashMap<String, AdItem>();
            JSONArray array = jo.optJSONArray("items");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // A later item with the same id replaces an earlier one.
                parsed.put(item.getString("id"), new AdItem(item.optString("clickUrl", null),
                        item.optString("url", null), item.optString("text", null), toList(item.optJSONArray("impList")),
                        toList(item.optJSONArray("clickList")), toList(item.optJSONArray("videoList"))));
            }
            items = parsed;
            return new AdConfig(jo);
        } catch (Exception e) {
            Logger.log("parseConfig exception " + e);
            return null;
        }
    }

    public AdItem findItem(String id) {
        // A null id gives null without a lookup.
        return id == null ? null : items.get(id);
    }

    private static ArrayList<String> toList(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            // optString converts non-string entries to their text.
            list.add(array.optString(i));
        }
        return list;
    }
}
