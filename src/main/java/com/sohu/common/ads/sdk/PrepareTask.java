/*
 * Runs the SDK's one-time setup on a background thread: it loads configuration and local storage,
 * initialises the ad data and tracking managers, and picks release or debug mode, then marks
 * SdkFactory as prepared. Whatever the outcome, it wakes threads waiting on SdkFactory.instance.
 * On failure, prepared stays false and a later prepare call can start another task.
 */
package com.sohu.common.ads.sdk;

import android.content.Context;
import android.os.Environment;

import com.sohu.common.ads.sdk.data.AdsDataManager;
import com.sohu.common.ads.sdk.log.Logger;
import com.sohu.common.ads.sdk.res.Const;
import com.sohu.common.ads.sdk.util.ConfigInitializer;
import com.sohu.common.ads.sdk.setup.LocalStoreInitializer;
import com.sohu.commonadsdk.base.CommonSdkInitializer;
import com.sohu.commonadsdk.tracking.TrackingManager;
import com.sohu.commonadsdk.webview.settings.WebViewSettings;

import java.io.File;

class PrepareTask implements Runnable {
	
	final Context context;
	final long startTime;
	final SdkFactory factory;
	
	PrepareTask(SdkFactory factory, Context _context, long _startTime){
		this.factory = factory;
		this.context = _context;
		this.startTime = _startTime;
	}

	@Override
	public void run() {
		// The setup runs under this class's lock, so tasks run one at a time while component
		// requests wait on SdkFactory.instance for notifyAll or their 1000 ms timeout.
		synchronized (PrepareTask.class) {
			try {
				ConfigInitializer.init(context);
				LocalStoreInitializer.init(context);
				CommonSdkInitializer.init(context);
				
				// Must follow ConfigInitializer.init, because it is handed the config that call
				// produced.
				AdsDataManager.getInstance().init(context, ConfigInitializer.getConfig());
				AdsDataManager.getInstance().load(context);
				
				TrackingManager.getInstance().init(context);
				
				// The user agent is set before the cached tracking requests are sent.
				TrackingManager.getInstance().setUserAgent(Const.UserAgent);
				TrackingManager.getInstance().uploadCached();
				
				WebViewSettings.userAgent = Const.UserAgent;
				/**
				 * 外部存储根目录下没有 debug9.txt 文件标志时，切换到 release 模式
				 */
				File debugFile = new File(Environment.getExternalStorageDirectory(), "debug9.txt");
				if(!debugFile.exists()){
					Logger.setReleaseMode();
					TrackingManager.getInstance().setReleaseMode();
				}
				// This is set only after every step above has succeeded, so a true flag means the
				// whole setup is done.
				SdkFactory.prepared = true;
				Logger.log("sdk prepare结束 curr thread===="+Thread.currentThread().getName()+"======Adverst SDK For News Version:"+Const.SDK_VERSION + "   time="+(System.currentTimeMillis()-startTime));
			} catch (Exception e) {
				Logger.log("sdk prepare Exception in thread======"+e.getMessage());
			}
			// This sits outside the try, so waiters are woken even when setup threw.
			synchronized (SdkFactory.instance) {
				SdkFactory.instance.notifyAll();
			}
		}
	}
}
