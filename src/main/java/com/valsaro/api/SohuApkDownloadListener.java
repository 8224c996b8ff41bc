/*
 * Caller's hooks for one APK download: start, failure, and completion with the file path.
 */
package com.valsaro.api;

/**
 * The caller's listener of the video app's APK download.
 */
public interface SohuApkDownloadListener {
    void onApkDownloadStart();

    void onApkDownloadFailed();

    void onApkDownloadCompleted(String path);
}
