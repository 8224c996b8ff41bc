/*
 * Builds a video detail URL from vid, site and sid in the constructor; execute fetches it through
 * StreamLoader and wraps the JSON in a VideoInfo.
 */
package com.valsaro.player.net.request;

import android.content.Context;

import com.valsaro.player.config.AppConfig;
import com.valsaro.player.net.StreamLoader;
import com.valsaro.player.net.entity.VideoInfo;

import org.json.JSONObject;

/**
 * Asks the video API for a video's detail: AppConfig.videoApiUrl + "video/" + vid + ".json".
 */
public class VideoDetailRequest {
    final Context context;
    final String url;

    public VideoDetailRequest(Context context, long vid, int site, long sid) {
        this.context = context;
        // Example: vid 5, site 1 and sid 9 give videoApiUrl followed by video/5.json?site=1&sid=9.
        this.url = AppConfig.videoApiUrl + "video/" + vid + ".json?site=" + site + "&sid=" + sid;
    }

    /**
     * The VideoInfo, or null on failure.
     */
    public VideoInfo execute() {
        try {
            // Any fetch or parse failure, including a null body, returns null.
            return new VideoInfo(new JSONObject(StreamLoader.getInstance(context).getString(url)));
        } catch (Exception e) {
            return null;
        }
    }
}
