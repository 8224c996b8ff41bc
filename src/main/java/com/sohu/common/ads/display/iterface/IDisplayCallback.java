/*
 * Receives the result of IDisplayLoader.adLoad, either the loaded ad or a failure.
 */
package com.sohu.common.ads.display.iterface;

import com.sohu.common.ads.display.model.ResourceModel;

/**
 * The caller's answer to a display ad request.
 */
public interface IDisplayCallback {
    void onSuccess(ResourceModel resourceModel);

    void onFail();
}
