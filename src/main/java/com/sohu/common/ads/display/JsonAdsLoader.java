/*
 * Turns a stored ad JSON reply into display fields and fires the tracking hit for one of four
 * actions. Each public method passes the same map to dispatchAction with a code: 1 load, 2 show, 3
 * click, 4 video play. dispatchAction parses the map's "jsondata" entry into an AdConfig, builds
 * tracking parameters from the map and config, and collects the ad's fields and third-party
 * tracking lists from its items. It then calls the matching TrackingFactory method. Only the load
 * path returns the field map to its caller.
 */
package com.sohu.common.ads.display;

import android.text.TextUtils;

import com.sohu.common.ads.display.iterface.IJsonAdsLoader;
import com.sohu.common.ads.display.model.AdConfig;
import com.sohu.common.ads.display.model.AdItem;
import com.sohu.common.ads.display.utils.AdsDataProvider;
import com.sohu.common.ads.sdk.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class JsonAdsLoader implements IJsonAdsLoader {

    private static JsonAdsLoader instance = null;

    private JsonAdsLoader() {
    }

    public static IJsonAdsLoader getInstance() {
        if (instance == null) {
            synchronized (JsonAdsLoader.class) {
                if (instance == null) {
                    instance = new JsonAdsLoader();
                }
            }
        }
        return instance;
    }


    @Override
    public Map<String, String> adLoad(HashMap<String, String> map) {
        // Returns the display field map, or null when the map, its JSON or the config is missing,
        // when the config reports error code "1", or when any step throws.
        return dispatchAction(map, 1);
    }

    @Override
    public void adShow(HashMap<String, String> map) {
        dispatchAction(map, 2);
    }

    @Override
    public void adClick(HashMap<String, String> map) {
        dispatchAction(map, 3);
    }

    @Override
    public void videoPlay(HashMap<String, String> map) {
        dispatchAction(map, 4);
    }


    /**
     * 广告操作入口
     */
    private Map<String, String> dispatchAction(HashMap<String, String> map, int actionCode) {
        // Locking on the singleton lets only one action parse and track at a time across threads.
        synchronized (instance) {
            try {
                if (map == null || map.size() <= 0) {
                    Logger.log("JsonAdsLoader  actioncode== " + actionCode + "  map为空");
                    return null;
                }
                Logger.log("JsonAdsLoader actioncode== " + actionCode + "  map=" + map.toString());
                String jsondata = map.get("jsondata");
                if (TextUtils.isEmpty(jsondata)) {
                    Logger.log("JsonAdsLoader actioncode== " + actionCode + "  jsondata为空");
                    return null;
                }
                AdConfig adConfig = AdsDataProvider.getInstance().parseConfig(jsondata);
                if (adConfig == null) {
                    Logger.log("JsonAdsLoader actioncode== " + actionCode + " privateStartImage为空");
                    return null;
                }
                Map<String, String> trackingParams = buildTrackingParams(map, adConfig);
                // An error code of "1" means no ad: a load reports the empty result through
                // exposeNoAd, while show, click and video play send nothing, and every action
                // returns null.
                if ("1".equals(adConfig.getErrorCode())) {
                    Logger.log("JsonAdsLoader   actioncode== " + actionCode + "  error=1");
                    switch (actionCode) {
                        case 1:
                            TrackingFactory.getInstance().exposeNoAd(trackingParams);
                            break;
                    }
                    return null;
                }
                Map<String, String> admap = new HashMap<String, String>();
                ArrayList<String> impList = null, clickList = null, videoList = null;
                // Item type 0 assembles the ad from up to six separately referenced items; any
                // other type reads everything from a single image item.
                if (adConfig.getItemType() == 0) {
                    AdItem clickItem = AdsDataProvider.getInstance().findItem(adConfig.getClickItemId());
                    AdItem shareItem = AdsDataProvider.getInstance().findItem(adConfig.getShareItemId());
                    AdItem textItem = AdsDataProvider.getInstance().findItem(adConfig.getTextItemId());
                    AdItem titleItem = AdsDataProvider.getInstance().findItem(adConfig.getTitleItemId());
                    AdItem downloadItem = AdsDataProvider.getInstance().findItem(adConfig.getDownloadItemId());
                    AdItem videoItem = AdsDataProvider.getInstance().findItem(adConfig.getVideoItemId());
                    AdItem validItem = null;//监播列表取自最后一个存在的素材
                    if (clickItem != null) {
                        admap.put("ad_click", clickItem.getClickUrl());
                        admap.put("ad_image", clickItem.getUrl());
                        validItem = clickItem;
                    }
                    if (shareItem != null) {
                        admap.put("share_txt", shareItem.getText());
                        validItem=shareItem;
                    }
                    if (textItem != null) {
                        admap.put("ad_txt", textItem.getText());
                        validItem=textItem;
                    }
                    if (titleItem != null) {
                        admap.put("ad_title", titleItem.getText());
                        validItem=titleItem;
                    }
                    if (downloadItem != null) {
                        // The download link is read with getText, not getUrl, unlike the image and
                        // video fields.
                        admap.put("download_url", downloadItem.getText());
                        validItem=downloadItem;
                    }
                    if (videoItem != null) {
                        admap.put("video_url", videoItem.getUrl());
                        validItem=videoItem;
                    }

                    // Found items are checked in the order click, share, text, title, download,
                    // video, and the last one found supplies the tracking lists; for example, with
                    // only click and title items present, the lists are the title item's.
                    if (validItem != null) {
                        impList = validItem.getImpList();
                        clickList=validItem.getClickList();
                        videoList=validItem.getVideoList();
                    }
                } else {
                    AdItem imageItem = AdsDataProvider.getInstance().findItem(adConfig.getImageItemId());
                    admap.put("ad_click", imageItem.getClickUrl());
                    admap.put("ad_image", imageItem.getUrl());
                    impList = imageItem.getImpList();
                    clickList=imageItem.getClickList();
                    videoList=imageItem.getVideoList();
                }


                // Each action sends at most one list: impressions on load, clicks on click, video
                // entries on video play; show sends just the main tracking URL. A null list is
                // skipped by trackList.
                switch (actionCode) {
                    case 1:
                        TrackingFactory.getInstance().exposeLoad(trackingParams, impList);
                        break;
                    case 2:
                        TrackingFactory.getInstance().exposeShow(trackingParams);
                        break;
                    case 3:
                        TrackingFactory.getInstance().exposeClick(trackingParams, clickList);
                        break;
                    case 4:
                        TrackingFactory.getInstance().exposeVideoPlay(trackingParams, videoList);
                        break;
                }
                Logger.log("JsonAdsLoader actioncode== " + actionCode + "  admap=" + admap.toString());

                return admap;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("JsonAdsLoader  actioncode== " + actionCode + "  exception");
                return null;
            }
        }
    }

    /**
     * Builds the parameters for the tracking URLs: a shallow copy of the request map without the
     * request-only keys and the raw JSON, plus ids and monitor values from the config.
     */
    private Map<String, String> buildTrackingParams(HashMap<String, String> map, AdConfig adConfig) {

        // Cloning keeps the caller's map intact, so removing "jsondata" here does not stop later
        // actions from parsing it again.
        HashMap<String, String> trackingParams = (HashMap<String, String>) map.clone();
        trackingParams.remove("adps");
        trackingParams.remove("apt");
        trackingParams.remove("itemspaceid");
        trackingParams.remove("sv");
        trackingParams.remove("jsondata");

        // mkey is added only when non-empty; the four values below are put whatever they hold,
        // including null.
        if (!TextUtils.isEmpty(adConfig.getMkey())) {
            trackingParams.put("mkey", adConfig.getMkey());
        }
        trackingParams.put("impid", adConfig.getImpId());
        trackingParams.put("apid", adConfig.getApId());
        trackingParams.put("viewmonitor", adConfig.getViewMonitor());
        trackingParams.put("clickmonitor", adConfig.getClickMonitor());
        return trackingParams;
    }
}
