/*
 * Reports display ad events, each with its parameter map and, for load, click and video play, the
 * third-party URLs to call.
 */
package com.sohu.common.ads.display.iterface;

import java.util.ArrayList;
import java.util.Map;

/**
 * Tracking of display ad events.
 */
public interface ITracking {
    void exposeClick(Map<String, String> params, ArrayList<String> clickList);

    void exposeShow(Map<String, String> params);

    void exposeLoad(Map<String, String> params, ArrayList<String> impList);

    void exposeVideoPlay(Map<String, String> params, ArrayList<String> videoList);

    void exposeInterest(Map<String, String> params);

    void exposeNoAd(Map<String, String> params);
}
