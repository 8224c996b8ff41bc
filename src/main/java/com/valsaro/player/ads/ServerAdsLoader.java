/*
 * Fetches and shows two kinds of server ad over a host ViewGroup. Type 1 is a timed ad placed in
 * the parent view by playOad. Type 2 is a centered popup shown in a PopupWindow by playPad and
 * showServerPad. Both fetch an AdResponse and the first item's image on a background thread, then
 * build views on the main thread in one shared static FrameLayout. The oadShowing and padPending
 * flags let reset or resetAds cancel a fetch still in flight. Clicks go through handleAdClick, and
 * setParentView must be called before playing.
 */
package com.valsaro.player.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsaro.api.SohuPlayVideoByApp;
import com.valsaro.player.app.AppContext;
import com.valsaro.player.config.AdPrefs;
import com.valsaro.player.config.AppSettings;
import com.valsaro.player.apk.ApkDownloader;
import com.valsaro.player.apk.ApkInstallUtil;
import com.valsaro.player.net.entity.AdItem;
import com.valsaro.player.net.entity.AdResponse;
import com.valsaro.player.net.request.AdRequestTask;
import com.valsaro.player.playermanager.model.AdPlayInfo;
import com.valsaro.player.playermanager.PlayerManager;
import com.valsaro.player.statistic.Statistics;
import com.valsaro.player.util.BackgroundTaskRunner;
import com.valsaro.player.util.DownloadConstants;
import com.valsaro.player.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ServerAdsLoader {
    /**
     * The application context and settings are captured once, when getInstance first creates the
     * loader.
     */
    static Context appContext = null;
    private static ServerAdsLoader instance = null;
    /**
     * This shared container holds whichever ad is on screen. It is added directly into parentView
     * for the timed ad and used as the PopupWindow content for the popup ad. reset and resetAds
     * set it to null, so each user recreates it on demand.
     */
    static FrameLayout adContainer = null;
    private static AppSettings config = null;
    /**
     * When false, the next playOad call is skipped with code 3 and the flag is set back to true,
     * so only one call is skipped.
     */
    private boolean needPlayOad = true;
    /**
     * Set when a timed-ad fetch starts and cleared when the ad is shown. If reset or resetAds
     * clears it first, the finished fetch is discarded with code 0.
     */
    boolean oadShowing = false;
    /**
     * Plays the same role as oadShowing for the popup ad: a fetch that finds it false reports
     * false and shows nothing.
     */
    boolean padPending = false;
    boolean padShowing = false;
    ViewGroup parentView = null;
    AdPlayInfo playInfo = null;
    AdCountDownTimer countDownTimer = null;
    AdItem adItem = null;
    PopupWindow padWindow = null;

    /**
     * The loader is rebuilt after reset or resetAds nulls the instance. The container is recreated
     * separately because those methods null it too.
     */
    public static ServerAdsLoader getInstance() {
        if (instance == null) {
            instance = new ServerAdsLoader();
            appContext = AppContext.getContext();
            config = AppSettings.getInstance(AppContext.getContext());
        }
        if (adContainer == null) {
            adContainer = new FrameLayout(AppContext.getContext());
        }
        return instance;
    }

    private ServerAdsLoader() {
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    public void setPlayInfo(AdPlayInfo playInfo) {
        this.playInfo = playInfo;
    }

    public boolean isPadShowing() {
        return this.padShowing;
    }

    public void setNeedPlayOad(boolean needPlayOad) {
        Logger.info("ServerAdsLoader", "setNeedPlayOAD = " + needPlayOad);
        this.needPlayOad = needPlayOad;
    }

    public void resetAds(boolean needPlayAd, int reason) {
        // Passing true here makes the next playOad call finish with code 3 without fetching.
        setNeedPlayOad(!needPlayAd);
        removePad();
        // Dropping the static instance makes the next getInstance call build a new loader, while
        // this object keeps its parentView and playInfo.
        instance = null;
        adContainer = null;
        this.oadShowing = false;
        this.padPending = false;
    }

    /**
     * The result depends on the play info's ad flag, the global enable switch and a stored show
     * counter compared with the configured maximum. For example, with a maximum of 3 and a stored
     * count of 3 it returns false until the counter is reset.
     */
    public boolean canPlayOad() {
        if (this.playInfo == null || !this.playInfo.isAdEnabled()) {
            return false;
        }
        // Reset the daily show counter once the interval has passed
        long showTime = AdPrefs.getInstance(appContext).getLastResetTime();
        // When more than RESET_INTERVAL milliseconds have passed since the stored time, the
        // counter goes back to 0 and the stored time becomes DownloadConstants.getResetTime().
        if (System.currentTimeMillis() - showTime > DownloadConstants.RESET_INTERVAL) {
            AdPrefs.getInstance(appContext).setOadShowCount(0);
            AdPrefs.getInstance(appContext).setLastResetTime(DownloadConstants.getResetTime());
        }
        if (AppContext.getContext() == null) {
            return false;
        }
        int showCount = AdPrefs.getInstance(appContext).getOadShowCount();
        int canShowCount = config.getOadMaxCount();
        if (!config.isOadEnabled() || showCount >= canShowCount) {
            return false;
        }
        return true;
    }

    public boolean canShowPad() {
        return config.isPadEnabled();
    }

    /**
     * Reports through cb: onStart before the fetch, onReady once the ad is attached, then
     * onFinished(true, 0) on a click or at the end of the countdown. Failures give played=false
     * with code 3 (skipped), 4 (not allowed), 2 (no ad or attach error) or 0 (cancelled).
     * parentView must be set before the result arrives.
     */
    public void playOad(final OadCallback cb) {
        if (!this.needPlayOad) {
            if (cb != null) {
                cb.onFinished(false, 3);
            }
            this.needPlayOad = true;
            return;
        }
        if (adContainer == null) {
            adContainer = new FrameLayout(AppContext.getContext());
        }
        if (!canPlayOad()) {
            if (cb != null) {
                cb.onFinished(false, 4);
                this.padShowing = false;
                return;
            }
            return;
        }
        // Cleared so that a click during the fetch finds no item and stops after sending its
        // statistic.
        this.adItem = null;
        Logger.info("ServerAdsLoader", "playServerOAD");
        if (cb != null) {
            cb.onStart();
        }
        this.oadShowing = true;
        BackgroundTaskRunner.getInstance().runInBackground(new Runnable() {
            Drawable drawable = null;
            AdResponse response = new AdResponse();

            @Override
            public void run() {
                // The request and image download run off the main thread. loadBitmap may return
                // null, and the ad views are still built around the result.
                this.response = new AdRequestTask(AppContext.getContext(), 1).request();
                if (this.response != null && this.response.getItems().size() != 0) {
                    this.drawable = new BitmapDrawable(ServerAdsLoader.loadBitmap(this.response.getItems().get(0)));
                }
                // View work is posted back to the main thread, where onPostExecute reads the
                // response and drawable stored in this Runnable's fields.
                BackgroundTaskRunner.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                    }
                });
            }

            private void onPostExecute() {
                Logger.info("ServerAdsLoader", "onPostExecute");
                if (this.response != null && this.response.getItems().size() != 0) {
                    ServerAdsLoader.this.adItem = this.response.getItems().get(0);
                    // The extra 100 ms keeps the first tick from rounding down. A 5-second ad runs
                    // 5100 ms, so the first onTick sees about 5100 and shows "05", whereas a
                    // slightly elapsed 5000 would already read as 4.
                    ServerAdsLoader.this.countDownTimer = new AdCountDownTimer((ServerAdsLoader.this.adItem.getDuration() * 1000) + 100, 1000L);
                    if (ServerAdsLoader.adContainer == null) {
                        ServerAdsLoader.adContainer = new FrameLayout(AppContext.getContext());
                    }
                    // Clearing the shared container drops views left from an earlier ad before the
                    // image, the countdown text and the click overlay are stacked in that order.
                    ServerAdsLoader.adContainer.removeAllViews();
                    ImageView advertPic = new ImageView(ServerAdsLoader.appContext);
                    advertPic.setBackgroundDrawable(this.drawable);
                    ServerAdsLoader.adContainer.addView(advertPic, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    TextView timerText = new TextView(ServerAdsLoader.appContext);
                    FrameLayout.LayoutParams countParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
                    countParams.topMargin = 20;
                    countParams.rightMargin = 40;
                    ServerAdsLoader.adContainer.addView(timerText, countParams);
                    View closeAdvert = new View(ServerAdsLoader.appContext);
                    closeAdvert.setBackgroundColor(AppContext.getContext().getResources().getColor(android.R.color.transparent));
                    FrameLayout.LayoutParams closeParams = ServerAdsLoader.this.createLayoutParams(1);
                    ServerAdsLoader.adContainer.addView(closeAdvert, closeParams);
                    // The container is detached before being added again, because adding a view
                    // that still has a parent throws. This also runs when the ad turns out to be
                    // cancelled.
                    ServerAdsLoader.this.parentView.removeView(ServerAdsLoader.adContainer);
                    if (!ServerAdsLoader.this.oadShowing) {
                        Logger.error("ServerAdsLoader", "donnot need show serverOAD");
                        if (cb != null) {
                            cb.onFinished(false, 0);
                            return;
                        }
                        return;
                    }
                    ServerAdsLoader.this.oadShowing = false;
                    try {
                        ServerAdsLoader.this.parentView.addView(ServerAdsLoader.adContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        long vid = ServerAdsLoader.this.playInfo == null ? 0L : ServerAdsLoader.this.playInfo.getVid();
                        int currentPosition = ServerAdsLoader.this.playInfo == null ? 0 : ServerAdsLoader.this.playInfo.getPosition();
                        // Event 19004 is sent only after a successful attach; vid and position
                        // fall back to 0 when there is no play info.
                        Statistics.send(19004, String.valueOf(vid), String.valueOf(currentPosition), "");
                    } catch (Exception e) {
                        Logger.info("ServerAdsLoader", "oad viewGroup.addView exception=" + e.toString());
                        if (cb != null) {
                            cb.onFinished(false, 2);
                        }
                        ServerAdsLoader.this.padShowing = false;
                        return;
                    }
                    // The stored show count that canPlayOad checks grows only for ads that were
                    // actually attached.
                    if (AppContext.getContext() != null) {
                        int showCount = AdPrefs.getInstance(ServerAdsLoader.appContext).getOadShowCount();
                        AdPrefs.getInstance(ServerAdsLoader.appContext).setOadShowCount(showCount + 1);
                    }
                    // A click ends the ad through handleAdClick and stops the timer, so onFinish
                    // and its removal do not also run. handleAdClick removes the container itself
                    // because an item is set at this point.
                    closeAdvert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ServerAdsLoader.this.handleAdClick(1);
                            ServerAdsLoader.this.countDownTimer.cancel();
                            if (cb != null) {
                                cb.onFinished(true, 0);
                            }
                        }
                    });
                    if (cb != null) {
                        cb.onReady();
                    }
                    ServerAdsLoader.this.countDownTimer.setTextView(timerText);
                    // When the countdown ends, the container is taken out of parentView and the
                    // caller is told the ad played.
                    ServerAdsLoader.this.countDownTimer.setFinishCallback(new FinishCallback() {
                        @Override
                        public void onComplete() {
                            ServerAdsLoader.this.parentView.removeView(ServerAdsLoader.adContainer);
                            ServerAdsLoader.this.padShowing = false;
                            if (cb != null) {
                                cb.onFinished(true, 0);
                            }
                            ServerAdsLoader.this.padShowing = false;
                        }
                    });
                    ServerAdsLoader.this.countDownTimer.start();
                    return;
                }
                if (cb != null) {
                    cb.onFinished(false, 2);
                }
                ServerAdsLoader.this.padShowing = false;
            }
        });
    }

    /**
     * Fetches a type-2 ad and shows it in a PopupWindow centered over parentView. cb gets
     * onResult(true) once the popup is shown, and false when nothing comes back, the request was
     * cancelled or showing failed. With no parentView the method returns at once without calling
     * cb.
     */
    public void playPad(final PadCallback cb) {
        if (adContainer == null) {
            adContainer = new FrameLayout(AppContext.getContext());
        }
        Logger.info("ServerAdsLoader", "playServerPAD");
        this.adItem = null;
        if (this.parentView == null) {
            return;
        }
        // The close icon only dismisses the popup and, unlike the transparent overlay, sends no
        // click statistic.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ServerAdsLoader.this.padWindow != null && ServerAdsLoader.this.padWindow.isShowing()) {
                    ServerAdsLoader.this.padWindow.dismiss();
                }
            }
        };
        // Clears any click listener left on the shared container.
        adContainer.setOnClickListener(null);
        this.padPending = true;
        BackgroundTaskRunner.getInstance().runInBackground(new Runnable() {
            AdResponse response = new AdResponse();
            Drawable drawable = null;

            @Override
            public void run() {
                this.response = new AdRequestTask(AppContext.getContext(), 2).request();
                if (this.response != null && this.response.getItems().size() != 0) {
                    this.drawable = new BitmapDrawable(ServerAdsLoader.loadBitmap(this.response.getItems().get(0)));
                }
                BackgroundTaskRunner.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                    }
                });
            }

            private void onPostExecute() {
                if (this.response == null || this.response.getItems().size() == 0) {
                    if (cb != null) {
                        cb.onResult(false);
                        return;
                    }
                    return;
                }
                ServerAdsLoader.this.adItem = this.response.getItems().get(0);
                ImageView advertPic = new ImageView(ServerAdsLoader.appContext);
                advertPic.setBackgroundDrawable(this.drawable);
                ImageView closeBtn = new ImageView(ServerAdsLoader.appContext);
                closeBtn.setBackgroundResource(android.R.drawable.ic_delete);
                if (ServerAdsLoader.adContainer == null) {
                    ServerAdsLoader.adContainer = new FrameLayout(AppContext.getContext());
                }
                ServerAdsLoader.adContainer.removeAllViews();
                // The image box is three fifths of each side, always using the longer side for
                // width, so a 1920x1080 or a 1080x1920 parent both give 1152x648.
                if (ServerAdsLoader.this.parentView.getWidth() > ServerAdsLoader.this.parentView.getHeight()) {
                    ServerAdsLoader.adContainer.addView(advertPic, new FrameLayout.LayoutParams((ServerAdsLoader.this.parentView.getWidth() * 3) / 5, (ServerAdsLoader.this.parentView.getHeight() * 3) / 5, Gravity.CENTER));
                } else {
                    ServerAdsLoader.adContainer.addView(advertPic, new FrameLayout.LayoutParams((ServerAdsLoader.this.parentView.getHeight() * 3) / 5, (ServerAdsLoader.this.parentView.getWidth() * 3) / 5, Gravity.CENTER));
                }
                View closeAdvert = new View(ServerAdsLoader.appContext);
                closeAdvert.setBackgroundColor(AppContext.getContext().getResources().getColor(android.R.color.transparent));
                FrameLayout.LayoutParams closeParams = ServerAdsLoader.this.createLayoutParams(2);
                ServerAdsLoader.adContainer.addView(closeAdvert, closeParams);
                FrameLayout.LayoutParams closeBtnParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
                closeBtnParams.topMargin = 5;
                closeBtnParams.rightMargin = 5;
                ServerAdsLoader.adContainer.addView(closeBtn, closeBtnParams);
                long vid = ServerAdsLoader.this.playInfo == null ? 0L : ServerAdsLoader.this.playInfo.getVid();
                int currentPosition = ServerAdsLoader.this.playInfo == null ? 0 : ServerAdsLoader.this.playInfo.getPosition();
                // Event 19003 is sent before the padPending check, so it goes out even when the
                // popup is then discarded.
                Statistics.send(19003, String.valueOf(vid), String.valueOf(currentPosition), "");
                if (!ServerAdsLoader.this.padPending) {
                    Logger.error("ServerAdsLoader", "donnot need show serverPAD");
                    if (cb != null) {
                        cb.onResult(false);
                        return;
                    }
                    return;
                }
                ServerAdsLoader.this.padPending = false;
                // Any exception while creating or showing the popup is reported as
                // onResult(false).
                try {
                    if (ServerAdsLoader.this.parentView.getWidth() > ServerAdsLoader.this.parentView.getHeight()) {
                        // The popup is one pixel larger than the image in each dimension, for
                        // example 1153x649 for a 1920x1080 parent.
                        ServerAdsLoader.this.padWindow = new PopupWindow(ServerAdsLoader.adContainer, ((ServerAdsLoader.this.parentView.getWidth() * 3) / 5) + 1, ((ServerAdsLoader.this.parentView.getHeight() * 3) / 5) + 1);
                    } else {
                        ServerAdsLoader.this.padWindow = new PopupWindow(ServerAdsLoader.adContainer, ((ServerAdsLoader.this.parentView.getHeight() * 3) / 5) + 1, ((ServerAdsLoader.this.parentView.getWidth() * 3) / 5) + 1);
                    }
                    ServerAdsLoader.this.padWindow.showAtLocation(ServerAdsLoader.this.parentView, Gravity.CENTER, 0, 0);
                    ServerAdsLoader.this.padShowing = true;
                    if (cb != null) {
                        cb.onResult(true);
                    }
                    // Clicking the transparent overlay dismisses the popup before handling the
                    // click as a type-2 ad.
                    closeAdvert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ServerAdsLoader.this.padWindow != null && ServerAdsLoader.this.padWindow.isShowing()) {
                                ServerAdsLoader.this.padWindow.dismiss();
                                ServerAdsLoader.this.padShowing = false;
                            }
                            ServerAdsLoader.this.handleAdClick(2);
                        }
                    });
                    closeBtn.setOnClickListener(listener);
                } catch (Exception e) {
                    Logger.info("ServerAdsLoader", "pad viewGroup.addView exception = " + e.toString());
                    if (cb != null) {
                        cb.onResult(false);
                    }
                }
            }
        });
    }

    /**
     * adType 1 is the timed ad and 2 is the popup ad. The click statistic (19001 or 19002) is sent
     * even when no item was loaded. When an item is set, the ad views are removed and the timer
     * stopped before acting on the item's type.
     */
    private void handleAdClick(int adType) {
        int statType = adType == 1 ? 19001 : 19002;
        long vid = this.playInfo == null ? 0L : this.playInfo.getVid();
        int currentPosition = this.playInfo == null ? 0 : this.playInfo.getPosition();
        Statistics.send(statType, String.valueOf(vid), String.valueOf(currentPosition), "");
        if (this.adItem == null) {
            return;
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (this.parentView != null) {
            this.parentView.removeView(adContainer);
        }
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        // A link ad with an empty URL ends here, after its views have already been removed.
        if (this.adItem.getType() == AdItem.TYPE_LINK && TextUtils.isEmpty(this.adItem.getLinkUrl())) {
            return;
        }
        if (this.adItem.getType() == AdItem.TYPE_APP) {
            // When the app is absent, its APK is downloaded and installed through
            // ApkInstallCallback, and a statistic may be sent.
            if (!ApkInstallUtil.isAppInstalled()) {
                // Final copies let the background Runnable capture this click's values for the
                // download callback.
                final int clickType = adType;
                final long clickVid = vid;
                final int clickPosition = currentPosition;
                BackgroundTaskRunner.getInstance().runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        if (ServerAdsLoader.this.adItem != null && !TextUtils.isEmpty(ServerAdsLoader.this.adItem.getAppImageUrl())) {
                            // Event 19023 or 19028 is sent only when the item has an app image
                            // URL.
                            Statistics.send(clickType == 1 ? 19023 : 19028, String.valueOf(clickVid), String.valueOf(clickPosition), "");
                        }
                        // Only the first element of the returned array is passed to download, and
                        // a null result skips the download.
                        String[] apk = ApkInstallUtil.getUrlAndVersion(ServerAdsLoader.appContext);
                        if (apk != null) {
                            ApkDownloader.getInstance().download(new ApkInstallCallback(clickType, clickVid, clickPosition), apk[0], false);
                        }
                    }
                });
                return;
            }
            // With the app installed, event 19026 or 19027 is sent and the item's vid is opened
            // through playValsaRoInDetail.
            Statistics.send(adType == 1 ? 19026 : 19027, String.valueOf(vid), String.valueOf(currentPosition), "");
            SohuPlayVideoByApp.playValsaRoInDetail(AppContext.getContext(), this.adItem.getVid(), "", "", "", "", String.valueOf(2), "0");
            return;
        } else if (this.adItem.getType() == AdItem.TYPE_LINK) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(this.adItem.getLinkUrl()));
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a context that
            // may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (AppContext.getContext() != null) {
                AppContext.getContext().startActivity(intent);
                return;
            }
            return;
        } else {
            return;
        }
    }

    /**
     * Tears down whichever ad is showing: it cancels and drops the countdown, empties and detaches
     * the shared container, and dismisses the popup if it is open. oadShowing and padPending are
     * left as they are.
     */
    public void removePad() {
        Logger.info("ServerAdsLoader", "removePAD");
        this.padShowing = false;
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (this.parentView != null) {
            this.parentView.removeView(adContainer);
        }
        if (this.padWindow != null && this.padWindow.isShowing()) {
            this.padWindow.dismiss();
        }
    }

    /**
     * Unlike resetAds, this always re-enables the timed ad. Like it, it drops the shared instance
     * and container and cancels pending fetches by clearing both flags.
     */
    public void reset() {
        removePad();
        this.needPlayOad = true;
        instance = null;
        adContainer = null;
        this.oadShowing = false;
        this.padPending = false;
    }

    public interface PadCallback {
        void onResult(boolean result);
    }

    /**
     * Picks the image URL by item type and downloads it synchronously, so it must run off the main
     * thread, as both fetches here do. Link items use the image URL. App items prefer the app
     * image URL when the app is installed and otherwise fall back to the image URL. Any other type
     * yields no URL and returns null.
     */
    public static Bitmap loadBitmap(AdItem item) {
        if (item == null) {
            return null;
        }
        String imageUrl = "";
        if (item.getType() == AdItem.TYPE_LINK) {
            imageUrl = item.getImageUrl();
        } else if (item.getType() == AdItem.TYPE_APP) {
            if (ApkInstallUtil.isAppInstalled()) {
                imageUrl = item.getAppImageUrl();
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = item.getImageUrl();
                }
            } else {
                imageUrl = item.getImageUrl();
            }
        }
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        URL url = null;
        Bitmap bitmap = null;
        // A malformed URL leaves url null, and the method returns null.
        try {
            url = new URL(imageUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (url == null) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 5 seconds, and an I/O error before the stream
            // is decoded returns null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoInput(true);
            connection.connect();
            InputStream is = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public interface OadCallback {
        void onFinished(boolean played, int code);

        void onReady();

        void onStart();
    }

    public interface OpenResultCallback {
        void onResult(boolean result);
    }

    public interface FinishCallback {
        void onComplete();
    }

    /**
     * Drives the timed ad: each tick writes the remaining whole seconds to the text view. The
     * finish callback runs when time runs out unless cancel was called first.
     */
    class AdCountDownTimer extends CountDownTimer {
        private FinishCallback finishCallback;
        private TextView textView;

        public AdCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }

        public void setFinishCallback(FinishCallback callback) {
            this.finishCallback = callback;
        }

        @Override
        public void onFinish() {
            Logger.info("ServerAdsLoader", "MyCount onFinish");
            if (this.finishCallback != null) {
                this.finishCallback.onComplete();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (this.textView != null) {
                Logger.info("ServerAdsLoader", "MyCount onTick=" + millisUntilFinished);
                // Shows "0" followed by the whole seconds left, so 4100 ms remaining gives "04".
                this.textView.setText("0" + String.valueOf(millisUntilFinished / 1000));
                this.textView.setTextColor(Color.WHITE);
                this.textView.setTextSize(20.0f);
            }
        }
    }

    /**
     * Does nothing, not even calling back, when the popup ad is disabled, and callback must be
     * non-null. A shown popup is removed again at once when the player state equals 8912898 but
     * still reports true. A shown popup with no PlayerManager instance reports false.
     */
    public void showServerPad(final OpenResultCallback callback) {
        if (!canShowPad()) {
            return;
        }
        playPad(new PadCallback() {
            @Override
            public void onResult(boolean result) {
                Logger.info("ServerAdsLoader", "showServerPadAdvert :: onOpenResult : result : " + result);
                if (result && PlayerManager.getInstance() != null) {
                    if (PlayerManager.getInstance().getState() == 8912898) {
                        ServerAdsLoader.this.removePad();
                    }
                    callback.onResult(true);
                    return;
                }
                callback.onResult(false);
            }
        });
    }

    // Clickable area over the ad: the whole ad or its lower-right corner, depending on the settings
    final FrameLayout.LayoutParams createLayoutParams(int adType) {
        // For the timed ad (1), the area is either full or a bottom-right box one third by one
        // fifth of the parent, using the longer side as width, plus 50 px each way: 1920x1080
        // gives 690x266. For the popup (2), the full area matches the image box, and the corner
        // box is half by a quarter of it plus 50: 1920x1080 gives 626x212. Any other type returns
        // null.
        if (1 == adType) {
            if (AppSettings.getInstance(AppContext.getContext()).isOadClickAreaFull()) {
                return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
            FrameLayout.LayoutParams cornerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
            if (this.parentView.getWidth() > this.parentView.getHeight()) {
                cornerParams.width = this.parentView.getWidth() / 3;
                cornerParams.height = this.parentView.getHeight() / 5;
            } else {
                cornerParams.width = this.parentView.getHeight() / 3;
                cornerParams.height = this.parentView.getWidth() / 5;
            }
            cornerParams.width += 50;
            cornerParams.height += 50;
            return cornerParams;
        } else if (2 != adType) {
            return null;
        } else {
            if (AppSettings.getInstance(AppContext.getContext()).isPadClickAreaFull()) {
                if (this.parentView.getWidth() > this.parentView.getHeight()) {
                    return new FrameLayout.LayoutParams((this.parentView.getWidth() * 3) / 5, (this.parentView.getHeight() * 3) / 5, Gravity.CENTER);
                }
                return new FrameLayout.LayoutParams((this.parentView.getHeight() * 3) / 5, (this.parentView.getWidth() * 3) / 5, Gravity.CENTER);
            }
            FrameLayout.LayoutParams cornerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
            if (this.parentView.getWidth() > this.parentView.getHeight()) {
                cornerParams.width = ((this.parentView.getWidth() * 3) / 5) / 2;
                cornerParams.height = ((this.parentView.getHeight() * 3) / 5) / 4;
            } else {
                cornerParams.width = ((this.parentView.getHeight() * 3) / 5) / 2;
                cornerParams.height = ((this.parentView.getWidth() * 3) / 5) / 4;
            }
            cornerParams.width += 50;
            cornerParams.height += 50;
            return cornerParams;
        }
    }
}
