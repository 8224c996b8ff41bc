/*
 * Keeps a process-wide list of players. When a player whose item has a nonzero isOverlap switches
 * in, it shifts the display views of the other listed players sideways, and it puts them back
 * later. addPlayer and removePlayer maintain the list. moveView pushes other players' views right
 * by setting their left margin, restoreView sets the margin back to 0, and resetMoveState only
 * clears the flags. Each player's isMove flag records that it has already been shifted. The
 * Context from setContext is static and shared by every caller, and moveView does nothing until it
 * is set.
 */
package com.sohu.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * 播放器管理类。
 */
public class TeaPlayerManager {
    private static final String TAG = "TeaPlayerManager";
    private static TeaPlayerManager mInstance = null;
    /**
     * Static, so setContext on any reference replaces it for all callers; moveView needs it to
     * read the screen orientation and returns early while it is null.
     */
    private static Context context;
    
    /**
     * Players in insertion order; duplicates are possible because addPlayer does not check
     * membership.
     */
    private ArrayList<SohuMediaPlayer> playerList = new ArrayList<SohuMediaPlayer>();
    
    public void setContext(Context context) {
        TeaPlayerManager.context = context;
    }
    
    /**
     * 单例模式
     */
    public static TeaPlayerManager getInstance() {
        // Creates the single instance lazily; the second check under the class lock stops two
        // threads that both saw null from each creating one.
        if (mInstance == null) {
            synchronized (TeaPlayerManager.class) {
                if (mInstance == null) {
                    DLog.v(TAG, "TeaPlayerManager: new instance");
                    mInstance = new TeaPlayerManager();
                }
            }
        }
        return mInstance;
    }
    
    public void addPlayer(SohuMediaPlayer pl) {
        if (playerList != null) {
            playerList.add(pl);
        }
    }
    
    public void removePlayer(SohuMediaPlayer player) {
        if (playerList == null)
            return;
        // remove(Object) drops only the first match, so a player added twice would still be listed
        // once.
        if (playerList.contains(player)) {
            playerList.remove(player);
        }
    }
    
    public void moveView(SohuMediaPlayer player) {
        if (context == null || player.playerItem == null) {
            return;
        }
        // A player whose item leaves isOverlap at 0 never displaces the others.
        if (player.playerItem.isOverlap == 0) {
            return;
        }
        
        for (int i = 0; i < playerList.size(); i++) {
            SohuMediaPlayer tmpPlayer = playerList.get(i);
            if (tmpPlayer != player) {
                // The first other player already marked as moved ends the whole loop, so later
                // players in the list are left untouched even if unmarked; resetMoveState or
                // restoreView must clear the flags before another move takes effect.
                if (tmpPlayer.isMove == 1) {
                    break;
                }
                else {
                    // The flag is set before the state check, so a player outside states 3 to 8 is
                    // still marked and is skipped by the next moveView.
                    tmpPlayer.isMove = 1;
                    int playerState = tmpPlayer.getPlayerState();
                    if (playerState >= 3 && playerState <= 8) {
                        int moveSpace = 0;
                        int tmpWidth = tmpPlayer.mInitWidth;
                        Configuration configuration = context.getResources().getConfiguration(); // 获取屏幕方向  
                        int orientation = configuration.orientation;

                        // In landscape the player's initial height is used as the shift instead of
                        // its initial width.
                        if (orientation == Configuration.ORIENTATION_PORTRAIT)
                             DLog.v(TAG, "orientation == Configuration.ORIENTATION_PORTRAIT");
                        else {
                             DLog.v(TAG, "orientation != Configuration.ORIENTATION_PORTRAIT");
                             tmpWidth = tmpPlayer.mInitHeight;
                        }
                        DLog.v(TAG, "moveView: width = " + tmpWidth);
                        
                        ViewGroup.LayoutParams param = tmpPlayer.getDisplayView().getLayoutParams();
                        if (param instanceof LinearLayout.LayoutParams) {
                            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) param;
                            // With moveSpace at 0 and a width of 720, the left margin becomes 720
                            // - 0 - 1 = 719.
                            linearParams.leftMargin = tmpWidth - moveSpace - 1;
                            DLog.v(TAG, "moveView: LinearLayout linearParams.leftMargin = " + linearParams.leftMargin);
                        }
                        else if (param instanceof FrameLayout.LayoutParams) {
                            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) param;
                            frameParams.leftMargin = tmpWidth - moveSpace - 1;
                            DLog.v(TAG, "moveView: FrameLayout frameParams.leftMargin = " + frameParams.leftMargin);
                        }
                        else if (param instanceof RelativeLayout.LayoutParams) {
                            RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) param;
                            relativeParams.leftMargin = tmpWidth - moveSpace - 1;
                            DLog.v(TAG, "moveView: RelativeLayout relativeParams.leftMargin = " + relativeParams.leftMargin);
                        }
                        // Params of any other layout type are set back unchanged; setLayoutParams
                        // followed by requestLayout makes a changed margin take effect.
                        tmpPlayer.getDisplayView().setLayoutParams(param);
                        tmpPlayer.getDisplayView().requestLayout();
                    }
                }
            }

        }
    }
    
    /**
     * Unlike restoreView, this touches no views and ignores isOverlap; it only rearms every other
     * player for the next moveView.
     */
    public void resetMoveState(SohuMediaPlayer player) {
        for (int i = 0; i < playerList.size(); i++) {
            SohuMediaPlayer tmpPlayer = playerList.get(i);
            if (tmpPlayer != player) {
                tmpPlayer.isMove = 0;
            }
        }
    }
    
    public void restoreView(SohuMediaPlayer player) {
        if (player.playerItem == null) {
            return;
        }
        // Mirrors moveView but needs no context, because the margin simply goes back to 0; it also
        // visits every other player instead of stopping at one already moved.
        if (player.playerItem.isOverlap == 0) {
            return;
        }
        SohuMediaPlayer tmpPlayer;
        for (int i = 0; i < playerList.size(); i++) {
            tmpPlayer = playerList.get(i);
            if (tmpPlayer != player) {
                tmpPlayer.isMove = 0;
                int playerState = tmpPlayer.getPlayerState();
                // Only players in states 3 to 8 get their margin reset; the others just lose their
                // moved flag.
                if (playerState >= 3 && playerState <= 8) {
                    ViewGroup.LayoutParams param = tmpPlayer.getDisplayView().getLayoutParams();
                    if (param instanceof LinearLayout.LayoutParams) {
                        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) param;
                        linearParams.leftMargin = 0;
                    }
                    else if (param instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) param;
                        frameParams.leftMargin = 0;
                    }
                    else if (param instanceof RelativeLayout.LayoutParams) {
                        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) param;
                        relativeParams.leftMargin = 0;
                    }
                    tmpPlayer.getDisplayView().setLayoutParams(param);
                    tmpPlayer.getDisplayView().requestLayout();
                }
            }
        }
    }
}
