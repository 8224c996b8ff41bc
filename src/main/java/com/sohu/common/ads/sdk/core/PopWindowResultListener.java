/*
 * Handles the result of a pause-ad request. When the shared popWindowView exists, adType is 2 and
 * the result is non-null, the result is cast to AdCommon and shown. Every other case reports
 * failure to the callback.
 */
package com.sohu.common.ads.sdk.core;

import com.sohu.common.ads.sdk.callback.AdResultCallback;
import com.sohu.common.ads.sdk.iterface.PopWindowCallback;
import com.sohu.common.ads.sdk.model.AdCommon;

/**
 * PopWindow(pause AD) 广告请求结果监听
 */
class PopWindowResultListener implements AdResultCallback {

	final AdsManager manager;
	final PopWindowCallback callback;

	PopWindowResultListener(final AdsManager manager, final PopWindowCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onResult(final int adType, final Object result) {
		try {
			// adType 2: an ad was returned
			if (AdsManager.popWindowView != null && adType == 2) {
				if (result == null) {
					callback.onOpenResult(false);
				} else {
					// A result that is not an AdCommon throws here. The catch below only prints
					// it, so the callback is never told.
					AdCommon adCommon = (AdCommon) result;
					AdsManager.popWindowView.show(adCommon);
				}
			} else {
				callback.onOpenResult(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
}
