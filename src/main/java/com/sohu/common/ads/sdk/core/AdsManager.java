/*
 * Carries out ad requests for a caller. Every request goes through load, which merges the common
 * config with the caller's params and runs AdLoadTask; the task's result returns in onDataLoaded,
 * which is routed by the adType stored at load time. Pause and start-page ads go to their result
 * listener. Video ads are queued in adList and played one at a time through the caller's
 * IVideoAdPlayer, with a 10 s timer that STARTED or ERROR cancels and event codes posted to an
 * AdEventHandler on the main looper. For downloaded videos, the ads are fetched and kept through
 * AdsDataManager, and a video request with no live ad falls back to that copy.
 */
package com.sohu.common.ads.sdk.core;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.sohu.common.ads.sdk.callback.AdResultCallback;
import com.sohu.common.ads.sdk.data.AdsDataManager;
import com.sohu.common.ads.sdk.exception.SdkException;
import com.sohu.common.ads.sdk.iterface.IAdEventListener;
import com.sohu.common.ads.sdk.iterface.ILoader;
import com.sohu.common.ads.sdk.iterface.IVideoAdPlayer;
import com.sohu.common.ads.sdk.iterface.PopWindowCallback;
import com.sohu.common.ads.sdk.iterface.StartPageCallBack;
import com.sohu.common.ads.sdk.log.Logger;
import com.sohu.common.ads.sdk.model.AdCommon;
import com.sohu.common.ads.sdk.model.emu.AdEventType;
import com.sohu.common.ads.sdk.util.ConfigInitializer;
import com.sohu.common.ads.sdk.utils.AdDataLoader;
import com.sohu.commonadsdk.tracking.expose.Plugin_ExposeAction;
import com.sohu.commonadsdk.tracking.expose.Plugin_ExposeAdBoby;
import com.sohu.commonadsdk.webview.browser.WebViewLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Carries out the ILoader requests: it runs AdLoadTask, hands the result to the request's
 * listener, and drives the caller's player through the video ads.
 */
public class AdsManager implements ILoader {
    /**
     * The ad server asked for the ads of downloaded videos; a caller points it at its server
     * before use.
     */
    public static String adServerUrl = "http://m.adserver.example/m";
    static final int AD_TYPE_VIDEO = 1;
    static final int AD_TYPE_PAUSE = 2;
    static final int AD_TYPE_START_PAGE = 3;
    /**
     * In milliseconds, for postDelayed: the player has 10 s to report STARTED or ERROR.
     */
    static final long PLAY_TIMEOUT = 10000;
    /**
     * Static, so it is shared by all instances; each pause request detaches the previous view
     * before replacing it.
     */
    static PopWindowView popWindowView;

    final Context context;
    AdEventHandler eventHandler;
    AdCommon adData;
    List<AdCommon> adList;
    IVideoAdPlayer player;
    /**
     * start resets it to 0 and resume plays the current ad from it.
     */
    int currentPosition;
    private IAdEventListener eventListener;
    private AdResultCallback resultCallback;
    private int adType;
    private String vid;
    /**
     * One instance, so removeCallbacks cancels exactly the pending post. When it fires, it sends
     * code 5 to the event handler.
     */
    private final Runnable playTimeout = new Runnable() {
        @Override
        public void run() {
            notifyEvent(5);
        }
    };

    public AdsManager(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadTaskStarted(final HashMap<String, String> params) throws SdkException {
        // The vid is required because AdsDataManager keys the kept answer and its file by it.
        if (params == null || params.get("vid") == null) {
            throw new SdkException("onDownloadTaskStarted params without vid");
        }
        // The fetch runs on a new thread, and adServerUrl is read when that thread runs, not when
        // the task starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdsDataManager.getInstance().download(adServerUrl, params);
            }
        }).start();
    }

    @Override
    public void onDownloadTaskDeleted(String vid) throws SdkException {
        if (vid == null) {
            throw new SdkException("onDownloadTaskDeleted vid is null");
        }
        AdsDataManager.getInstance().remove(vid);
    }

    @Override
    public void requestPauseAd(String url, HashMap<String, String> params, ViewGroup container, int[] location,
                               PopWindowCallback callback) throws SdkException {
        if (container == null || location == null || callback == null) {
            throw new SdkException("requestPauseAd argument is null");
        }
        // The old view is detached before the static field is replaced, otherwise it would stay in
        // its container with nothing referring to it.
        removePauseAd();
        popWindowView = new PopWindowView(context, new PopWindowActionListener(this, container, location, callback));
        load(url, params, AD_TYPE_PAUSE, new PopWindowResultListener(this, callback));
    }

    @Override
    public void requestStartPageAd(String url, HashMap<String, String> params, StartPageCallBack callback) throws SdkException {
        if (callback == null) {
            throw new SdkException("requestStartPageAd callback is null");
        }
        load(url, params, AD_TYPE_START_PAGE, new StartPageResultListener(this, callback));
    }

    @Override
    public void requestVideoAds(String url, HashMap<String, String> params, IVideoAdPlayer player,
                                IAdEventListener listener) throws SdkException {
        if (player == null || listener == null) {
            throw new SdkException("requestVideoAds argument is null");
        }
        // The player, listener and handler are set before load, because onDataLoaded and
        // notifyEvent use them. notifyEvent does nothing while eventHandler is null.
        this.player = player;
        this.eventListener = listener;
        vid = params == null ? null : params.get("vid");
        eventHandler = new AdEventHandler(this, Looper.getMainLooper());
        // The player's callbacks reach this instance through AdPlayerCallbackImpl.
        player.setAdPlayerCallback(new AdPlayerCallbackImpl(this));
        load(url, params, AD_TYPE_VIDEO, null);
    }

    private void load(String url, HashMap<String, String> params, int type, AdResultCallback callback) throws SdkException {
        if (url == null) {
            throw new SdkException("ad request url is null");
        }
        HashMap<String, String> query = ConfigInitializer.getConfig();
        if (params != null) {
            // Caller params override config keys of the same name.
            query.putAll(params);
        }
        // onDataLoaded reads these fields, so a result is routed by the type and callback of the
        // most recent load call.
        adType = type;
        resultCallback = callback;
        new AdLoadTask(this, url, ConfigInitializer.buildQuery(query)).execute();
    }

    /**
     * The result of AdLoadTask: the list of ads, or null on failure. A video request that gets no
     * ad plays the kept ad of its downloaded video, if any.
     */
    void onDataLoaded(Object result) {
        List<AdCommon> ads = (List<AdCommon>) result;
        if (adType != AD_TYPE_VIDEO) {
            // Pause and start-page requests get only the first ad, or null when the list is empty
            // or missing.
            resultCallback.onResult(adType, ads == null || ads.isEmpty() ? null : ads.get(0));
            return;
        }
        if ((ads == null || ads.isEmpty()) && vid != null) {
            // A video with no live ad but a known vid is parsed from the answer kept for its
            // download.
            ads = AdDataLoader.getInstance().parse(AdsDataManager.getInstance().get(vid));
        }
        if (ads == null || ads.isEmpty()) {
            notifyEvent(6);
            return;
        }
        // A copy, because start removes each ad from the front as it plays.
        adList = new ArrayList<AdCommon>(ads);
        notifyEvent(1);
        start();
    }

    /**
     * Plays the next ad; PLAYTIMEOUT follows unless the player starts it in time.
     */
    void start() {
        // Takes the head of the queue and plays it from 0.
        adData = adList.remove(0);
        currentPosition = 0;
        // Removing before posting keeps at most one timeout pending when ads follow each other.
        eventHandler.removeCallbacks(playTimeout);
        eventHandler.postDelayed(playTimeout, PLAY_TIMEOUT);
        player.playAd(adData.getMediaFile(), 0);
    }

    void resume() {
        player.playAd(adData.getMediaFile(), currentPosition);
    }

    void handleClick() {
        if (adData == null) {
            return;
        }
        // Click tracking is sent even when the click-through URL is not valid; the browser opens
        // only for a valid one.
        ConfigInitializer.trackUrls(adData.getClickTrackings(), Plugin_ExposeAdBoby.OAD, Plugin_ExposeAction.EXPOSE_CLICK);
        if (ConfigInitializer.isValidUrl(adData.getClickThrough())) {
            WebViewLauncher.open(context, adData.getClickThrough());
        }
    }

    void notifyEvent(int code) {
        if (eventHandler != null) {
            eventHandler.sendEmptyMessage(code);
        }
    }

    void dispatchEvent(AdEventType type) {
        Logger.debug("dispatchEvent " + type);
        // STARTED or ERROR cancels the timeout, so code 5 is sent only if neither arrives within
        // PLAY_TIMEOUT.
        if (type == AdEventType.STARTED || type == AdEventType.ERROR) {
            eventHandler.removeCallbacks(playTimeout);
        }
        if (type == AdEventType.STARTED) {
            // Impressions are tracked on every STARTED event for the current ad.
            ConfigInitializer.trackUrls(adData.getImpressions(), Plugin_ExposeAdBoby.OAD, Plugin_ExposeAction.EXPOSE_SHOW);
        }
        if (eventListener != null) {
            eventListener.onAdEvent(type);
        }
    }

    void removePauseAd() {
        // Removes the view only when it is attached; otherwise this does nothing.
        if (popWindowView != null && popWindowView.getParent() != null) {
            ((ViewGroup) popWindowView.getParent()).removeView(popWindowView);
        }
    }

    void reportStartPageAd(AdCommon ad) {
        ConfigInitializer.trackUrls(ad.getImpressions(), Plugin_ExposeAdBoby.DISPLAY, Plugin_ExposeAction.EXPOSE_SHOW);
    }
}
