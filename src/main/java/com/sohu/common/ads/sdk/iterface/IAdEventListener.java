/*
 * Callback through which the ad SDK reports each AdEventType of a video ad run.
 */
package com.sohu.common.ads.sdk.iterface;

import com.sohu.common.ads.sdk.model.emu.AdEventType;

/**
 * The caller's listener of video ad events.
 */
public interface IAdEventListener {
    void onAdEvent(AdEventType type);
}
