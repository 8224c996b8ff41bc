/*
 * Receives one boolean for each requestPauseAd call, true when the pause ad was shown.
 */
package com.sohu.common.ads.sdk.iterface;

/**
 * The caller's answer to a pause ad request: whether the ad was opened.
 */
public interface PopWindowCallback {
    void onOpenResult(boolean opened);
}
