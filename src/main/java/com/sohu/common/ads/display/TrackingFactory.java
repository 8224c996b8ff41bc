/*
 * Builds and sends tracking URLs for display ad actions through TrackingManager. Each expose
 * method that takes a third-party list sends it first via trackList, then builds its own URL in
 * buildUrl from a fixed path, the encoded parameters and a common suffix. List entries starting
 * with either prefix constant are stripped and sent under a separate tag, and other entries are
 * sent unchanged.
 */
package com.sohu.common.ads.display;

import android.text.TextUtils;

import com.sohu.common.ads.display.iterface.ITracking;
import com.sohu.common.ads.sdk.log.Logger;
import com.sohu.common.ads.sdk.res.Const;
import com.sohu.common.ads.sdk.util.ConfigInitializer;
import com.sohu.commonadsdk.tracking.TrackingManager;
import com.sohu.commonadsdk.tracking.expose.Plugin_ExposeAction;
import com.sohu.commonadsdk.tracking.expose.Plugin_ExposeAdBoby;
import com.sohu.commonadsdk.tracking.expose.Plugin_VastTag;

import java.util.ArrayList;
import java.util.Map;

public class TrackingFactory  implements ITracking {
    private final String logTag = "TrackingFactory";
    private final String admasterImpPrefix = "ADMASTER_SDK_IMP";//admaster的监播地址
    private final String tordevelImpPrefix = "TORDEVEL_SDK_IMP";//秒针的监播地址
    private static com.sohu.common.ads.display.TrackingFactory instance = null;
    /**
     * The path fields below are concatenated from baseUrl when the singleton is constructed, so
     * changing baseUrl only affects them if done before the first getInstance call.
     */
    public static String baseUrl = "http://tracking.example/count/";
    private String clickUrl = baseUrl + "c?";
    private String showUrl = baseUrl + "av?";
    private String loadUrl = baseUrl + "v?";
    private String interestUrl = baseUrl + "noi?";
    private String videoPlayUrl = baseUrl + "vp?";
    /**
     * Appended verbatim after the timetag, so a non-empty value needs its own leading "&" to form
     * a separate parameter.
     */
    public static String trackingExtra = "";
    private TrackingFactory() {

    }

    public static com.sohu.common.ads.display.TrackingFactory getInstance() {
        if (instance == null)
            instance = new com.sohu.common.ads.display.TrackingFactory();
        return instance;
    }

    /**
     * Only the path and the parameter query pass through encodeParams; the supplier id, app
     * version, timestamp and extra are appended after encoding.
     */
    private String buildUrl(String baseUrl, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        sb.append(ConfigInitializer.encodeParams(baseUrl + ConfigInitializer.buildQuery(params)));
        sb.append("&supplyid=");
        sb.append(Const.SUPPLIY_ID);
        sb.append("&appv=");
        sb.append(ConfigInitializer.getAppVersion());
        sb.append("&timetag=");
        // Timetag is in whole seconds: 12,345,678 ms becomes 12345.
        sb.append(System.currentTimeMillis() / 1000);
        if(!TextUtils.isEmpty(trackingExtra)){
            sb.append(trackingExtra);
        }
        return sb.toString();
    }

    @Override
    public void exposeClick(Map<String, String> params, ArrayList<String> clickList) {
        Logger.log(logTag, "exposeClick,click_imp_list=" + clickList);
        // Third-party click URLs go out before the own click URL; trackList catches its own
        // exceptions, so a failure there does not stop the own hit.
        trackList(clickList, Plugin_ExposeAction.EXPOSE_CLICK);
        String url = buildUrl(clickUrl, params);
        Logger.log(logTag, "exposeClick,url=" + url);
        TrackingManager.getInstance().trackExpose(Plugin_ExposeAdBoby.DISPLAY, url, Plugin_VastTag.DISPLAY, Plugin_ExposeAction.EXPOSE_CLICK);

    }

    @Override
    public void exposeShow(Map<String, String> params) {
        String url = buildUrl(showUrl, params);
        Logger.log(logTag, "exposeShow,url=" + url);
        TrackingManager.getInstance().trackExpose(Plugin_ExposeAdBoby.DISPLAY, url, Plugin_VastTag.DISPLAY, Plugin_ExposeAction.EXPOSE_SHOW);
    }

    @Override
    public void exposeLoad(Map<String, String> params, ArrayList<String> impList) {
        Logger.log(logTag, "exposeLoad,imp_list=" + impList);
        // The impression list and the load hit are both tagged EXPOSE_SHOW; the load hit goes to
        // the v? path, not the av? path that exposeShow uses.
        trackList(impList, Plugin_ExposeAction.EXPOSE_SHOW);
        String url = buildUrl(loadUrl, params);
        Logger.log(logTag, "exposeLoad,url=" + url);
        TrackingManager.getInstance().trackExpose(Plugin_ExposeAdBoby.DISPLAY, url, Plugin_VastTag.DISPLAY, Plugin_ExposeAction.EXPOSE_SHOW);

    }

    @Override
    public void exposeVideoPlay(Map<String, String> params, ArrayList<String> videoList) {
        Logger.log(logTag, "exposeVideoPlay,tracking_list=" + videoList);
        // Video play entries and the video play hit are both sent with the EXPOSE_CLICK tag.
        trackList(videoList, Plugin_ExposeAction.EXPOSE_CLICK);
        String url = buildUrl(videoPlayUrl, params);
        Logger.log(logTag, "exposeVideoPlay,url=" + url);
        TrackingManager.getInstance().trackExpose(Plugin_ExposeAdBoby.DISPLAY, url, Plugin_VastTag.DISPLAY, Plugin_ExposeAction.EXPOSE_CLICK);
    }

    @Override
    public void exposeInterest(Map<String, String> params) {
        // Interest has its own noi? path and sends no third-party list.
        String url = buildUrl(interestUrl, params);
        Logger.log(logTag, "exposeInterest,url=" + url);
        TrackingManager.getInstance().trackExpose(Plugin_ExposeAdBoby.DISPLAY, url, Plugin_VastTag.DISPLAY, Plugin_ExposeAction.EXPOSE_SHOW);
    }

    @Override
    public void exposeNoAd(Map<String, String> params) {
        // No-ad uses the same load path as exposeLoad and is told apart only by the trailing
        // status=0.
        String url = buildUrl(loadUrl, params)+"&status=0";
        Logger.log(logTag, "exposeNoAd,url=" + url);
        TrackingManager.getInstance().trackExpose(Plugin_ExposeAdBoby.DISPLAY, url, Plugin_VastTag.DISPLAY, Plugin_ExposeAction.EXPOSE_SHOW);
    }
    /**
     * Empty entries are skipped; prefixed entries lose the prefix and one separator and are
     * trimmed, while unprefixed entries are sent as given under the plain display tag.
     */
    private void trackList(ArrayList<String> track_list, Plugin_ExposeAction action){
        try {
            if (track_list != null) {
                String url;
                // Entries are sent one by one in list order; an exception stops the loop, and the
                // entries before it have already been sent.
                for (String trackUrl : track_list) {
                    if (ConfigInitializer.isNotEmpty(trackUrl)) {
                        if (trackUrl.startsWith(admasterImpPrefix)) {
                            // Both prefixes are 16 characters, so substring starts at 17. This
                            // skips the prefix plus one separator character, e.g.
                            // "TORDEVEL_SDK_IMP:" followed by the URL. An entry equal to the bare
                            // prefix throws, and the catch then skips every remaining entry.
                            url = trackUrl.substring(admasterImpPrefix.length() + 1, trackUrl.length());
                            Logger.log(logTag,"tracking admaster "+action.name()+",url="+url);
                            TrackingManager.getInstance().trackExpose(Plugin_ExposeAdBoby.DISPLAY, url.trim(), Plugin_VastTag.ADMASTER, action);
                        } else if (trackUrl.startsWith(tordevelImpPrefix)) {
                            url = trackUrl.substring(tordevelImpPrefix.length() + 1, trackUrl.length());
                            Logger.log(logTag,"tracking tordevel "+action.name()+",url="+url);
                            TrackingManager.getInstance().trackExpose(Plugin_ExposeAdBoby.DISPLAY, url.trim(), Plugin_VastTag.TORDEVEL, action);
                        }else {//正常统计
                            Logger.log(logTag,"tracking normal "+action.name()+",url="+trackUrl);
                            TrackingManager.getInstance().trackExpose(Plugin_ExposeAdBoby.DISPLAY, trackUrl, Plugin_VastTag.DISPLAY, action);
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


}
