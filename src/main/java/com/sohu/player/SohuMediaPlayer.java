/*
 * start moves a player to PLAYING, takes the shared renderer and posts a frame loop on the main
 * looper. pause lets that loop die, stop ends it and hands the renderer on, and release stops and
 * unregisters the player. Every player joins the static players list and TeaPlayerManager when
 * constructed and leaves both only in release. The expected order is construct, setPlayerItem,
 * start, then pause, stop or release.
 */
package com.sohu.player;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The player: it plays a SohuMediaPlayerItem in its display view (the caller's view, a
 * GLSurfaceView rendered by SohuGLRender in an app) and registers with TeaPlayerManager so that
 * overlapping players move each other's views. The decoding engine behind it is native and is not
 * rebuilt here: a plain stand-in announces a YUV420P frame of the player's initial size to
 * ValsaRoRender every FRAME_INTERVAL ms while it plays. ValsaRoRender is one renderer for the
 * process: only the player that started last holds and feeds it, and when that player stops or is
 * released, a registered player that still plays takes it back.
 */
public class SohuMediaPlayer {
    private static final String TAG = "SohuMediaPlayer";
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_STOPPED = 9;
    public static final int STATE_RELEASED = 10;
    /**
     * Delay between frame posts in milliseconds, so at most 25 announcements a second (1000 / 40).
     */
    static final long FRAME_INTERVAL = 40;

    static {
        try {
            // A missing library is only logged, so the class still loads without it.
            System.loadLibrary("sohuplayer");
        } catch (UnsatisfiedLinkError e) {
            DLog.i(TAG, "loadLibrary sohuplayer error " + e);
        }
    }

    /**
     * Registration order decides which playing player gets the renderer in stop.
     */
    private static final List<SohuMediaPlayer> players = new ArrayList<SohuMediaPlayer>();
    /**
     * The player whose frames and repaint callback ValsaRoRender receives; null while no player
     * holds it.
     */
    private static SohuMediaPlayer renderHolder;
    public SohuMediaPlayerItem playerItem;
    public int isMove;
    public int mInitWidth;
    public int mInitHeight;
    private int playerState = STATE_IDLE;
    private final View displayView;
    /**
     * The handler uses the main looper, so the frame loop runs on the UI thread whatever thread
     * calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Checking the state on each run lets pause end the loop: the next run sees PAUSED and
            // does not repost.
            if (playerState == STATE_PLAYING) {
                // A playing player that has lost the renderer keeps looping without repainting, so
                // it can take over later without a restart.
                if (renderHolder == SohuMediaPlayer.this) {
                    ValsaRoRender.getInstance().repaint(ValsaRoRender.PicFormat.TEA_PIX_FORMAT_YUV420P.value(), mInitWidth, mInitHeight);
                }
                handler.postDelayed(this, FRAME_INTERVAL);
            }
        }
    };

    public SohuMediaPlayer(View displayView, int width, int height) {
        this.displayView = displayView;
        this.mInitWidth = width;
        this.mInitHeight = height;
        TeaPlayerManager.getInstance().addPlayer(this);
        players.add(this);
    }

    public int getPlayerState() {
        return playerState;
    }

    public View getDisplayView() {
        return displayView;
    }

    public void setPlayerItem(SohuMediaPlayerItem item) {
        playerItem = item;
        // Setting an item resets the state to INITIALIZED even if the player was playing, so the
        // frame loop stops at its next run.
        playerState = STATE_INITIALIZED;
    }

    public void start() {
        // Without an item, start does nothing, and the state is left unchanged.
        if (playerItem == null) {
            return;
        }
        // The starting player always takes the renderer, even from another player that is still
        // playing.
        takeRender();
        playerState = STATE_PLAYING;
        TeaPlayerManager.getInstance().moveView(this);
        // Removing the callback first keeps a second start, or a start after pause, from running
        // two loops.
        handler.removeCallbacks(frame);
        handler.post(frame);
    }

    private void takeRender() {
        renderHolder = this;
        ValsaRoRender.getInstance().setRenderCallback(new ValsaRoRender.RenderCallback() {
            @Override
            public void requestRender() {
                // A GLSurfaceView is asked to render. Any other view is invalidated through
                // postInvalidate, which works off the main thread.
                if (displayView instanceof GLSurfaceView) {
                    ((GLSurfaceView) displayView).requestRender();
                } else {
                    displayView.postInvalidate();
                }
            }
        });
        ValsaRoRender.getInstance().enableRender(true);
    }

    public void pause() {
        // Only a playing player pauses. The renderer stays with it but gets no frames until start
        // is called again.
        if (playerState == STATE_PLAYING) {
            playerState = STATE_PAUSED;
        }
    }

    public void stop() {
        handler.removeCallbacks(frame);
        playerState = STATE_STOPPED;
        // Only the holder hands the renderer over: the first registered player still in PLAYING
        // takes it, and a paused player is passed over.
        if (renderHolder == this) {
            renderHolder = null;
            ValsaRoRender.getInstance().reset();
            for (SohuMediaPlayer player : players) {
                if (player.playerState == STATE_PLAYING) {
                    player.takeRender();
                    break;
                }
            }
        }
        // Runs on every stop, whether or not this player held the renderer.
        TeaPlayerManager.getInstance().restoreView(this);
    }

    public void release() {
        // stop runs only from PLAYING or PAUSED, so a player that never started or was already
        // stopped does not touch the renderer.
        if (playerState == STATE_PLAYING || playerState == STATE_PAUSED) {
            stop();
        }
        playerState = STATE_RELEASED;
        TeaPlayerManager.getInstance().removePlayer(this);
        // After this the player is out of both registries and cannot receive the renderer from
        // another player's stop.
        players.remove(this);
    }
}
