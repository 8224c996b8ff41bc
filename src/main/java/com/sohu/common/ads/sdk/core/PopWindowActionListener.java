/*
 * Links pause-ad window actions to the manager and the caller's callback. Dismiss removes the
 * pause ad through AdsManager. Open shows the shared static popWindowView in container at location
 * and reports success. Cancel reports failure.
 */
package com.sohu.common.ads.sdk.core;

import android.view.ViewGroup;

import com.sohu.common.ads.sdk.iterface.PopWindowCallback;

/**
 * 广告事件操作
 */
class PopWindowActionListener implements PopWindowActionCallback {

	final PopWindowCallback callback;
	final AdsManager manager;
	final ViewGroup container;
	final int[] location;

	PopWindowActionListener(final AdsManager manager,
                            final ViewGroup container, final int[] location, final PopWindowCallback callback) {
		this.manager = manager;
		this.container = container;
		this.location = location;
		this.callback = callback;
	}

	@Override
	public void onDismiss() {
		manager.removePauseAd();
	}

	@Override
	public void onOpen() {
		PopWindowManager.getInstance().openPopWindow(container,
				AdsManager.popWindowView, location);
		// Reached only if openPopWindow returns without throwing. callback must be non-null here
		// and in onCancel.
		callback.onOpenResult(true);
	}

	@Override
	public void onCancel() {
		callback.onOpenResult(false);
	}
}
