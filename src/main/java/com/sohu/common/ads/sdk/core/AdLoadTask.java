/*
 * Loads ad data through AdDataLoader on a background thread and passes the result to
 * AdsManager.onDataLoaded on the UI thread.
 */
package com.sohu.common.ads.sdk.core;

import android.os.AsyncTask;

import com.sohu.common.ads.sdk.utils.AdDataLoader;

/**
 * 广告数据加载异步任务
 */
class AdLoadTask extends AsyncTask<Object, Object, Object> {

	final String url;
	final String params;
	final AdsManager listener;

	AdLoadTask(final AdsManager listener, final String url, final String params) {
		this.listener = listener;
		this.url = url;
		this.params = params;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The arguments given to execute are ignored. The URL and params fixed at construction are
		// used instead.
		return AdDataLoader.getInstance().load(url, this.params);
	}

	@Override
	protected void onPostExecute(Object result) {
		listener.onDataLoaded(result);
	}

}
