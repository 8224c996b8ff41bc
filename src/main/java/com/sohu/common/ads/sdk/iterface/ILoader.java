/*
 * Declares the calls an app makes into the ad SDK: keeping ads for downloaded videos, and asking
 * for pause, start-page and video ads. Each request is answered through the caller's own callback,
 * container or player.
 */
package com.sohu.common.ads.sdk.iterface;

import android.view.ViewGroup;

import com.sohu.common.ads.sdk.exception.SdkException;

import java.util.HashMap;

/**
 * The entry to the ad SDK's requests, created by SdkFactory.createAdsLoader. A null argument
 * throws SdkException.
 */
public interface ILoader {
    /**
     * Fetches the ad of the video being downloaded (params hold its "vid") and keeps it in the
     * local store for offline play.
     */
    void onDownloadTaskStarted(HashMap<String, String> params) throws SdkException;

    /**
     * Told when the download of the video with this vid is deleted.
     */
    void onDownloadTaskDeleted(String vid) throws SdkException;

    /**
     * Opens the pause ad in the container at location (left, top) and reports whether it opened.
     */
    void requestPauseAd(String url, HashMap<String, String> params, ViewGroup container, int[] location,
                        PopWindowCallback callback) throws SdkException;

    /**
     * The start-page ad comes back through callback.onSuccess as an AdCommon, or through onFail.
     */
    void requestStartPageAd(String url, HashMap<String, String> params, StartPageCallBack callback) throws SdkException;

    /**
     * Plays the video ads through the player and reports their events to the listener.
     */
    void requestVideoAds(String url, HashMap<String, String> params, IVideoAdPlayer player,
                         IAdEventListener listener) throws SdkException;
}
