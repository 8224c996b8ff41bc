/*
 * Player the caller hands to requestVideoAds: the SDK sets its callback, starts ad media on it and
 * reads its position.
 */
package com.sohu.common.ads.sdk.iterface;

/**
 * The caller's player of video ads.
 */
public interface IVideoAdPlayer {
    void setAdPlayerCallback(IVideoAdPlayerCallback callback);

    /**
     * Plays the ad's media file from the position in milliseconds.
     */
    void playAd(String url, int position);

    int getCurrentPos();
}
