/*
 * Builds a statistics GET URL on the caller's thread and hands the request to the shared
 * background pool, so send returns at once and never reports the outcome. Failures on either
 * thread are only logged.
 */
package com.valsaro.player.statistic;

import com.valsaro.player.config.AppConfig;
import com.valsaro.player.util.BackgroundTaskRunner;
import com.valsaro.player.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends statistics logs with an HTTP GET to AppConfig.statisticsUrl, off the calling thread.
 */
public class Statistics {
    private static final String TAG = "Statistics";
    private static Statistics instance;

    public static synchronized Statistics getInstance() {
        if (instance == null) {
            instance = new Statistics();
        }
        return instance;
    }

    public static void send(int type, String vid, String value, String extra) {
        try {
            // Each argument goes through URLEncoder, which throws on null; that lands in the outer
            // catch, so a null vid, value or extra means nothing is sent.
            final String url = AppConfig.statisticsUrl + "?type=" + type + "&vid=" + URLEncoder.encode(vid, "UTF-8")
                    + "&value=" + URLEncoder.encode(value, "UTF-8") + "&extra=" + URLEncoder.encode(extra, "UTF-8");
            BackgroundTaskRunner.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        // openConnection alone sends nothing; getResponseCode below makes the
                        // request, bounded by the two 5000 ms timeouts.
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        Logger.debug(TAG, "send " + url + " " + connection.getResponseCode());
                        connection.disconnect();
                    } catch (Exception e) {
                        Logger.error(TAG, "send " + url, e);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, "send " + type, e);
        }
    }
}
