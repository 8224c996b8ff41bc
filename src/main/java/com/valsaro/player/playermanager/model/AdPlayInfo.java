/*
 * Immutable value holding a video id, a position and an ad flag, all fixed by the constructor
 * without checks, so any values, negative ones included, are kept exactly as given.
 */
package com.valsaro.player.playermanager.model;

/**
 * What the caller's player tells the server ads: the video, the position, and whether ads may
 * show.
 */
public class AdPlayInfo {
    private final long vid;
    private final int position;
    private final boolean adEnabled;

    public AdPlayInfo(long vid, int position, boolean adEnabled) {
        this.vid = vid;
        this.position = position;
        this.adEnabled = adEnabled;
    }

    public long getVid() {
        return vid;
    }

    public int getPosition() {
        return position;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }
}
