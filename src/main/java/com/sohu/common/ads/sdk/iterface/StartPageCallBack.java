/*
 * Receives the parsed start-page ad as an AdCommon, or onFail when there is none.
 */
package com.sohu.common.ads.sdk.iterface;

import com.sohu.common.ads.sdk.model.AdCommon;

/**
 * The caller's answer to a start-page ad request.
 */
public interface StartPageCallBack {
    void onSuccess(AdCommon ad);

    void onFail();
}
