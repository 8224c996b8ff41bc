/*
 * Display ads are loaded once, and the same ResourceModel is then passed back to report the ad's
 * show and click.
 */
package com.sohu.common.ads.display.iterface;

import com.sohu.common.ads.display.model.ResourceModel;

import java.util.HashMap;

/**
 * Loads display ads and reports their show and click.
 */
public interface IDisplayLoader {
    void adLoad(String hostUrl, HashMap<String, String> params, IDisplayCallback callBack);

    void adShow(ResourceModel resourceModel);

    void adClick(ResourceModel resourceModel);
}
