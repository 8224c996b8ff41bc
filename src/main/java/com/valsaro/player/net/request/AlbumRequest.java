/*
 * Builds the album URL once in the constructor; execute fetches it through StreamLoader and wraps
 * the JSON in an AlbumInfo.
 */
package com.valsaro.player.net.request;

import android.content.Context;

import com.valsaro.player.config.AppConfig;
import com.valsaro.player.net.StreamLoader;
import com.valsaro.player.net.entity.AlbumInfo;

import org.json.JSONObject;

/**
 * Asks the video API for an album: AppConfig.videoApiUrl + "album/" + sid + ".json".
 */
public class AlbumRequest {
    final Context context;
    final String url;

    public AlbumRequest(Context context, long sid) {
        this.context = context;
        // Example: sid 7 gives videoApiUrl followed by album/7.json; videoApiUrl is read here, so
        // changing it later does not affect this request.
        this.url = AppConfig.videoApiUrl + "album/" + sid + ".json";
    }

    /**
     * The AlbumInfo, or null on failure.
     */
    public AlbumInfo execute() {
        try {
            // A null body or invalid JSON throws inside the try and becomes null.
            return new AlbumInfo(new JSONObject(StreamLoader.getInstance(context).getString(url)));
        } catch (Exception e) {
            return null;
        }
    }
}
