/*
 * Keeps an album's JSON in a package-visible field; nothing here reads it.
 */
package com.valsaro.player.net.entity;

import org.json.JSONObject;

/**
 * An album of the video API.
 */
public class AlbumInfo {
    final JSONObject json;

    public AlbumInfo(JSONObject json) {
        this.json = json;
    }
}
