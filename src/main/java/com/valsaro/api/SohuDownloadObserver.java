/*
 * Caller's hooks for each stage of a download task, from being added, through progress, to
 * completion, removal or an error code.
 */
package com.valsaro.api;

/**
 * The caller's observer of download tasks. onStart and onResume answer whether the task may go
 * on.
 */
public interface SohuDownloadObserver {
    void onAdd(DownloadInfo info);

    void onWait(DownloadInfo info);

    boolean onStart(DownloadInfo info);

    void onPause(DownloadInfo info);

    boolean onResume(DownloadInfo info);

    void onProgressed(DownloadInfo info);

    void onCompleted(DownloadInfo info);

    void onRemoved(DownloadInfo info);

    void onError(DownloadInfo info, int errorCode);
}
