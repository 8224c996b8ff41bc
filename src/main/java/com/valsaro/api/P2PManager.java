/*
 * Singleton that initializes the offline download library's P2P component, using the app's
 * external cache directory and device and app identifiers, then forwards network changes to it.
 * initInApplicationCreate must succeed first; until it does, notifiP2pNetworkChange returns
 * without doing anything. Success is kept in an atomic flag, and failed starts are retried only a
 * bounded number of times. A registered listener is told whenever a change finds no usable
 * network.
 */
package com.valsaro.api;

import android.content.Context;
import android.os.Build;

import com.sohu.player.SohuOfflineDownload;
import com.valsaro.player.common.DeviceInfo;
import com.valsaro.player.config.AppConfig;
import com.valsaro.player.util.Logger;
import com.valsaro.player.util.NetworkUtils;
import com.valsaro.player.util.StringUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class P2PManager {

    public static interface P2pPlayNetErrorListener {
         void onError();
    }

    private static final String TAG = "P2PManager";

    /**
     * Set only from the init result. Once true, later init calls return early.
     */
    private AtomicBoolean isInitSuccess = new AtomicBoolean(false);

    private static P2PManager sManager;

    /**
     * 初始化失败重试次数
     * */
    private int initRetryCount=10;


    private P2pPlayNetErrorListener mNetErrorListener;

    public void registerNetErrorListener(P2pPlayNetErrorListener mNetErrorListener) {
        this.mNetErrorListener = mNetErrorListener;
    }

    public void unRegisterNetErrorListener(){
        this.mNetErrorListener = null;
    }


    private P2PManager() {
    }
    public synchronized static P2PManager getInstance(){
        if(sManager == null){
            sManager = new P2PManager();
        }
        return sManager;
    }

    public boolean isInitSuccess(){
        return isInitSuccess.get();
    }

    public void initInApplicationCreate(Context mContext){
        if(isInitSuccess()){
            Logger.info(TAG,"P2PManager initInApplicationCreate has init success");
            return;
        }

        // The counter starts at 10 and is decremented before each attempt, and only a negative
        // value stops it. Calls with counts 10 down to 0 all try, which gives 11 attempts; the
        // twelfth call sees -1 and returns.
        if(initRetryCount<0){
            Logger.info(TAG,"P2PManager initInApplicationCreate init fail and retry count under 0");
            return;
        }
        else{
            initRetryCount--;
            Logger.info(TAG,"P2PManager initInApplicationCreate will init and retry count :");
        }

        File file = null;
        file = mContext.getExternalCacheDir();
        // Without an external cache directory, nothing is initialized and the flag is unchanged.
        // The retry count has still been used up for this attempt.
        if(file!=null) {
            Logger.info(TAG,"file:"+file);
            String cacheDir = mContext.getExternalCacheDir().getAbsolutePath();
            if (StringUtils.isNotEmpty(cacheDir)) {
                long startTime = SohuOfflineDownload.getInstance().init(cacheDir, "5.5.0", DeviceInfo.getInstance().getDeviceId(), android.os.Build.VERSION.RELEASE, StringUtils.nullToEmpty(AppConfig.appKey), StringUtils.nullToEmpty(AppConfig.partner), getNetworkType(mContext));
                // A negative return from init means failure. Zero or more counts as success.
                if(startTime>=0){
                    isInitSuccess.set(true);
                }
                else{
                    isInitSuccess.set(false);
                }
            }
        }


    }

    /**
     * 监听网络状态变化
     * */
    public void notifiP2pNetworkChange(Context mContext){
        if (!isInitSuccess()) {
            return;
        }

        // Type 0 means no network, 2 means connected but not high speed, and 3 means high speed.
        // getNetworkType uses the same codes.
        int type = 0;
        int allow = 0; // 0不可连接 1可连接

        if (NetworkUtils.isNetworkAvailable(mContext)) {
            Logger.info(TAG,"lishan notifiP2pNetworkChange = 111");

            allow = 1;
            if (NetworkUtils.isHighSpeed(mContext)) {
                type = 3;
            }
            else {
                type = 2;
            }
        }
        else
        {
            Logger.info(TAG,"lishan notifiP2pNetworkChange = 222");

            // The listener fires before the library is told type 0 and allow 0. Both happen on
            // every change that finds no network.
            if(mNetErrorListener!=null){
                mNetErrorListener.onError();
            }
        }

        Logger.info(TAG,"P2PManager notifiP2pNetworkChange netType = "+type+", allowConnect = "+allow);
        SohuOfflineDownload.getInstance().p2pSetNetworkType(type, allow, "");
    }


    /**
     * Returns 0 for a null context or when not connected. It uses isNetworkConnected, whereas
     * notifiP2pNetworkChange uses isNetworkAvailable. The elapsed time of the check is only
     * logged.
     */
    private int getNetworkType(Context context) {
		Logger.info(TAG,"P2PManager getNetworkType");
        long then = System.currentTimeMillis();
        if (context == null)
            return 0;

        int netType = 0;

        if(NetworkUtils.isNetworkConnected(context)) {
            if (NetworkUtils.isHighSpeed(context)) {
                netType = 3;
            } else
                netType = 2;
        }

        long now = System.currentTimeMillis();

        long val = now - then;
        Logger.info(TAG,"P2PManager getNetworkType type : "+netType+" val : "+val);

        return netType;
    }



}
