/*
 * Wraps a video's JSON object and reads each field on demand, so a missing key never throws:
 * numbers fall back to 0 and strings to null. The five Url and Size pairs give each definition's
 * download URL and its size.
 */
package com.valsaro.player.net.entity;

import org.json.JSONObject;

/**
 * A video of the video API; each getter reads the JSON key of its name.
 */
public class VideoInfo {
    final JSONObject json;

    public VideoInfo(JSONObject json) {
        this.json = json;
    }

    public int getVideoType() {
        // optInt also parses a numeric string such as "2", and gives 0 for anything it cannot read
        // as a number.
        return json.optInt("videoType");
    }

    public int getDownloadable() {
        // Read as an int, not a boolean, and 0 when the key is missing.
        return json.optInt("downloadable");
    }

    public int getLimit() {
        return json.optInt("limit");
    }

    public long getSid() {
        return json.optLong("sid");
    }

    public String getTitle() {
        return json.optString("title", null);
    }

    public int getJi() {
        return json.optInt("ji");
    }

    public double getTimeLength() {
        // Keeps any fraction of the length and gives 0 when the key is missing or not a number.
        return json.optDouble("timeLength", 0);
    }

    public String getFileTag() {
        return json.optString("fileTag", null);
    }

    public String getCateCode() {
        return json.optString("cateCode", null);
    }

    public String getPicUrl() {
        return json.optString("picUrl", null);
    }

    public String getPosterUrl() {
        return json.optString("posterUrl", null);
    }

    public String getCoverUrl() {
        return json.optString("coverUrl", null);
    }

    public String getThumbUrl() {
        return json.optString("thumbUrl", null);
    }

    public String getLargePicUrl() {
        return json.optString("largePicUrl", null);
    }

    public String getArea() {
        return json.optString("area", null);
    }

    public String getTvid() {
        return json.optString("tvid", null);
    }

    public String getNormalUrl() {
        return json.optString("normalUrl", null);
    }

    public long getNormalSize() {
        // Returns 0 when the key is missing, the same value as an explicit 0.
        return json.optLong("normalSize");
    }

    public String getHighUrl() {
        return json.optString("highUrl", null);
    }

    public long getHighSize() {
        return json.optLong("highSize");
    }

    public String getSuperUrl() {
        return json.optString("superUrl", null);
    }

    public long getSuperSize() {
        return json.optLong("superSize");
    }

    public String getOriginalUrl() {
        return json.optString("originalUrl", null);
    }

    public long getOriginalSize() {
        return json.optLong("originalSize");
    }

    public String getUltraUrl() {
        return json.optString("ultraUrl", null);
    }

    public long getUltraSize() {
        return json.optLong("ultraSize");
    }
}
