/*
 * Carries the answer to one pause or start-page request from AdsManager.onDataLoaded.
 */
package com.sohu.common.ads.sdk.callback;

/**
 * The result of one ad request: the ad type asked for and the ad, or null when there is none.
 */
public interface AdResultCallback {
    void onResult(int adType, Object result);
}
