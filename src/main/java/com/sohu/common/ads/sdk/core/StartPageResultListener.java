/*
 * Handles the startup-page ad result. An ad with a static resource goes to onSuccess. A null
 * result, or an ad without a static resource, ends in onFail. An ad without a static resource is
 * first reported through reportStartPageAd.
 */
package com.sohu.common.ads.sdk.core;

import android.text.TextUtils;

import com.sohu.common.ads.sdk.log.Logger;
import com.sohu.common.ads.sdk.callback.AdResultCallback;
import com.sohu.common.ads.sdk.iterface.StartPageCallBack;
import com.sohu.common.ads.sdk.model.AdCommon;

/**
 * 开机页请求结果监听
 */
class StartPageResultListener implements AdResultCallback {

	final AdsManager manager;
	final StartPageCallBack startPageCallback;

	StartPageResultListener(final AdsManager manager,
			final StartPageCallBack callback) {
		this.manager = manager;
		startPageCallback = callback;
	}

	@Override
	public void onResult(final int adType, final Object result) {
		// No catch here, so a non-AdCommon result throws straight out of onResult.
		AdCommon adCommon = (AdCommon) result;
		if (adCommon != null) {
			String staticResource = adCommon.getStaticResource();
			if (TextUtils.isEmpty(staticResource)) {
				Logger.debug("PauseAd 空广告上报");
				manager.reportStartPageAd(adCommon);
			} else {
				startPageCallback.onSuccess(adCommon);
				// Returning here stops onFail from also being called after a success.
				return;
			}
		}
		startPageCallback.onFail();
	}

}
