/*
 * Streams the APK over HttpURLConnection into a .tmp file and renames it to APK_NAME only after
 * the whole body is read. The callback is asked first whether to start, then after every block
 * whether to go on, and a started download ends in onDownloadFailed or onDownloadCompleted. The
 * shared instance serializes downloads on its own lock. The volatile flag lets isDownloading be
 * read from other threads.
 */
package com.valsaro.player.apk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valsaro.player.app.AppContext;
import com.valsaro.player.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the video app's APK into ApkInstallUtil.getApkDir(), in the calling thread.
 */
public class ApkDownloader {
    private static final String TAG = "ApkDownloader";
    public static final String APK_NAME = "sohu_video.apk";
    private static ApkDownloader instance;
    /**
     * Set for the length of a download. It is volatile so that isDownloading and onDownloadStart
     * see it without taking the lock.
     */
    private volatile boolean downloading = false;

    /**
     * Older callback form; the first download overload adapts it to ApkDownloadCallback.
     */
    public interface DownloadCallback {
        boolean onProgressed(int currentSize, int totalSize);

        boolean shouldContinue(boolean isCompleted);

        void onDownloadFailed(String failedMsg);

        void onDownloadCompleted();
    }

    public interface ApkDownloadCallback {
        /**
         * Whether to go on, asked as each block of the download arrives.
         */
        boolean shouldContinue(int currentSize, int totalSize);

        /**
         * Whether to start, told whether another download of the APK is running.
         */
        boolean onDownloadStart(boolean isDownloading);

        void onDownloadFailed(String reason);

        void onDownloadCompleted();
    }

    public static synchronized ApkDownloader getInstance() {
        if (instance == null) {
            instance = new ApkDownloader();
        }
        return instance;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void download(final DownloadCallback callback, String url, boolean wifiOnly) {
        download(new ApkDownloadCallback() {
            @Override
            public boolean shouldContinue(int currentSize, int totalSize) {
                // Short-circuit: when onProgressed says stop, shouldContinue is not asked.
                // shouldContinue is only ever passed false here.
                return callback.onProgressed(currentSize, totalSize) && callback.shouldContinue(false);
            }

            @Override
            public boolean onDownloadStart(boolean isDownloading) {
                // This form never joins a running download: it refuses whenever the flag is set.
                return !isDownloading;
            }

            @Override
            public void onDownloadFailed(String reason) {
                callback.onDownloadFailed(reason);
            }

            @Override
            public void onDownloadCompleted() {
                callback.onDownloadCompleted();
            }
        }, url, wifiOnly);
    }

    /**
     * Downloads the APK from url; with wifiOnly, only while the device is on Wi-Fi. Downloads run
     * one at a time.
     */
    public void download(ApkDownloadCallback callback, String url, boolean wifiOnly) {
        // Asked before taking the lock, with the flag as it stands now. A caller that starts
        // anyway waits below until the running download ends.
        if (!callback.onDownloadStart(downloading)) {
            return;
        }
        synchronized (this) {
            downloading = true;
            // Writing to a .tmp name first means a file named APK_NAME appears only once the
            // download is complete.
            File tmp = new File(ApkInstallUtil.getApkDir(), APK_NAME + ".tmp");
            try {
                // Refused downloads still pass through finally, which clears the flag.
                if (wifiOnly && !isOnWifi()) {
                    callback.onDownloadFailed("not on Wi-Fi");
                    return;
                }
                // The network I/O runs in the calling thread. Android throws
                // NetworkOnMainThreadException if that is the main thread.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Allows 10 s to connect and 20 s per read. A timeout lands in the catch and is
                // reported as a failure.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                // Any status other than 200 fails and reports its code.
                if (connection.getResponseCode() != 200) {
                    callback.onDownloadFailed("code " + connection.getResponseCode());
                    return;
                }
                // This is -1 when the server sends no length, and shouldContinue then receives -1
                // as the total.
                int total = connection.getContentLength();
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(tmp);
                byte[] buffer = new byte[8192];
                int done = 0;
                int n;
                boolean goOn = true;
                // goOn is tested before reading, so no more bytes are read after a cancel. read
                // returns -1 at the end of the stream.
                while (goOn && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    // done is the running total. For example, blocks of 8192 and 3000 bytes give
                    // 8192, then 11192.
                    goOn = callback.shouldContinue(done, total);
                }
                out.close();
                in.close();
                // A cancel deletes the partial file and reports "canceled".
                if (!goOn) {
                    tmp.delete();
                    callback.onDownloadFailed("canceled");
                    return;
                }
                tmp.renameTo(new File(ApkInstallUtil.getApkDir(), APK_NAME));
                callback.onDownloadCompleted();
            } catch (Exception e) {
                Logger.error(TAG, "download " + url, e);
                // Any exception, including a timeout, removes the partial file before the failure
                // is reported.
                tmp.delete();
                callback.onDownloadFailed(e.toString());
            } finally {
                // Runs on every return path inside the try, so the flag never stays set after a
                // download ends.
                downloading = false;
            }
        }
    }

    /**
     * True only on a connected network of TYPE_WIFI. No active network counts as not on Wi-Fi.
     */
    private static boolean isOnWifi() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
