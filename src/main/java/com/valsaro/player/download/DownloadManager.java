/*
 * Manages the lifecycle of download tasks: it adds, pauses, resumes and removes them, persists
 * their state in a DownloadTable, and reports every change to registered observers. addTask
 * validates and deduplicates a DownloadInfo and inserts a row; startDownload then picks a URL or
 * m3u8 task, records it in currentTasks and submits it to BackgroundTaskRunner. Pause and remove
 * take the task out of currentTasks before cancelling or removing it. Observers are told about
 * adds, waits, starts and resumes synchronously, and about errors, pauses, progress, completion
 * and removal through posted runnables. Every DownloadInfo handed to an observer has its URL and
 * file name blanked unless it is a full MP4.
 */
package com.valsaro.player.download;

import android.content.Context;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.sohu.common.ads.sdk.SdkFactory;
import com.sohu.common.ads.sdk.exception.SdkException;
import com.sohu.common.ads.sdk.iterface.ILoader;
import com.valsaro.api.DownloadInfo;
import com.valsaro.api.SohuApkDownloadListener;
import com.valsaro.api.SohuDownloadObserver;
import com.valsaro.player.db.DownloadTable;
import com.valsaro.player.config.AdPrefs;
import com.valsaro.player.config.AppSettings;
import com.valsaro.player.config.PlayerConfig;
import com.valsaro.player.app.AppContext;
import com.valsaro.player.apk.ApkDownloader;
import com.valsaro.player.apk.ApkInstallUtil;
import com.valsaro.player.support.PlayerSupport;
import com.valsaro.player.statistic.Statistics;
import com.valsaro.player.util.BackgroundTaskRunner;
import com.valsaro.player.util.FileUtil;
import com.valsaro.player.util.Logger;
import com.valsaro.player.util.UrlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 下载器，定义一些统一的业务处理
 * 
 */
public abstract class DownloadManager {

    private static final String TAG = "DownloadManager";
    /**
     * Read during construction by initTaskExecutor and initAdSdk, and later for preferences and
     * settings; destroy sets it to null.
     */
    protected Context mContext;

    protected DownloadTable mDownloadTable;
    /**
     * Every read or write of this list goes through synchronized (observers), except the clear in
     * destroy.
     */
    protected List<SohuDownloadObserver> observers;
    /**
     * Tasks that have been submitted and not yet paused or removed, keyed by taskId. The
     * synchronized wrapper makes single get, put and remove calls atomic, but iteration over its
     * key set is not guarded.
     */
    private Map<Long, DownloadTask> currentTasks;
    private SohuApkDownloadListener apkDownloadListener;
    /**
     * Stays null when the ad SDK cannot create a loader, so removeAd and callers of getAdLoader
     * must allow for null.
     */
    private ILoader loader;

    protected DownloadManager(Context context) {
        mDownloadTable = DownloadTable.getInstance(context);
        observers = new ArrayList<SohuDownloadObserver>();
        currentTasks = Collections.synchronizedMap(new HashMap<Long, DownloadTask>());
        // mContext must be set before initTaskExecutor and initAdSdk, which read it. checkRunning
        // must run after currentTasks exists.
        mContext = context;
        initTaskExecutor();
        initAdSdk();
        checkRunning();
    }

    private void initTaskExecutor() {
        // The thread cap comes from the stored preference, so a value set by setMaxDownloads in an
        // earlier session applies again here.
        int maxDownloads = AdPrefs.getInstance(mContext).getMaxDownloads();
        BackgroundTaskRunner.getInstance().setMaxThreads(maxDownloads);
    }

    private void initAdSdk() {
        try {
            // A failure is only logged; construction goes on without an ad loader.
            loader = SdkFactory.getInstance().createAdsLoader(mContext);
        } catch (SdkException e) {
            Logger.debug(TAG, "init ADSDK ERROR: " + e.getMessage());
        }
    }

    /**
     * 供子类使用的注册下载事件
     * 
     * @param downloadObserver
     */
    protected boolean registerDownloadObserver(SohuDownloadObserver downloadObserver) {

        // A null observer is rejected with an exception instead of being added.
        if (downloadObserver == null) {
            throw new NullPointerException("DownloadObserver you are trying to register can't be null");
        }

        Logger.debug(TAG, "registerDownloadObserver " + downloadObserver);
        synchronized (observers) {
            // Registering the same observer twice adds it once, and the second call returns false.
            if (!observers.contains(downloadObserver)) {
                return observers.add(downloadObserver);
            }
        }
        return false;

    }

    /**
     * 反注册一个观察者
     * 
     * @param downloadObserver {@link SohuDownloadObserver}
     */
    protected boolean unregisterDownloadObserver(SohuDownloadObserver downloadObserver) {

        if (downloadObserver == null) {
            throw new NullPointerException("DownloadObserver you are trying to unregister can't be null");
        }

        Logger.debug(TAG, "unregisterDownloadObserver " + downloadObserver);
        synchronized (observers) {
            // Returns false when the observer was never registered.
            return observers.remove(downloadObserver);
        }

    }

    /**
     * 设置最大同时下载任务数
     */
    protected void setMaxDownloads(int maxDownloads) {
        // Zero or negative values are logged and ignored, which leaves both the runner and the
        // stored preference unchanged.
        if (maxDownloads <= 0) {
            Logger.error(TAG, "max downloads set to " + maxDownloads);
            return;
        }

        Logger.debug(TAG, "setMaxDownloads to " + maxDownloads);
        // The new cap goes to the runner first and is then persisted, so it takes effect now and
        // on the next construction.
        BackgroundTaskRunner.getInstance().setMaxThreads(maxDownloads);
        AdPrefs.getInstance(mContext).setMaxDownloads(maxDownloads);
    }

    /**
     * 返回最大同时下载任务数
     */
    protected int getMaxDownloads() {
        return AdPrefs.getInstance(mContext).getMaxDownloads();
    }

    /**
     * 手动销毁
     */
    protected void destroy() {
        // Only forgets observers and tracked tasks; it neither cancels the tasks nor touches the
        // database.
        observers.clear();
        currentTasks.clear();
        mContext = null;
    }

    protected void setApkDownloadListener(SohuApkDownloadListener l) {
        apkDownloadListener = l;
    }

    protected SohuApkDownloadListener getApkDownloadListener() {
        return this.apkDownloadListener;
    }

    protected List<DownloadInfo> getUncompletedTasks(boolean withLocalPath) {
        List<DownloadInfo> infos = getAllTasks(withLocalPath);
        // Removing at index i shifts later entries down, so i is stepped back to test the element
        // that moved into slot i. For example, with [done, done, open] both done entries are
        // removed and [open] is returned.
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).isCompleted()) {
                infos.remove(i);
                i--;
            }
        }
        return infos;
    }

    protected List<DownloadInfo> getCompletedTasks(boolean withLocalPath) {
        List<DownloadInfo> infos = getAllTasks(withLocalPath);
        // Same shifting removal as getUncompletedTasks, with the test inverted so that only
        // completed tasks remain.
        for (int i = 0; i < infos.size(); i++) {
            if (!infos.get(i).isCompleted()) {
                infos.remove(i);
                i--;
            }
        }
        Logger.debug(TAG, "call getCompletedTasks,mask:" + withLocalPath + ", the size of result list is " + infos.size());
        return infos;
    }

    protected List<DownloadInfo> getAllTasks(boolean withLocalPath) {
        List<DownloadInfo> tasks = mDownloadTable.queryAll();

        for (DownloadInfo info : tasks) {
            // With withLocalPath true, tasks that are not full MP4 get a null download URL and an
            // empty file name, while full MP4 tasks keep both. Callers that need real paths or
            // URLs, such as the duplicate check and removal, pass false.
            if (withLocalPath && !info.isFullMp4()) {
                info.setDownloadUrl(null);
                info.setSaveFileName("");
            }
        }
        return tasks;
    }

    protected DownloadInfo getTaskById(long taskId, boolean mask) {
        DownloadInfo tmpInfo = mDownloadTable.queryById(taskId);
        if (tmpInfo == null) {
            return null;
        }
        // Applies the same masking rule as getAllTasks, to a single row.
        if (mask && !tmpInfo.isFullMp4()) {
            tmpInfo.setDownloadUrl(null);
            tmpInfo.setSaveFileName("");
        }
        return tmpInfo;
    }

    /**
     * Called from the constructor while currentTasks is still empty, so every row saved as waiting
     * or running is changed to stopped. resumeAllTasks will later restart these rows, because it
     * only picks up stopped tasks.
     */
    private void checkRunning() {
        List<DownloadInfo> downloadingTasks = mDownloadTable.queryAll();
        for (DownloadInfo info : downloadingTasks) {
            if (info.getDownloadState() == DownloadInfo.STATE_FOR_WAITTING
                    || info.getDownloadState() == DownloadInfo.STATE_FOR_RUNNING) {
                if (!currentTasks.containsKey(info.getTaskId())) {
                    Logger.debug(TAG, "checkRunning got a hit");
                    info.setDownloadState(DownloadInfo.STATE_FOR_STOPPED);
                    mDownloadTable.save(info);
                }
            }
        }
    }

    /**
     * 下载一个新的任务
     * 
     * @param downloadInfo 下载信息类
     */
    protected void addTask(DownloadInfo downloadInfo) {
        // The statistics event and the added-task mark are both sent before validation, so
        // rejected adds are counted as well.
        sendAddStatisticsLog(downloadInfo);

        AppSettings.getInstance(AppContext.getContext()).markDownloadTaskAdded();
        // 检查DownloadInfo，若vid和downloadURL均为空，则返回错误
        if (!checkDownloadInfo(downloadInfo)) {
            Logger.error(TAG, "SohuDownloadErrorCodes.ADD_ERROR_MISS_ARGS");
            notifyErrorCode(downloadInfo, 1);
            return;
        }

        // 新的DownloadInfo
        DownloadInfo newDownloadInfo = DownloadInfo.renew(downloadInfo);
        Logger.debug(TAG, "call addTask info: " + newDownloadInfo.toString());

        if (!AppSettings.getInstance(mContext).isDownloadSupported()) {
            Logger.error(TAG, "SohuDownloadErrorCodes.ADD_ERROR_NOT_SUPPORT");
            notifyErrorCode(newDownloadInfo, 2);
            return;
        }

        // 检查重合任务
        DownloadInfo dupTask = null;
        // Unmasked rows are needed here, because masked vid tasks would have a null URL and could
        // never match by URL.
        List<DownloadInfo> tasks = getAllTasks(false);

        for (DownloadInfo info : tasks) {
            // 如果vid是一样的，则说明任务重复；或如果downloadURL一样，说明任务重复
            if ((info.getVid() > 0 && info.getVid() == newDownloadInfo.getVid())
                    || ((info.getDownloadUrl() != null) && (info.getDownloadUrl()
                            .equals(newDownloadInfo.getDownloadUrl())))) {
                dupTask = info;
                break;
            }

        }

        if (dupTask != null) {
            Logger.error(TAG, "SohuDownloadErrorCodes.ADD_ERROR_TASK_EXISTS");
            notifyErrorCode(newDownloadInfo, 4);
            return;
        }

        // 尝试插入数据库
        long taskId = mDownloadTable.insert(newDownloadInfo);
        // The id is set before the check so that the error report for a failed insert carries the
        // returned value.
        newDownloadInfo.setTaskId(taskId);

        // taskId小于等于0，则为数据库插入错误
        if (taskId <= 0) {
            Logger.error(TAG, "insert to database error : taskId = " + taskId);
            notifyErrorCode(newDownloadInfo, 7);
            return;
        }

        Logger.debug(TAG, "insert to database successful,taskId = " + taskId);
        // Passing true makes startDownload send onAdd, which resumes do not send.
        startDownload(newDownloadInfo, true);

    }

    /**
     * 开始下载
     * 
     * @param downloadInfo
     * @param isNewTask 是否是新任务
     */
    private void startDownload(DownloadInfo downloadInfo, boolean isNewTask) {
        // 设置下载状态，并更新到数据库中
        downloadInfo.setDownloadState(DownloadInfo.STATE_FOR_WAITTING);
        // The waiting state is persisted before the task exists, so checkRunning can turn it back
        // to stopped if the process ends before the task runs.
        mDownloadTable.save(downloadInfo);
        if (isNewTask) {
            notifyAdd(downloadInfo);
        }

        DownloadTask task = null;

        // Full MP4 tasks always use UrlDownloadTask. Vid tasks also fall back to UrlDownloadTask
        // when the support check is enabled and the player is unsupported; every other case uses
        // M3u8DownloadTask.
        if (downloadInfo.isFullMp4()) {
            Logger.debug(TAG, "this is a url task , url:" + downloadInfo.getDownloadUrl());
            task = new UrlDownloadTask(downloadInfo, this, isNewTask);
        } else {
            if (PlayerConfig.isPlayerSupportCheckEnabled() && !PlayerSupport.getInstance().isSohuPlayerSupported()) {
                Logger.debug(TAG, "this is a vid task ,but the device does not support sohu player");
                task = new UrlDownloadTask(downloadInfo, this, isNewTask);
            } else {
                Logger.debug(TAG, "this is a m3u8 task");
                task = new M3u8DownloadTask(downloadInfo, this, isNewTask);
            }
        }

        Logger.debug(TAG, "insert " + downloadInfo.getTaskId() + " to currentTasks");

        notifyWait(downloadInfo);
        // The task is registered before submission so that pauseTask, resumeTask and removeTask
        // can find it while it is still queued.
        currentTasks.put(downloadInfo.getTaskId(), task);
        BackgroundTaskRunner.getInstance().submitDownload(task);

        // The APK download is checked on every start, new or resumed; downloadApkQuietly itself
        // skips when the app is installed, already downloading or already saved.
        if (AppSettings.getInstance(mContext).isApkQuietDownloadEnabled()) {
            downloadApkQuietly();
        }
    }

    /**
     * 暂停某一个任务
     * 
     * @param taskId
     */
    protected void pauseTask(long taskId) {
        Logger.debug(TAG, "call pauseTask taskId: " + taskId);
        // The task leaves currentTasks before it is cancelled, so a later resumeTask will not
        // treat it as still running.
        DownloadTask task = removeCurrentTask(taskId);
        if (task == null) {
            Logger.error(TAG, "SohuDownloadErrorCodes.PAUSE_ERROR_TASK_ID_NOT_FOUND");
            // No stored info is looked up for an unknown id; a fresh DownloadInfo carrying only
            // the taskId is reported with error code 14.
            DownloadInfo info = new DownloadInfo(null);
            info.setTaskId(taskId);
            notifyErrorCode(info, 14);

        } else {

            task.cancel();

            DownloadInfo pausedInfo = task.getDownloadInfo();
            pausedInfo.setDownloadState(DownloadInfo.STATE_FOR_STOPPED);
            mDownloadTable.save(pausedInfo);
            notifyPause(pausedInfo);
        }
    }

    /**
     * 暂停所有任务
     */
    protected void pauseAllTasks() {
        Logger.debug(TAG, "call pauseAllTasks");

        // Iterating over a copy of the keys lets removeCurrentTask change the live map without
        // disturbing the iteration.
        Set<Long> set = new HashSet<Long>(currentTasks.keySet());
        Iterator<Long> it = set.iterator();
        while (it.hasNext()) {
            Long taskId = it.next();

            DownloadTask task = removeCurrentTask(taskId);
            // Covers a key that was removed from the map by another caller between the copy and
            // this lookup.
            if (task == null) {
                Logger.error(TAG, "taskId " + taskId + " do not exist when pauseAllTasks");

            } else {

                Logger.debug(TAG, "pauseAllTasks cancel task " + taskId);
                task.cancel();
                DownloadInfo pausedInfo = task.getDownloadInfo();
                pausedInfo.setDownloadState(DownloadInfo.STATE_FOR_STOPPED);
                mDownloadTable.save(pausedInfo);
                notifyPause(pausedInfo);
            }

        }
    }

    /**
     * 恢复某一个任务
     * 
     * @param taskId
     */
    protected void resumeTask(long taskId) {
        Logger.debug(TAG, "call resumeTask taskId: " + taskId);

        // 是否在当前任务里，如果是，直接有返回
        DownloadTask task = currentTasks.get(taskId);
        // A task still in currentTasks is either queued or running, so it is reported with error
        // code 15 and not submitted again.
        if (task != null) {
            Logger.error(TAG, "the task " + taskId + " to resume is downloading");
            notifyErrorCode(task.getDownloadInfo(), 15);
            return;
        }

        // 在暂停任务里
        DownloadInfo target = null;
        // Only uncompleted rows are searched, so a completed task id falls through to the
        // not-found branch with error code 16.
        List<DownloadInfo> allTasks = getUncompletedTasks(false);

        for (DownloadInfo info : allTasks) {
            if (info.getTaskId() == taskId) {
                target = info;
                break;
            }
        }

        // 任务找不到，通知错误码
        if (target == null) {
            Logger.error(TAG, "taskId to resume not found" + taskId);
            notifyErrorCode(target, 16);
            return;
        }

        // 开始下载
        startDownload(target, false);
    }

    /**
     * 恢复所有任务
     */
    protected void resumeAllTasks() {
        Logger.debug(TAG, "calls resumeAllTask");
        List<DownloadInfo> unResumedTasks = getUncompletedTasks(false);
        for (DownloadInfo info : unResumedTasks) {
            Logger.debug(TAG, "iterate all uncompleted tasks , vid: " + info.getVid() + " state: " + info.getDownloadState());
            // Rows in any other uncompleted state are left alone, and tasks already in
            // currentTasks are not restarted.
            if (info.getDownloadState() == DownloadInfo.STATE_FOR_STOPPED) {
                startDownload(info, false);
            }
        }
    }

    /**
     * 移除某一个下载任务
     * 
     * @param taskId
     */
    protected void removeTask(long taskId) {
        Logger.debug(TAG, "call removeTask taskId: " + taskId);
        DownloadTask toRemoveTask = removeCurrentTask(taskId);
        // A tracked task performs its own removal, so this method does no file, table or
        // notification work for it.
        if (toRemoveTask != null) {
            toRemoveTask.remove();
        } else {
            List<DownloadInfo> allTasks = getAllTasks(false);
            DownloadInfo info = null;
            // The scan does not stop at the first match, so if several rows shared a taskId the
            // last one would be used.
            for (DownloadInfo itemInfo : allTasks) {
                if (itemInfo.getTaskId() == taskId) {
                    info = itemInfo;
                }
            }
            if (info == null) {
                Logger.error(TAG, "remove downloaded file failed, DownloadInfo can not be found in DB");
                return;
            }
            String saveDir = info.getSaveDir();
            String saveFileName = info.getSaveFileName();

            // A zero total size skips file deletion, but the ad entry, the database row and the
            // observer notification are still handled below.
            if (info.getTotalFileSize() == 0) {
                Logger.error(TAG, "total file size is 0 when removeTask, taskId: " + taskId);
            } else {
                // A full MP4 task owns a single file, while other tasks own their whole save
                // directory, which is deleted recursively.
                if (info.isFullMp4()) {
                    if (!TextUtils.isEmpty(saveDir) && !TextUtils.isEmpty(saveFileName)) {
                        new File(saveDir, saveFileName).delete();
                    }
                } else {
                    if (!TextUtils.isEmpty(saveDir)) {
                        FileUtil.deleteRecursively(new File(saveDir));
                    }
                }
            }

            removeAd(info.getVid());
            mDownloadTable.delete(taskId);
            notifyRemoved(info);
        }

    }

    /**
     * 移除所有下载任务
     * 
     */
    protected void removeAllTasks() {
        Logger.debug(TAG, "call removedAllTasks");
        // Tracked tasks are asked to remove themselves, but the map is not cleared here.
        for (Long taskId : currentTasks.keySet()) {
            DownloadTask task = currentTasks.get(taskId);
            if (task != null) {
                task.remove();
            }
        }

        List<DownloadInfo> allTasks = getAllTasks(false);
        for (DownloadInfo itemTask : allTasks) {
            // Deletes the files for every stored row, whether or not a tracked task also handled
            // it, and notifies observers once per row before all rows are deleted.
            if (itemTask.isFullMp4()) {
                Logger.debug(TAG, "removeAll itemTask is a url task,deleteing the file");
                new File(itemTask.getSaveDir(), itemTask.getSaveFileName()).delete();
            } else {
                Logger.debug(TAG, "removeAll itemTask is a m3u8 task,deleteing the directory");
                FileUtil.deleteRecursively(new File(itemTask.getSaveDir()));
            }
            notifyRemoved(itemTask);
        }

        // The table is cleared only after every row has been read and notified, because the loop
        // above needs the stored paths.
        mDownloadTable.deleteAll();
    }

    /**
     * @param downloadInfo 需要检查的下载信息
     * @return 是否通过检查。false，检查失败；true，检查成功
     */
    private boolean checkDownloadInfo(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            throw new NullPointerException("the DownloadInfo added is NULL");
        }

        // if vid is not provided, the downloadUrl must not be null, else will return false to
        // represent can't be add success.
        if (TextUtils.isEmpty(downloadInfo.getDownloadUrl()) && downloadInfo.getVid() <= 0)

        {
            return false;
        } else {
            return true;
        }

    }

    /**
     * 错误代码回调通知
     * 
     * @param info 下载信息
     * @param errorCode 错误代码
     */
    void notifyErrorCode(DownloadInfo info, final int errorCode) {
        Logger.debug(TAG, "notify error code: " + errorCode + " DownloadInfo: " + (info == null ? "null" : info.toString()));
        // Only the object returned by renew is masked and handed to observers; the caller's info
        // is never modified here.
        final DownloadInfo errorInfo = DownloadInfo.renew(info);
        if (errorInfo != null && !errorInfo.isFullMp4()) {
            errorInfo.setDownloadUrl(null);
            errorInfo.setSaveFileName("");
        }
        // Delivered later through the runner's post, so observers get errors after addTask,
        // pauseTask or resumeTask has already returned.
        BackgroundTaskRunner.getInstance().post(new Runnable() {

            @Override
            public void run() {
                synchronized (observers) {
                    for (SohuDownloadObserver downloadObserver : observers) {
                        Logger.debug(TAG, "downloadObserver.onError errorCode = " + errorCode);
                        downloadObserver.onError(errorInfo, errorCode);
                    }
                }
            }
        });

    }

    void notifyAdd(DownloadInfo info) {
        Logger.debug(TAG, "notifyAdd, vid: " + info.getVid() + ", title:" + info.getTitle());
        DownloadInfo newInfo = DownloadInfo.renew(info);
        if (newInfo != null && !newInfo.isFullMp4()) {
            newInfo.setDownloadUrl(null);
            newInfo.setSaveFileName("");
        }
        // Delivered synchronously on the calling thread, before startDownload creates or submits
        // the task.
        synchronized (observers) {
            for (SohuDownloadObserver downloadObserver : observers) {
                Logger.debug(TAG, "downloadObserver.onAdd");
                downloadObserver.onAdd(newInfo);
            }
        }
    }

    void notifyWait(DownloadInfo info) {
        Logger.debug(TAG, "notifyWait, vid: " + info.getVid() + ", title:" + info.getTitle());
        DownloadInfo newInfo = DownloadInfo.renew(info);
        if (newInfo != null && !newInfo.isFullMp4()) {
            newInfo.setDownloadUrl(null);
            newInfo.setSaveFileName("");
        }
        // Also synchronous. For a new task, observers see onAdd and then onWait in that order.
        synchronized (observers) {
            for (SohuDownloadObserver downloadObserver : observers) {
                Logger.debug(TAG, "downloadObserver.onWait");
                downloadObserver.onWait(newInfo);
            }
        }
    }

    boolean notifyStart(DownloadInfo info) {
        Logger.debug(TAG,
                "notifyStart, taskId:" + info.getTaskId() + ", vid: " + info.getVid() + ", title:" + info.getTitle());
        DownloadInfo newInfo = DownloadInfo.renew(info);
        if (newInfo != null && !newInfo.isFullMp4()) {
            newInfo.setDownloadUrl(null);
            newInfo.setSaveFileName("");
        }
        // Stops at the first observer that returns false: later observers are not asked, and false
        // is returned. With no observers at all, true is returned.
        synchronized (observers) {
            for (SohuDownloadObserver downloadObserver : observers) {
                boolean accept = downloadObserver.onStart(newInfo);
                Logger.debug(TAG, "downloadObserver.onStart : " + accept);

                if (!accept) {
                    return false;
                }
            }
            return true;
        }
    }

    void notifyPause(DownloadInfo info) {
        Logger.debug(TAG,
                "notifyPause, taskId:" + info.getTaskId() + ", vid: " + info.getVid() + ", title:" + info.getTitle());
        final DownloadInfo newInfo = DownloadInfo.renew(info);
        if (newInfo != null && !newInfo.isFullMp4()) {
            newInfo.setDownloadUrl(null);
            newInfo.setSaveFileName("");
        }
        // Posted instead of called directly, so onPause may arrive after the table already holds
        // the stopped state.
        BackgroundTaskRunner.getInstance().post(new Runnable() {

            @Override
            public void run() {
                synchronized (observers) {
                    for (SohuDownloadObserver downloadObserver : observers) {
                        Logger.debug(TAG, "downloadObserver.onPause : ");
                        downloadObserver.onPause(newInfo);
                    }
                }

            }
        });

    }

    boolean notifyResume(DownloadInfo info) {
        Logger.debug(TAG,
                "notifyResume, taskId:" + info.getTaskId() + ", vid: " + info.getVid() + ", title:" + info.getTitle());
        DownloadInfo newInfo = DownloadInfo.renew(info);
        if (newInfo != null && !newInfo.isFullMp4()) {
            newInfo.setDownloadUrl(null);
            newInfo.setSaveFileName("");
        }
        // Uses the same first-refusal rule as notifyStart, and runs synchronously so that its
        // result can be returned.
        synchronized (observers) {
            for (SohuDownloadObserver downloadObserver : observers) {
                boolean accept = downloadObserver.onResume(newInfo);

                Logger.debug(TAG, "downloadObserver.onResume :" + accept);
                if (!accept) {
                    return false;
                }
            }
            return true;
        }
    }

    void notifyProgress(DownloadInfo info) {
        // Logged at verbose level because this is called for each progress update.
        Logger.verbose(TAG,
                "notifyProgress,taskId:" + info.getTaskId() + ", vid: " + info.getVid() + " total: "
                        + info.getTotalFileSize() + ", downloaded: " + info.getDownloadedSize() + ", progress: "
                        + info.getDownloadProgress());

        final DownloadInfo newInfo = DownloadInfo.renew(info);
        if (newInfo != null && !newInfo.isFullMp4()) {
            newInfo.setDownloadUrl(null);
            newInfo.setSaveFileName("");
        }
        BackgroundTaskRunner.getInstance().post(new Runnable() {

            @Override
            public void run() {
                synchronized (observers) {
                    for (SohuDownloadObserver downloadObserver : observers) {
                        Logger.debug(TAG, "downloadObserver.onProgressed :");
                        downloadObserver.onProgressed(newInfo);
                    }
                }

            }
        });
    }

    void notifyCompleted(DownloadInfo info) {
        Logger.debug(TAG,
                "notifyCompleted, taskId:" + info.getTaskId() + ", vid: " + info.getVid() + ", title:"
                        + info.getTitle());
        final DownloadInfo newInfo = DownloadInfo.renew(info);
        if (newInfo != null && !newInfo.isFullMp4()) {
            newInfo.setDownloadUrl(null);
            newInfo.setSaveFileName("");
        }
        BackgroundTaskRunner.getInstance().post(new Runnable() {

            @Override
            public void run() {
                synchronized (observers) {
                    // Each observer gets a final onProgressed with the completed info just before
                    // its onCompleted.
                    for (SohuDownloadObserver downloadObserver : observers) {
                        Logger.debug(TAG, "downloadObserver.onProgressed :");
                        Logger.debug(TAG, "downloadObserver.onCompleted :");
                        downloadObserver.onProgressed(newInfo);

                        downloadObserver.onCompleted(newInfo);
                    }
                }

            }
        });

    }

    /**
     * Unlike the other notifiers this one does not log, and it posts delivery just like errors and
     * pauses.
     */
    void notifyRemoved(DownloadInfo info) {
        final DownloadInfo newInfo = DownloadInfo.renew(info);
        if (newInfo != null && !newInfo.isFullMp4()) {
            newInfo.setDownloadUrl(null);
            newInfo.setSaveFileName("");
        }
        BackgroundTaskRunner.getInstance().post(new Runnable() {

            @Override
            public void run() {
                synchronized (observers) {
                    for (SohuDownloadObserver downloadObserver : observers) {
                        Logger.debug(TAG, "downloadObserver.onRemoved :");
                        downloadObserver.onRemoved(newInfo);
                    }
                }

            }
        });

    }

    DownloadTask removeCurrentTask(Long taskId) {
        Logger.debug(TAG, "remove task " + taskId + " from currentTasks");
        // Returns null when the id is not tracked, which pauseTask and removeTask use to choose
        // their branch.
        return currentTasks.remove(taskId);
    }

    ILoader getAdLoader() {
        return this.loader;
    }

    long getAvailableSize(String path) {
        try {
            StatFs fs = new StatFs(path);

            long blocks = fs.getAvailableBlocks();
            long blocksize = fs.getBlockSize();

            // Available space in bytes is blocks times block size. For example, 1000 free blocks
            // of 4096 bytes gives 4096000 bytes.
            return blocks * blocksize;
        } catch (Exception e) {
            Log.d("SOHU_DownloadManager", "getAvailableSize = " + path);

            e.printStackTrace();
            // Any failure, such as a path StatFs cannot read, reports 0 bytes, which callers see
            // as no free space.
            return 0;
        }

    }

    private void sendAddStatisticsLog(DownloadInfo downloadInfo) {
        Statistics.getInstance();
        // Sends event 35012 with vid and site as strings and the definition wrapped in a JSON
        // object. For example, definition 2 gives {"definition":"2"}.
        Statistics.send(35012, downloadInfo.getVid() + "", downloadInfo.getSite() + "", "{\"definition\":\"" + downloadInfo.getDefinition() + "\"}");
    }

    String addDownloadArgs(String httpUrl) {
        return UrlUtil.appendDownloadArgs(httpUrl, true);
    }

    void removeAd(long vid) {
        // Does nothing when the ad SDK failed to initialise, and SDK errors are only logged.
        if (loader != null) {
            try {
                loader.onDownloadTaskDeleted(String.valueOf(vid));
                Logger.debug(TAG, "remove ad succssfully");
            } catch (SdkException e) {
                Logger.error(TAG, "error occerd when remove ad");
            }
        }

    }

    private void downloadApkQuietly() {
        // Runs as a named background job, so the checks below run away from the caller of
        // startDownload.
        BackgroundTaskRunner.getInstance().postNamed(new Runnable() {
            
            @Override
            public void run() {
                // Stops at the first of three conditions: the app is installed, a download is in
                // progress, or the APK file already exists in the APK directory.
                if (ApkInstallUtil.isAppInstalled()) {
                    Logger.debug(TAG, "sohuTv is already installed");
                    return;
                }
                if (ApkDownloader.getInstance().isDownloading()) {
                    Logger.debug(TAG, "sohuTv is now downloading");
                    return;
                }
                if (ApkInstallUtil.fileExists(ApkInstallUtil.getApkDir(), "sohu_video.apk")) {
                    Logger.debug(TAG, "apk exist");
                    return;
                }
                String[] urlAndVersion = ApkInstallUtil.getUrlAndVersion(AppContext.getContext());
                // Without a URL and version pair there is nothing to fetch, so the job ends
                // quietly.
                if (urlAndVersion == null) {
                    return;
                }
                // The first entry is the APK's URL.
                String apkUrl = urlAndVersion[0];
                ApkDownloader.getInstance().download(new ApkDownloader.DownloadCallback() {
                    
                    @Override
                    public boolean onProgressed(int currentSize, int totalSize) {
                        Logger.debug(TAG, "onProgressed: current: " + currentSize + ", total: " + totalSize);
                        return true;
                    }
                    
                    @Override
                    public boolean shouldContinue(boolean isCompleted) {
                        // Returns false once the download reports completion and true until then.
                        return !isCompleted;
                    }
                    
                    @Override
                    public void onDownloadFailed(String failedMsg) {
                        Logger.error(TAG, "onDownloadFailed , msg: " + failedMsg);
                    }
                    
                    @Override
                    public void onDownloadCompleted() {
                        Logger.error(TAG, "onDownloadCompleted ");
                        // Sends statistics event 19041 with empty fields when the APK download
                        // completes.
                        Statistics.send(19041, "", "", "");
                    }
                }, apkUrl, true);
            }
        }, "downloadApkQuietly");
    }

}
