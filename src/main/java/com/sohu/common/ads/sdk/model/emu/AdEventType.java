/*
 * Event kinds passed to IAdEventListener.onAdEvent during a video ad run.
 */
package com.sohu.common.ads.sdk.model.emu;

/**
 * The events of a video ad run.
 */
public enum AdEventType {
    LOADED, STARTED, END, ALL_ADS_COMPLETED, PLAYTIMEOUT, ERROR, PAUSED, RESUMED
}
