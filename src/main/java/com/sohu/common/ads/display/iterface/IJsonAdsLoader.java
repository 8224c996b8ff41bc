/*
 * Each call takes a map whose "jsondata" holds the ad JSON; adLoad returns the values parsed from
 * it.
 */
package com.sohu.common.ads.display.iterface;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the ad JSON held under "jsondata" and sends the tracking of each event.
 */
public interface IJsonAdsLoader {
    Map<String, String> adLoad(HashMap<String, String> map);

    void adShow(HashMap<String, String> map);

    void adClick(HashMap<String, String> map);

    void videoPlay(HashMap<String, String> map);
}
