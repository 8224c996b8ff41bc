/*
 * Events the caller's IVideoAdPlayer passes back once setAdPlayerCallback has been called:
 * playback state changes, volume, and clicks and touches on the ad view.
 */
package com.sohu.common.ads.sdk.iterface;

import android.view.MotionEvent;
import android.view.View;

/**
 * What the caller's player reports while it plays a video ad.
 */
public interface IVideoAdPlayerCallback {
    void onEnded();

    void onError();

    void onPause();

    void onPlay();

    void onResume();

    void onVolumeChanged(int percentage);

    void adClicked();

    void onTouch(View v, MotionEvent event);

    void isPlaying();
}
