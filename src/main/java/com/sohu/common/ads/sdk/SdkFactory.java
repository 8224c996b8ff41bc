/*
 * Provides the SDK's entry points: a lazily created singleton, a prepare call that starts a
 * PrepareTask thread, and getters for tracking, display, JSON and ad-request components. Each
 * getter checks the shared prepared flag. While the flag is false, the getter waits on the
 * singleton's monitor until PrepareTask calls notifyAll or 1000 ms pass, then returns its
 * component either way. uploadFailed re-sends cached tracking requests on its own, without
 * preparation.
 */
package com.sohu.common.ads.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.sohu.common.ads.display.DisplayAdsLoader;
import com.sohu.common.ads.display.JsonAdsLoader;
import com.sohu.common.ads.display.TrackingFactory;
import com.sohu.common.ads.display.iterface.IDisplayLoader;
import com.sohu.common.ads.display.iterface.IJsonAdsLoader;
import com.sohu.common.ads.display.iterface.ITracking;
import com.sohu.common.ads.sdk.core.AdsManager;
import com.sohu.common.ads.sdk.exception.SdkException;
import com.sohu.common.ads.sdk.iterface.ILoader;
import com.sohu.common.ads.sdk.log.Logger;
import com.sohu.common.ads.sdk.res.Const;
import com.sohu.common.ads.sdk.util.ConfigInitializer;
import com.sohu.commonadsdk.tracking.TrackingManager;

public class SdkFactory {
	/**
	 * Also serves as the monitor that prepare, the getters and PrepareTask synchronize on.
	 */
	static SdkFactory instance = null;
	/**
	 * Set true by PrepareTask once all setup steps succeed; no code here sets it back to false.
	 */
	static boolean prepared = false;
	private SdkFactory(){}
	
	/**
	 * 获取Instance
	 */
	public static SdkFactory getInstance(){
		// The constructor is private, so every SdkFactory object comes from here, and instance is
		// non-null whenever the instance methods below lock on it.
		if (instance == null) {
			instance = new SdkFactory();
		}
		return instance;
	}
	/**
	 * 获取SDK版本 
	 */
	public static String getVersion(){
		return Const.SDK_VERSION;
	}
	/**
	 * 设置广告请求公参版本
	 */
	public void setAppVersion(String _appv){
		Const.APPV = _appv;
		Logger.log("sdk setAppVersion done========appv=="+_appv);
	}
	/**
	 * 打点数据，Debug模式
	 */
	public void setTrackingDebug(boolean _isDebug){
		// Only true changes the base URL; passing false leaves the current value in place.
		if(_isDebug) TrackingFactory.baseUrl = "http://tracking.example/countout_test/";
	}
	/**
	 * 获取打点处理组件（ITracking）
	 */
	public ITracking getTracking(){
		long stime = System.currentTimeMillis();
		// The unlocked check skips locking once setup is ready. The recheck under the lock matters
		// because PrepareTask notifies while holding this same monitor, so a thread that still
		// sees false here cannot miss the wakeup. For example, if setup takes 1500 ms, a caller
		// arriving at once waits about 1000 ms and then gets the component before setup has
		// finished.
		if(!prepared) {
			synchronized (instance) {
				if(!prepared) {
					Logger.log("sdk getTracking wait=========curr thread=="+Thread.currentThread().getName());
					try {
						instance.wait(1000);
					} catch (Exception e) {
						Logger.log("sdk getTracking Exception======"+e.getMessage());
						// Reached only if the waiting thread is interrupted; the caller then gets
						// null instead of a component.
						return null;
					}
				}else {
					Logger.log("sdk getTracking isPrepared true=========curr thread=="+Thread.currentThread().getName());
				}
			}
		}
		Logger.log("sdk getTracking done=========curr thread=="+Thread.currentThread().getName() + "====time=="+(System.currentTimeMillis()-stime));
		return TrackingFactory.getInstance();
	}
	/**
	 * 获取广告展示SDK组件（IDisplayLoader）
	 */
	public IDisplayLoader createDisplayLoader(){
		long stime = System.currentTimeMillis();
		// Same bounded wait as getTracking: at most about 1000 ms, then the loader is returned
		// whether or not preparation completed.
		if(!prepared) {
			synchronized (instance) {
				if(!prepared) {
					Logger.log("sdk createDisplayLoader wait=========curr thread=="+Thread.currentThread().getName());
					try {
						instance.wait(1000);
					} catch (Exception e) {
						Logger.log("sdk createDisplayLoader Exception======"+e.getMessage());
						return null;
					}
				}else {
					Logger.log("sdk createDisplayLoader isPrepared true=========curr thread=="+Thread.currentThread().getName());
				}
			}
		}
		Logger.log("sdk createDisplayLoader done=========curr thread=="+Thread.currentThread().getName() + "====time=="+(System.currentTimeMillis()-stime));
		return DisplayAdsLoader.getInstance();
	}
	/**
	 * 获取Json解析组件(IJsonAdsLoader)
	 */
	public IJsonAdsLoader createJsonAdsLoader(){
		long stime = System.currentTimeMillis();
		if(!prepared) {
			synchronized (instance) {
				if(!prepared) {
					Logger.log("sdk createJsonAdsLoader wait=========curr thread=="+Thread.currentThread().getName());
					try {
						instance.wait(1000);
					} catch (Exception e) {
						Logger.log("sdk createJsonAdsLoader Exception======"+e.getMessage());
						return null;
					}
				}else {
					Logger.log("sdk createJsonAdsLoader isPrepared true=========curr thread=="+Thread.currentThread().getName());
				}
			}
		}
		Logger.log("sdk createJsonAdsLoader done=========curr thread=="+Thread.currentThread().getName() + "====time=="+(System.currentTimeMillis()-stime));
		return JsonAdsLoader.getInstance();
	}
	/**
	 * 获取广告请求的入口组件(ILoader)
	 */
	public ILoader createAdsLoader(Context _context) throws SdkException{
		long stime = System.currentTimeMillis();
		// Same bounded wait, but unlike the other getters this one constructs a new AdsManager on
		// each call.
		if(!prepared) {
			synchronized (instance) {
				if(!prepared) {
					Logger.log("sdk createAdsLoader wait=========curr thread=="+Thread.currentThread().getName());
					try {
						instance.wait(1000);
					} catch (Exception e) {
						Logger.log("sdk createAdsLoader Exception======"+e.getMessage());
						return null;
					}
				}else {
					Logger.log("sdk createAdsLoader isPrepared true=========curr thread=="+Thread.currentThread().getName());
				}
			}
		}
		Logger.log("sdk createAdsLoader done=========curr thread=="+Thread.currentThread().getName() + "====time=="+(System.currentTimeMillis()-stime));
		return new AdsManager(_context);
	}
	/**
	 * 准备运行环境数据<br/>
	 * 异步加载数据，完成SDK运行环境的基础数据准备
	 * @param _context Context
	 * @param _appid 应用ID
	 */
	public void prepare(Context _context, String _appid) {
		// Each call made before preparation completes starts another task; PrepareTask runs them
		// one at a time.
		synchronized (instance) {
			Logger.log("sdk prepare开始======Adverst SDK For "+_appid+" Version:"+Const.SDK_VERSION);
			// A null or empty app ID keeps the previously set Const.APPID.
			if (!TextUtils.isEmpty(_appid)) {
				Const.APPID = _appid;
			}
			long stime = System.currentTimeMillis();
			if(!prepared){
				new Thread(new PrepareTask(this, _context, stime)).start();
			}else {
				// Preparation is already done, so no task starts and the logged time is only this
				// call's own short duration.
				Logger.log("sdk prepare结束======Adverst SDK For News Version:"+Const.SDK_VERSION + "   time="+(System.currentTimeMillis()-stime));
			}
		}
	}
	/**
	 * 重发所有曝光失败的打点请求
	 */
	public void uploadFailed(Context context) {
		// A null context is ignored without re-sending anything.
		if (context==null) {
			return;
		}
		try {
			Logger.log("sdk uploadFailed done=========");
			// Only configuration and tracking are re-initialised, so this works whether or not
			// prepare has run; any exception is printed and swallowed.
			ConfigInitializer.init(context);
			TrackingManager.getInstance().init(context);
			TrackingManager.getInstance().setUserAgent(Const.UserAgent);
			TrackingManager.getInstance().uploadCached();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Deprecated
	public void destory(){}
}
