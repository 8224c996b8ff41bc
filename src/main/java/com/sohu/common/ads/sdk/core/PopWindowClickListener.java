/*
 * Handles a tap on the pause-ad image. When the banner holds an ad and ConfigInitializer is
 * enabled, it reports the ad's click-tracking URLs as a pause-ad click. It then opens the
 * click-through URL in a web view, provided that URL passes ConfigInitializer.isValidUrl.
 */
package com.sohu.common.ads.sdk.core;

import android.view.View;

import com.sohu.common.ads.sdk.util.ConfigInitializer;
import com.sohu.commonadsdk.tracking.expose.Plugin_ExposeAction;
import com.sohu.commonadsdk.tracking.expose.Plugin_ExposeAdBoby;
import com.sohu.commonadsdk.webview.browser.WebViewLauncher;

/**
 * 图片点击
 */
class PopWindowClickListener implements View.OnClickListener {

    final PopWindowView banner;

    PopWindowClickListener(final PopWindowView banner) {
        this.banner = banner;
    }

    @Override
    public void onClick(View v) {
        try {
            // No ad has been shown on the banner, so the tap does nothing.
            if (banner.ad == null) {
                return;
            }
            if (ConfigInitializer.isEnabled()) {
                ConfigInitializer.trackUrls(banner.ad.getClickTrackings(), Plugin_ExposeAdBoby.PAD, Plugin_ExposeAction.EXPOSE_CLICK);
                // Click tracking is sent even when the click-through URL fails validation and no
                // page opens.
                if (ConfigInitializer.isValidUrl(banner.ad.getClickThrough())) {
                    WebViewLauncher.open(banner.getContext(), banner.ad.getClickThrough());
                }
            }
        } catch (Exception e) {
            // Any exception from tracking or from launching the web view is printed and swallowed.
            e.printStackTrace();
        }
    }

}
