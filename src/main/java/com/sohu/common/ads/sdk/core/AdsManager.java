package com.sohu.common.ads.sdk.core;

import android.content.Context;

import com.sohu.common.ads.sdk.iterface.ILoader;

/**
 * Carries out the ILoader requests.
 */
public class AdsManager implements ILoader {
    final Context context;

    public AdsManager(Context context) {
        this.context = context;
    }
}
