/*
 * Wraps one server ad's JSON object and reads a field from it on each call; absent keys give 0 for
 * numbers and null for strings.
 */
package com.valsaro.player.net.entity;

import org.json.JSONObject;

/**
 * One server ad: a link to open, or the video app to open or install.
 */
public class AdItem {
    public static final int TYPE_LINK = 1;
    public static final int TYPE_APP = 2;
    final JSONObject json;

    public AdItem(JSONObject json) {
        this.json = json;
    }

    public int getType() {
        // Compare with TYPE_LINK or TYPE_APP; a missing or non-numeric type gives 0, which matches
        // neither.
        return json.optInt("type");
    }

    public String getLinkUrl() {
        return json.optString("linkUrl", null);
    }

    public String getImageUrl() {
        return json.optString("imageUrl", null);
    }

    public String getAppImageUrl() {
        return json.optString("appImageUrl", null);
    }

    /**
     * How long the ad shows, in seconds.
     */
    public int getDuration() {
        return json.optInt("duration");
    }

    public long getVid() {
        return json.optLong("vid");
    }
}
