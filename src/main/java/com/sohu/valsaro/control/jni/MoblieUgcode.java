/*
 * Wraps a native library that produces keys and decrypts strings; the library is loaded once, when
 * the class initializes. Native init runs through initPgcKey, and its result decides whether
 * GetKey, Decrypt and Uninit reach native code or return "" and -1. As a network listener, update
 * retries initPgcKey whenever init has not succeeded and the network type is known and not none.
 * Task ids given to dispatchToMainThread are posted through a main-looper handler, so the native
 * task runs on the main thread.
 */
package com.sohu.valsaro.control.jni;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valsaro.player.app.AppContext;
import com.valsaro.player.util.NetReceiver;
import com.valsaro.player.util.Logger;
import com.valsaro.player.util.NetworkUtils;

public class MoblieUgcode implements NetReceiver.NetListener {
	private static final String TAG = "MoblieUgcode";

	private static final String TAG_TASKID = "SHMoblieUgcode_TaskID";
	/**
	 * Starts as true and is cleared when the library fails to load. initPgcKey later overwrites it
	 * with whether native init returned 0, so it covers both load and init; init itself checks
	 * isLibraryLoaded, so that a failed init can be retried.
	 */
	private static boolean isLoadSuccess = true;
	private static boolean isLibraryLoaded = true;
	private static MoblieUgcode _instance;

	private MoblieUgcode() {

	}

	public static MoblieUgcode getInstance() { // 双层检査的单例模式
		if (_instance == null) {
			synchronized (MoblieUgcode.class) {
				if (_instance == null) {
					_instance = new MoblieUgcode();
				}
			}
		}
		return _instance;
	}

	private native static void SH_MoblieUgcode_ExecuteTask_Native(int taskId);

	// 由native层调用，将任务转到主线程执行
	private static void dispatchToMainThread(int taskId) {
		// The task id travels in the message's Bundle under TAG_TASKID, and the handler reads it
		// back to pick the native task.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt(TAG_TASKID, taskId);
		message.setData(bundle);
		SHMoblieUgcodeHandler.getInstance().getDispatcher()
				.sendMessage(message);
	}

	private native static int SH_MoblieUgcode_Init_Native();

	public native static int SH_MoblieUgcode_Uninit_Native();

	public native static String SH_MoblieUgcode_GetKey_Native(
			final String platformId, final String url);

	private native static String SH_MoblieUgcode_Decrypt_Native(String encrypt);

	static {
		// Both Exception and UnsatisfiedLinkError are caught, so a missing library leaves the
		// class usable and every wrapper returns its fallback value.
		try {
			System.loadLibrary("SHMoblieUgcodeJni");
		} catch (Exception ex) {
			ex.printStackTrace();
			isLoadSuccess = isLibraryLoaded = false;
		} catch (UnsatisfiedLinkError ex) {
			ex.printStackTrace();
			isLoadSuccess = isLibraryLoaded = false;
		}
	}

	public static boolean isLoadSuccess() {
		return isLoadSuccess;
	}

	public static int SH_MoblieUgcode_Init() {
		Logger.debug(TAG, "SH_MoblieUgcode_Init init");
		if (isLibraryLoaded) {
			return SH_MoblieUgcode_Init_Native();
		}
		// Returned without any native call when the library did not load.
		return -1;
	}

	public static int SH_MoblieUgcode_Uninit() {
		Logger.debug(TAG, "SH_MoblieUgcode_Uninit   Uninit");
		if (isLoadSuccess()) {
			return SH_MoblieUgcode_Uninit_Native();
		}
		return -1;
	}

	public static String SH_MoblieUgcode_GetKey(final String platformId,
			final String url) {
		if (isLoadSuccess()) {
			return SH_MoblieUgcode_GetKey_Native(platformId, url);
		}
		return "";
	}

	public static String SH_MoblieUgcode_Decrypt(String encrypt) {
		if (isLoadSuccess()) {
			return SH_MoblieUgcode_Decrypt_Native(encrypt);
		}
		return "";
	}

	protected static class SHMoblieUgcodeHandler {

		/**
		 * Bound to the main looper, so handleMessage runs on the main thread whichever thread sent
		 * the message.
		 */
		private Handler dispatchHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				SH_MoblieUgcode_ExecuteTask_Native(msg.getData().getInt(
						TAG_TASKID));
			}
		};

		private SHMoblieUgcodeHandler() {
		}

		public static final SHMoblieUgcodeHandler getInstance() {
			return SingletonHolder.instance;
		}

		public Handler getDispatcher() {
			return dispatchHandler;
		}

		private static class SingletonHolder {
			private static final SHMoblieUgcodeHandler instance = new SHMoblieUgcodeHandler();
		}
	}

	/**
	 * 初始化PGC的密钥
	 */
	public void initPgcKey() {
		Logger.info(TAG, "initPgcKey current-thread"
				+ Thread.currentThread().getName());
		// Only a return of 0 counts as success; any other code, including -1 for an unloaded
		// library, makes the wrappers fall back.
		isLoadSuccess = (SH_MoblieUgcode_Init() == 0 ? true : false);
	}

	@Override
	public void update() {
		// Once init has succeeded, later network changes do nothing.
		if (!isLoadSuccess) {
			int netType = NetworkUtils.getNetworkType(AppContext.getContext());
			if (netType != NetworkUtils.NETWORK_UNKNOWN && netType != NetworkUtils.NETWORK_NONE) {
				initPgcKey();
			}
		}
	}
}
