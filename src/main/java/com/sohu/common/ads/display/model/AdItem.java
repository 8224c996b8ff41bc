/*
 * Holds one material item as parsed by AdsDataProvider.parseConfig. Its fields are package-private
 * and set only through the constructor, and each tracking list is null when the JSON had no array
 * for it.
 */
package com.sohu.common.ads.display.model;

import java.util.ArrayList;

/**
 * One material item of a display ad, with its third-party tracking lists.
 */
public class AdItem {
    String clickUrl;
    String url;
    String text;
    /**
     * impList, clickList and videoList are the tracking URLs for load, click and video play.
     */
    ArrayList<String> impList;
    ArrayList<String> clickList;
    ArrayList<String> videoList;

    public AdItem(String clickUrl, String url, String text, ArrayList<String> impList,
                  ArrayList<String> clickList, ArrayList<String> videoList) {
        this.clickUrl = clickUrl;
        this.url = url;
        this.text = text;
        this.impList = impList;
        this.clickList = clickList;
        this.videoList = videoList;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }

    public ArrayList<String> getImpList() {
        return impList;
    }

    public ArrayList<String> getClickList() {
        return clickList;
    }

    public ArrayList<String> getVideoList() {
        return videoList;
    }
}
