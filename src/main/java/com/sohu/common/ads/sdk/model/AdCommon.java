/*
 * Holds what AdDataLoader.parse pulls from one VAST Ad element: single image, click-through and
 * media URLs, plus lists of tracking URLs.
 */
package com.sohu.common.ads.sdk.model;

import java.util.ArrayList;

/**
 * One ad of the ad server's VAST answer.
 */
public class AdCommon {
    /**
     * These single-valued fields stay null when the Ad element has no matching tag.
     */
    private String staticResource;
    private String clickThrough;
    private String mediaFile;
    /**
     * The lists are final and their getters return them live, so the parser fills them by adding
     * through the getters. They start empty and are never null.
     */
    private final ArrayList<String> clickTrackings = new ArrayList<String>();
    private final ArrayList<String> complete = new ArrayList<String>();
    private final ArrayList<String> impressions = new ArrayList<String>();

    public String getStaticResource() {
        return staticResource;
    }

    public void setStaticResource(String staticResource) {
        this.staticResource = staticResource;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public String getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(String mediaFile) {
        this.mediaFile = mediaFile;
    }

    public ArrayList<String> getClickTrackings() {
        return clickTrackings;
    }

    public ArrayList<String> getComplete() {
        return complete;
    }

    public ArrayList<String> getImpressions() {
        return impressions;
    }
}
