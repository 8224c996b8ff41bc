/*
 * Downloads a single file over HTTP into saveDir/saveFileName, resuming from the length already on
 * disk with a Range header. A task that is not a full MP4 and lacks a size or a URL first fills
 * them in through fetchVideoDetail inherited from M3u8DownloadTask. The copy loop checks the
 * cancel flag for each buffer and calls isDownloadActive, which saves and reports progress at most
 * about once a second. Each run ends in one outcome: completed, failed with a code, left for
 * retry, removed, or simply returned after a cancel.
 */
package com.valsaro.player.download;

import android.net.Uri;
import android.text.TextUtils;

import com.valsaro.api.DownloadInfo;
import com.valsaro.player.net.AdvancedHttpClient;
import com.valsaro.player.util.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

/**
 * Downloads one file by URL into saveDir/saveFileName, resuming from the bytes already on disk.
 * A vid task gets its URL from the video API first, as M3u8DownloadTask does. The file keeps the
 * URL's name unless another task's file has it.
 */
public class UrlDownloadTask extends M3u8DownloadTask {
    private static final String TAG = "UrlDownloadTask";

    protected UrlDownloadTask(DownloadInfo info, DownloadManager manager, boolean isFirstAdd) {
        super(info, manager, isFirstAdd);
    }

    @Override
    public void runDownload() {
        // A zero size and an empty URL both count as missing details; when fetchVideoDetail
        // returns false, the run ends here with no further step.
        if (!downloadInfo.isFullMp4() && (downloadInfo.getTotalFileSize() == 0 || TextUtils.isEmpty(downloadInfo.getDownloadUrl()))) {
            if (!fetchVideoDetail()) {
                return;
            }
        }
        if (TextUtils.isEmpty(downloadInfo.getSaveDir())) {
            downloadInfo.setSaveDir(getDefaultSaveDir());
        }
        // Locking on the class makes choosing a name and saving it one step across tasks, so two
        // tasks with the same URL file name cannot both take it.
        synchronized (UrlDownloadTask.class) {
            if (TextUtils.isEmpty(downloadInfo.getSaveFileName())) {
                String name = Uri.parse(downloadInfo.getDownloadUrl()).getLastPathSegment();
                // Example: a URL ending in /a/clip.mp4 gives clip.mp4, but if another task already
                // saves clip.mp4 in the same folder, task 42 gets video_42.mp4.
                downloadInfo.setSaveFileName(TextUtils.isEmpty(name) || isFileOfOtherTask(name) ? "video_" + getTaskId() + ".mp4" : name);
                downloadDao.save(downloadInfo);
            }
        }
        File dir = new File(downloadInfo.getSaveDir());
        // mkdirs is tried only when the folder is missing; if it fails, the task ends with code 9.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            failWithCode(9);
            return;
        }
        File file = new File(dir, downloadInfo.getSaveFileName());
        // A new task discards any leftover file with this name, so it never resumes from bytes of
        // an earlier download.
        if (isNew) {
            file.delete();
        }
        long done = file.length();

        AdvancedHttpClient client = AdvancedHttpClient.createDefaultClient(context);
        HttpGet request = new HttpGet(downloadInfo.getDownloadUrl().trim());
        // Example: 3000000 bytes already on disk sends Range: bytes=3000000-.
        if (done > 0) {
            request.addHeader("Range", "bytes=" + done + "-");
        }
        InputStream input = null;
        OutputStream output = null;
        try {
            HttpResponse response = client.execute(request);
            int code = response.getStatusLine().getStatusCode();
            if (code == 200) {
                // A 200 means the server sent the whole file instead of the range, so counting
                // restarts at 0 and the stream below overwrites the file instead of appending.
                done = 0;
            } else if (code != 206) {
                failWithMessage("returned code unknown ,code: " + code);
                return;
            }
            // On a 206 the content length covers only the rest, so total is the bytes on disk plus
            // that length.
            long total = done + response.getEntity().getContentLength();
            downloadInfo.setTotalFileSize(total);
            downloadInfo.setDownloadedSize(done);
            // Requires room for the remaining bytes plus 20971520 (20 MiB); for example, 100 MiB
            // left to fetch needs 120 MiB free, or the task fails with code 13.
            if (downloadManager.getAvailableSize(downloadInfo.getSaveDir()) < total - done + 20971520L) {
                failWithCode(13);
                return;
            }
            input = response.getEntity().getContent();
            // Appends when resuming (done > 0) and truncates otherwise.
            output = new FileOutputStream(file, done > 0);
            byte[] buffer = new byte[8192];
            int len;
            while (!isCanceled() && (len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
                done += len;
                downloadInfo.setDownloadedSize(done);
                downloadInfo.setDownloadProgress(total > 0 ? (float) done / total : 0);
                isDownloadActive();
            }
        } catch (SocketException e) {
            // SocketException is caught before IOException, which it extends, so socket errors
            // fail the task while other I/O errors, read timeouts among them, leave it for a
            // retry.
            Logger.error(TAG, "download " + downloadInfo.getDownloadUrl(), e);
            failWithMessage("SocketException");
            return;
        } catch (IOException e) {
            Logger.error(TAG, "download " + downloadInfo.getDownloadUrl(), e);
            markRetry();
            return;
        } finally {
            // Closes both streams and shuts down the client's connections on every path, including
            // the early returns inside the try.
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                Logger.error(TAG, e.getMessage());
            }
            client.getConnectionManager().shutdown();
        }
        if (isCanceled()) {
            // A removed task saves its last sizes and then has the manager delete it; a plain
            // cancel returns without changing the state here.
            if (removed) {
                downloadDao.save(downloadInfo);
                downloadManager.removeTask(getTaskId());
            }
            return;
        }
        downloadInfo.setDownloadState(DownloadInfo.STATE_FOR_SUCCESSED);
        downloadInfo.setDownloadProgress(1.0f);
        downloadDao.save(downloadInfo);
        downloadManager.notifyCompleted(downloadInfo);
        downloadManager.removeCurrentTask(getTaskId());
    }

    /**
     * True when another task's folder and this name point at the same file; comparing names first
     * avoids building a File for most tasks.
     */
    private boolean isFileOfOtherTask(String name) {
        File file = new File(downloadInfo.getSaveDir(), name);
        for (DownloadInfo info : downloadManager.getAllTasks(false)) {
            if (info.getTaskId() != getTaskId() && name.equals(info.getSaveFileName())
                    && file.equals(new File(info.getSaveDir(), name))) {
                return true;
            }
        }
        return false;
    }
}
