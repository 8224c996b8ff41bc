/*
 * Fetches one ad type's list through StreamLoader and wraps each element of the items array in an
 * AdItem.
 */
package com.valsaro.player.net.request;

import android.content.Context;

import com.valsaro.player.config.AppConfig;
import com.valsaro.player.net.StreamLoader;
import com.valsaro.player.net.entity.AdItem;
import com.valsaro.player.net.entity.AdResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the server ads for one type, 1 (OAD) or 2 (PAD): AppConfig.serverAdsUrl + type + ".json",
 * a JSON object whose "items" array holds the ads.
 */
public class AdRequestTask {
    final Context context;
    final int type;

    public AdRequestTask(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * The AdResponse, or null on failure.
     */
    public AdResponse request() {
        try {
            // A null body from StreamLoader makes the JSONObject constructor throw, so a failed
            // fetch, bad JSON and a missing items array all end in the catch and give null.
            JSONArray items = new JSONObject(StreamLoader.getInstance(context).getString(AppConfig.serverAdsUrl + type + ".json"))
                    .getJSONArray("items");
            AdResponse response = new AdResponse();
            // An empty items array gives a response with no items, not null.
            for (int i = 0; i < items.length(); i++) {
                response.getItems().add(new AdItem(items.getJSONObject(i)));
            }
            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
