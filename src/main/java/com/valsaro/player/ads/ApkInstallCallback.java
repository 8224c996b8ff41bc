/*
 * Handles ApkDownloader events for an APK download started by an ad click. When the download
 * completes it registers a PackageAddedReceiver that sends a statistic on install, starts
 * installing the downloaded file, and sends a statistic chosen by ad type.
 */
package com.valsaro.player.ads;

import com.valsaro.player.app.AppContext;
import com.valsaro.player.apk.ApkDownloader;
import com.valsaro.player.apk.ApkInstallUtil;
import com.valsaro.player.playermanager.PackageAddedReceiver;
import com.valsaro.player.statistic.Statistics;
import com.valsaro.player.util.Logger;

import java.io.File;

class ApkInstallCallback implements ApkDownloader.ApkDownloadCallback {
    final int adType;
    final long vid;
    final int currentPosition;

    ApkInstallCallback(int adType, long vid, int currentPosition) {
        this.adType = adType;
        this.vid = vid;
        this.currentPosition = currentPosition;
    }

    @Override
    public boolean onDownloadStart(boolean isDownloading) {
        Logger.error("ServerAdsLoader", "onDownloadStart: " + isDownloading);
        // Returns false when a download is already running and true otherwise.
        return !isDownloading;
    }

    @Override
    public void onDownloadFailed(String reason) {
        Logger.error("ServerAdsLoader", "download sohutv apk error");
    }

    @Override
    public boolean shouldContinue(int progress, int totalCount) {
        return true;
    }

    @Override
    public void onDownloadCompleted() {
        Logger.info("ServerAdsLoader", "download sohutv apk complete , now install...");
        // The receiver is registered before installApk runs, so it is already listening when
        // installation begins.
        new PackageAddedReceiver(AppContext.getContext(), new PackageAddedReceiver.InstallCallback() {
            @Override
            public void onInstalled() {
                Statistics.send(19029, "", "", "");
            }
        }).register();
        ApkInstallUtil.installApk(new File(ApkInstallUtil.getApkDir(), "sohu_video.apk"));
        // Ad type 1 reports event 19024 and any other type reports 19025, each with the clicked
        // vid and position.
        Statistics.send(this.adType == 1 ? 19024 : 19025, String.valueOf(this.vid), String.valueOf(this.currentPosition), "");
    }
}
