/*
 * Obtains a key string from a native library, loading that library at most once per process before
 * the native call. loadLibrary first tries the system library path by name, then an absolute path
 * under the app's native library directory, then a path under the app's data directory. It stops
 * at the first attempt that loads and remembers success in a static flag. getKey returns an empty
 * string when every load attempt fails or the native method cannot be linked.
 */
package com.sohu.valsaro.control.jni;

import android.annotation.SuppressLint;
import android.content.Context;

import com.valsaro.player.util.Logger;

import java.io.File;

@SuppressLint("NewApi")
public class DCHelper {
	private static String TAG = "DCHelper";

	private static boolean mLibraryLoaded = false;

	private static boolean loadLibrary(Context contextApp) {
		if (mLibraryLoaded) {
			return true;
		}
		try {
			System.loadLibrary("securities_sdk");
			mLibraryLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			Logger.error(TAG, "loadLibrary() securities_sdk error!", e);
		}

		if (!mLibraryLoaded) {
			// This initial value is only what the log shows if building the real path throws.
			String strSoPath = "nativeLibraryDir/libsecurities_sdk.so";
			try {
				strSoPath = contextApp.getApplicationInfo().nativeLibraryDir
						+ File.separator + "libsecurities_sdk.so";
				System.load(strSoPath);
				mLibraryLoaded = true;
			} catch (Exception e) {
				Logger.error(TAG, "load() Exception! strSoPath:" + strSoPath, e);
			} catch (UnsatisfiedLinkError e) {
				Logger.error(TAG, "load() error! strSoPath:" + strSoPath, e);
			}
		}

		if (!mLibraryLoaded) {
			String strSoPath = "/data/data/" + contextApp.getPackageName()
					+ "/lib/libsecurities_sdk.so";
			try {
				strSoPath = "/data/data/" + contextApp.getPackageName()
						+ "/lib/libsecurities_sdk.so";
				System.load(strSoPath);
				mLibraryLoaded = true;
			} catch (Exception e) {
				Logger.error(TAG, "load() Exception! strSoPath:" + strSoPath, e);
			} catch (UnsatisfiedLinkError e) {
				Logger.error(TAG, "load() error! strSoPath:" + strSoPath, e);
			}
		}
		return mLibraryLoaded;
	}

	private native static String nativeGetKey(int clientTypeIn,
			int appVersionIn, String uidIn, String puidIn, String mAccessId,
			Context contextApp);

	/**
	 * Synchronized on the class, so concurrent callers load the library once and reach the native
	 * method one at a time.
	 */
	public synchronized static String getKey(Context contextApp,
			int clientTypeIn, int appVersionIn, String uidIn, String puidIn,
			String mAccessId) {
		String key = "";

		if (DCHelper.loadLibrary(contextApp)) {
			try {
				key = DCHelper.nativeGetKey(clientTypeIn, appVersionIn, uidIn,
						puidIn, mAccessId, contextApp);
			} catch (UnsatisfiedLinkError e) {
				Logger.error(TAG, "getKey() nativeGetKey() error!", e);
			}
		}
		return key;
	}

	private native static String nativeGetUidMD5String(String openId,
			String appId, String clientId, String business, String version,
			String appKey, String callTime);

}
