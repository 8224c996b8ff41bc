/*
 * Wraps the ad server's JSON object and reads each value from it on every call instead of copying
 * it. In the example JSON, getErrorCode gives "0", getItemType 1, getImageItemId "i1" and getImpId
 * "42".
 */
package com.sohu.common.ads.display.model;

import org.json.JSONObject;

/**
 * The config part of the ad server's JSON: its error code, item type, the ids of the items that
 * make up the ad, and the values its tracking carries. Each getter reads the JSON key of its name.
 */
public class AdConfig {
    private final JSONObject json;

    public AdConfig(JSONObject json) {
        this.json = json;
    }

    public String getErrorCode() {
        // A missing errorCode reads as "0" and a missing itemType as 0, so an answer without these
        // keys looks like a success.
        return json.optString("errorCode", "0");
    }

    public int getItemType() {
        return json.optInt("itemType", 0);
    }

    public String getClickItemId() {
        // Every getter that takes a null fallback returns null when its key is absent.
        return json.optString("clickItemId", null);
    }

    public String getShareItemId() {
        return json.optString("shareItemId", null);
    }

    public String getTextItemId() {
        return json.optString("textItemId", null);
    }

    public String getTitleItemId() {
        return json.optString("titleItemId", null);
    }

    public String getDownloadItemId() {
        return json.optString("downloadItemId", null);
    }

    public String getVideoItemId() {
        return json.optString("videoItemId", null);
    }

    public String getImageItemId() {
        return json.optString("imageItemId", null);
    }

    public String getMkey() {
        return json.optString("mkey", null);
    }

    public String getImpId() {
        return json.optString("impId", null);
    }

    public String getApId() {
        return json.optString("apId", null);
    }

    public String getViewMonitor() {
        return json.optString("viewMonitor", null);
    }

    public String getClickMonitor() {
        return json.optString("clickMonitor", null);
    }
}
