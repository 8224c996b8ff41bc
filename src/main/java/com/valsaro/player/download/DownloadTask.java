/*
 * Runs one download on a worker thread. run() first asks the manager's observers, through
 * notifyStart for a new task or notifyResume for a resumed one, then marks the task running, saves
 * it and calls the subclass's runDownload. The task shares its DownloadInfo, the manager's Context
 * and the DownloadTable, and each state change is saved to the table before observers are told.
 * cancel and remove only set volatile flags that run and the subclass poll, so stopping is
 * cooperative. The failure and retry helpers save the new state and drop the task from the
 * manager's current tasks.
 */
package com.valsaro.player.download;

import android.content.Context;

import com.valsaro.api.DownloadInfo;
import com.valsaro.player.db.DownloadTable;
import com.valsaro.player.util.Logger;

import java.io.File;

/**
 * One download, run by BackgroundTaskRunner.submitDownload. run() asks the observers, then
 * runDownload does the work of the subclass.
 */
public abstract class DownloadTask implements Runnable {
    private static final String TAG = "DownloadTask";
    /**
     * The error code of a download that failed for a reason given only as a message.
     */
    public static final int ERROR_DOWNLOAD_FAILED = 10;

    protected final DownloadInfo downloadInfo;
    protected final DownloadManager downloadManager;
    protected final Context context;
    protected final DownloadTable downloadDao;
    protected final boolean isNew;
    /**
     * Written by cancel or remove on another thread and read by the worker, hence volatile.
     */
    protected volatile boolean canceled = false;
    protected volatile boolean removed = false;
    /**
     * Starts at 0, so the first isDownloadActive call always saves and reports.
     */
    private long lastActive = 0;

    protected DownloadTask(DownloadInfo info, DownloadManager manager, boolean isFirstAdd) {
        this.downloadInfo = info;
        this.downloadManager = manager;
        this.context = manager.mContext;
        this.downloadDao = manager.mDownloadTable;
        this.isNew = isFirstAdd;
    }

    public abstract void runDownload();

    @Override
    public void run() {
        // An observer that refuses leaves the task stopped and out of the manager's current tasks,
        // and runDownload never runs.
        if (!canceled) {
            boolean accepted = isNew ? downloadManager.notifyStart(downloadInfo) : downloadManager.notifyResume(downloadInfo);
            if (!accepted) {
                Logger.info(TAG, "an observer stopped task " + getTaskId());
                downloadManager.removeCurrentTask(getTaskId());
                downloadInfo.setDownloadState(DownloadInfo.STATE_FOR_STOPPED);
                downloadDao.save(downloadInfo);
                return;
            }
        }
        if (canceled) {
            // Removed before it ran: the manager removes its files, ad and row as for a task
            // that is not running.
            if (removed) {
                downloadManager.removeTask(getTaskId());
            }
            return;
        }
        // The running state is saved before the work starts, so readers of the table see the task
        // as running while it downloads.
        downloadInfo.setDownloadState(DownloadInfo.STATE_FOR_RUNNING);
        downloadDao.save(downloadInfo);
        runDownload();
    }

    public void cancel() {
        canceled = true;
    }

    public void remove() {
        removed = true;
        // remove also cancels, so the worker stops and the removal then happens in run or in the
        // subclass once it notices the flag.
        canceled = true;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    public long getTaskId() {
        return downloadInfo.getTaskId();
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * True at most about once a second; each time it saves the task and reports its progress.
     */
    protected boolean isDownloadActive() {
        long now = System.currentTimeMillis();
        // Example: after a save at 5000 ms, a call at 5400 returns false and a call at 6000
        // returns true, since 1000 is not below 1000.
        if (now - lastActive < 1000) {
            return false;
        }
        lastActive = now;
        downloadDao.save(downloadInfo);
        downloadManager.notifyProgress(downloadInfo);
        return true;
    }

    protected void failWithCode(int code) {
        Logger.error(TAG, "task " + getTaskId() + " failed with code " + code);
        downloadInfo.setDownloadState(DownloadInfo.STATE_FOR_FAILED);
        downloadDao.save(downloadInfo);
        downloadManager.notifyErrorCode(downloadInfo, code);
        downloadManager.removeCurrentTask(getTaskId());
    }

    protected void failWithMessage(String message) {
        Logger.error(TAG, "task " + getTaskId() + " failed: " + message);
        // Observers get only ERROR_DOWNLOAD_FAILED; the message itself goes to the log alone.
        failWithCode(ERROR_DOWNLOAD_FAILED);
    }

    /**
     * Leaves the task, auto-stopped, for a later retry.
     */
    protected void markRetry() {
        Logger.info(TAG, "task " + getTaskId() + " left for a retry");
        downloadInfo.setDownloadState(DownloadInfo.STATE_FOR_AUTO_STOPPED);
        downloadDao.save(downloadInfo);
        downloadManager.removeCurrentTask(getTaskId());
    }

    /**
     * The download folder under the app's external files, ending with a separator.
     */
    protected String getDefaultSaveDir() {
        // Example: a files folder ending in files/download becomes files/download/, so a file name
        // can be appended directly.
        return context.getExternalFilesDir("download").getAbsolutePath() + File.separator;
    }
}
