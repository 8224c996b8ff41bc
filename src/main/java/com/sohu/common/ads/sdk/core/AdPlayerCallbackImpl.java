/*
 * Forwards video player callbacks into the shared AdsManager state. It posts event codes to the
 * manager's eventHandler and saves the playback position on pause. When an ad ends or fails, it
 * starts the next ad left in adList; once that list is null or empty, it reports code 4 (all ads
 * completed) or code 6 (error) through notifyEvent.
 */
package com.sohu.common.ads.sdk.core;

import android.view.MotionEvent;
import android.view.View;

import com.sohu.common.ads.sdk.log.Logger;
import com.sohu.common.ads.sdk.iterface.IVideoAdPlayerCallback;
import com.sohu.commonadsdk.tracking.TrackingManager;
import com.sohu.commonadsdk.tracking.expose.Plugin_ExposeAction;
import com.sohu.commonadsdk.tracking.expose.Plugin_ExposeAdBoby;
import com.sohu.commonadsdk.tracking.expose.Plugin_VastTag;

/**
 * 播放器事件回调
 */
class AdPlayerCallbackImpl implements IVideoAdPlayerCallback {

    final AdsManager manager;

    AdPlayerCallbackImpl(final AdsManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEnded() {
        // eventHandler may be null. Only the post is skipped then; completion tracking and queue
        // advance still run.
        if (manager.eventHandler != null) {
            manager.eventHandler.sendEmptyMessage(3);
        }
        // Reports the current ad's complete-tracking URLs before the next ad is started.
        TrackingManager.getInstance().track(Plugin_ExposeAdBoby.OAD, manager.adData.getComplete(), Plugin_VastTag.VAST_COMPLETE, Plugin_ExposeAction.EXPOSE_SHOW);
        Logger.debug("onEnded");
        // Example: with one ad still queued, start() plays it; with adList null or of size 0, code
        // 4 is sent instead.
        if (manager.adList != null && manager.adList.size() > 0) {
            manager.start();
        } else {
            manager.notifyEvent(4);
        }
    }

    @Override
    public void onError() {
        Logger.debug("onError");
        // A failed ad does not stop the queue. Code 6 is sent only when no ad remains.
        if (manager.adList != null && manager.adList.size() > 0) {
            manager.start();
        } else {
            manager.notifyEvent(6);
        }
    }

    @Override
    public void onPause() {
        Logger.debug("onPause");
        // Stores the player position in the manager's shared currentPosition before the pause
        // event is posted.
        manager.currentPosition = manager.player.getCurrentPos();
        Logger.debug("/Save CurrentPositon=" + manager.currentPosition);
        if (manager.eventHandler != null) {
            manager.eventHandler.sendEmptyMessage(8);
        }
    }

    @Override
    public void onPlay() {
        Logger.debug("onPlay");
        if (manager.eventHandler != null) {
            manager.eventHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onResume() {
        Logger.debug("onResume");
        if (manager.eventHandler != null) {
            manager.eventHandler.sendEmptyMessage(9);
        }
        // The manager's resume() runs after code 9 has been posted.
        manager.resume();
    }

    @Override
    public void onVolumeChanged(int percentage) {
        Logger.debug("onVolumeChanged");
    }

    @Override
    public void adClicked() {
        Logger.info("adClicked");
        manager.handleClick();
    }

    @Override
    public void onTouch(View v, MotionEvent event) {

    }

    @Override
    public void isPlaying() {
        Logger.debug("isPlaying");
    }
}
