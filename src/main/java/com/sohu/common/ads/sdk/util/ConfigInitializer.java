/*
 * Holds the SDK's process-wide state in statics. init stores the application context and seeds the
 * common parameter map; getConfig adds the app version and hands out a copy; parseTurn counts
 * requests per ad space. The URL helpers and checks keep no state, except that isNetworkConnected
 * needs init to have run. init must come before getConfig, or the map lacks appid, sv and
 * supplyid.
 */
package com.sohu.common.ads.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.sohu.common.ads.sdk.res.Const;
import com.sohu.commonadsdk.tracking.TrackingManager;
import com.sohu.commonadsdk.tracking.expose.Plugin_ExposeAction;
import com.sohu.commonadsdk.tracking.expose.Plugin_ExposeAdBoby;
import com.sohu.commonadsdk.tracking.expose.Plugin_VastTag;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The ad SDK's configuration: the context given to init, the common request parameters, and the
 * helpers that build request and tracking URLs.
 */
public class ConfigInitializer {
    /**
     * Characters that encodeParams leaves as they are: the unreserved and reserved URL characters
     * plus '%', so an existing escape such as %20 passes through.
     */
    private static final Pattern URL_SAFE = Pattern.compile("[A-Za-z0-9\\-_.~:/?#\\[\\]@!$&'()*+,;=%]");
    /**
     * Null until init runs, which is what isEnabled tests.
     */
    private static Context context;
    private static final HashMap<String, String> config = new HashMap<String, String>();
    /**
     * Per-ad-space request counters for parseTurn. They are never cleared, so counts last for the
     * life of the process.
     */
    private static final Map<String, Integer> turns = new HashMap<String, Integer>();

    public static synchronized void init(Context _context) {
        // Keeping the application context means an Activity passed in is not held by this static.
        context = _context.getApplicationContext();
        Const.UserAgent = "SohuAdSdk/" + Const.SDK_VERSION + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        // Calling init again overwrites these keys with the current values.
        config.put("appid", Const.APPID);
        config.put("sv", Const.SDK_VERSION);
        config.put("supplyid", Const.SUPPLIY_ID);
    }

    /**
     * The common parameters of the SDK's ad requests.
     */
    public static synchronized HashMap<String, String> getConfig() {
        // APPV is read again on each call, so setting it after init still takes effect.
        config.put("appv", getAppVersion());
        // Returns a copy, so callers can add request-specific keys without touching the shared
        // map.
        return new HashMap<String, String>(config);
    }

    public static boolean isEnabled() {
        return context != null;
    }

    public static String getAppVersion() {
        return Const.APPV;
    }

    /**
     * Percent-encodes, as UTF-8, every character that may not stand in a URL; the URL's own
     * characters and existing escapes stay.
     */
    public static String encodeParams(String url) {
        // A null URL gives an empty string rather than an exception.
        if (url == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            // Each char is tested on its own. For example, "a b" becomes "a%20b" and "é" becomes
            // "%C3%A9".
            String c = url.substring(i, i + 1);
            if (URL_SAFE.matcher(c).matches()) {
                sb.append(c);
            } else {
                // URLEncoder turns a space into '+', which is replaced here with %20. A literal
                // '+' in the input is in URL_SAFE and stays as it is.
                sb.append(encode(c).replace("+", "%20"));
            }
        }
        return sb.toString();
    }

    /**
     * key=value pairs joined by '&', each part URL-encoded; a null value gives an empty one.
     */
    public static String buildQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A separator goes before every pair except the first.
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Here URLEncoder's '+' for a space is kept, so {q="a b"} gives "q=a+b". Pair order
            // follows the map's iteration order, which for a HashMap is not fixed.
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue() == null ? "" : entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * The round of requests for the ad space: 1 on its first request, then one more on each.
     */
    public static synchronized int parseTurn(String itemspaceid) {
        // null and "" share one counter.
        String key = itemspaceid == null ? "" : itemspaceid;
        Integer turn = turns.get(key);
        // For example, calls with "a", "a", "b" return 1, 2, 1.
        turn = turn == null ? 1 : turn + 1;
        turns.put(key, turn);
        return turn;
    }

    public static boolean isNetworkConnected() {
        // Before init there is no context, so this reports offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, or no ConnectivityManager, counts as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNotEmpty(String s) {
        // Whitespace-only strings count as empty.
        return s != null && s.trim().length() > 0;
    }

    public static boolean isValidUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://")) && url.length() > "https://".length();
    }

    public static void trackUrls(List<String> urls, Plugin_ExposeAdBoby body, Plugin_ExposeAction action) {
        // Every URL is reported with Plugin_VastTag.DISPLAY, whatever the action.
        TrackingManager.getInstance().track(body, urls, Plugin_VastTag.DISPLAY, action);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
