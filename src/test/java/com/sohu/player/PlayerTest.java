/*
 * Robolectric checks drive SohuMediaPlayer instances attached to real view hierarchies. The first
 * checks that starting a player whose item overlaps shifts the display views of the other started
 * players and restores them on stop or reset. The second pushes frames through ValsaRoRender into
 * SohuGLRender and counts native paints. The helper player builds each player around a
 * RenderedView, so render requests can be counted by idling the main looper. TeaPlayerManager and
 * ValsaRoRender are singletons whose state carries from one step to the next, so the order of the
 * steps matters.
 */
package com.sohu.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Attaches the view with the given params before the player is built around it; leftMargin
     * later casts those params. The overlap argument lands in item.isOverlap, where 1 marks the
     * overlapping player.
     */
    SohuMediaPlayer player(ViewGroup parent, ViewGroup.LayoutParams params, int width, int height, int overlap) {
        View view = new RenderedView(app);
        parent.addView(view, params);
        SohuMediaPlayer player = new SohuMediaPlayer(view, width, height);
        SohuMediaPlayerItem item = new SohuMediaPlayerItem();
        item.path = "/sdcard/video.mp4";
        item.isOverlap = overlap;
        player.setPlayerItem(item);
        return player;
    }

    /** A display view that counts the render requests it gets. */
    static class RenderedView extends View {
        int renders;

        RenderedView(Application app) {
            super(app);
        }

        /**
         * Replaces View's own invalidation, so a call only bumps the counter and nothing is
         * redrawn.
         */
        @Override
        public void postInvalidate() {
            renders++;
        }
    }

    /**
     * Advances the main looper clock by two frame intervals, running any frame tasks due in that
     * window, then reads the cumulative counter; callers compare two successive results rather
     * than absolute values.
     */
    static int renders(SohuMediaPlayer player) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SohuMediaPlayer.FRAME_INTERVAL * 2));
        return ((RenderedView) player.getDisplayView()).renders;
    }

    /**
     * The cast holds because both FrameLayout.LayoutParams and LinearLayout.LayoutParams, the only
     * kinds player() uses, extend MarginLayoutParams.
     */
    static int leftMargin(SohuMediaPlayer player) {
        return ((ViewGroup.MarginLayoutParams) player.getDisplayView().getLayoutParams()).leftMargin;
    }

    @Test
    public void overlappingPlayerMovesTheOthersAndRestoresThem() throws Exception {
        // The manager singleton gets the application context before any player is started.
        TeaPlayerManager.getInstance().setContext(app);
        FrameLayout frame = new FrameLayout(app);
        LinearLayout linear = new LinearLayout(app);
        // playing and idle share the FrameLayout while paused sits in a separate LinearLayout, so
        // the shift must reach players under different parents.
        SohuMediaPlayer playing = player(frame, new FrameLayout.LayoutParams(1080, 600), 1080, 600, 0);
        SohuMediaPlayer paused = player(linear, new LinearLayout.LayoutParams(720, 400), 720, 400, 0);
        SohuMediaPlayer idle = player(frame, new FrameLayout.LayoutParams(640, 360), 640, 360, 0);
        SohuMediaPlayer overlapping = player(frame, new FrameLayout.LayoutParams(320, 180), 320, 180, 1);
        playing.start();
        paused.start();
        paused.pause();
        assertEquals(0, leftMargin(playing));

        // In portrait each started player, playing or paused, is shifted to its width minus one
        // (1080 to 1079, 720 to 719). The never-started idle player keeps margin 0, yet the isMove
        // flags still sum to 3, so idle is flagged as well.
        overlapping.start();
        assertEquals(1079, leftMargin(playing));
        assertEquals(719, leftMargin(paused));
        assertEquals(0, leftMargin(idle));
        assertEquals(3, playing.isMove + paused.isMove + idle.isMove);

        // With overlapping active, playing's count stays flat across a looper advance while
        // overlapping's grows. The buffer length of 320 * 180 * 3 / 2 = 86400 bytes is a YUV420
        // frame at the overlapping player's size.
        idle.stop();
        int playingRenders = renders(playing);
        int overlappingRenders = renders(overlapping);
        assertEquals(playingRenders, renders(playing));
        assertTrue(renders(overlapping) > overlappingRenders);
        assertEquals(320 * 180 * 3 / 2, buffer(ValsaRoRender.getInstance()).length);
        // Stopping the overlapping player lets playing render again and resets every margin and
        // flag to 0.
        overlapping.stop();
        assertTrue(renders(playing) > playingRenders);
        assertEquals(0, leftMargin(playing));
        assertEquals(0, leftMargin(paused));
        assertEquals(0, playing.isMove + paused.isMove + idle.isMove);

        // With landscape qualifiers the shift uses the height instead: 600 becomes 599 and 400
        // becomes 399.
        RuntimeEnvironment.setQualifiers("+land");
        overlapping.start();
        assertEquals(599, leftMargin(playing));
        assertEquals(399, leftMargin(paused));
        // resetMoveState clears the flags while overlapping is still started.
        TeaPlayerManager.getInstance().resetMoveState(overlapping);
        assertEquals(0, playing.isMove + paused.isMove + idle.isMove);

        for (SohuMediaPlayer p : new SohuMediaPlayer[]{playing, paused, idle, overlapping}) {
            p.release();
        }
        assertEquals(SohuMediaPlayer.STATE_RELEASED, playing.getPlayerState());
    }

    @Test
    public void framesAreRenderedThroughTheGlRendererAndTheNativeStandIn() throws Exception {
        // The GL renderer gets null GL arguments and a 64x48 surface; later buffer sizes are
        // judged against that surface.
        ValsaRoRender render = ValsaRoRender.getInstance();
        SohuGLRender glRender = new SohuGLRender();
        glRender.onSurfaceCreated(null, null);
        glRender.onSurfaceChanged(null, 64, 48);
        final int[] requests = new int[1];
        SohuMediaPlayer player = player(new FrameLayout(app), new FrameLayout.LayoutParams(64, 48), 64, 48, 0);
        player.start();
        // The callback is set after start; idling two frame intervals must yield at least two
        // render requests.
        render.setRenderCallback(new ValsaRoRender.RenderCallback() {
            public void requestRender() {
                requests[0]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SohuMediaPlayer.FRAME_INTERVAL * 2));
        assertTrue(requests[0] >= 2);
        byte[] yuv = buffer(render);
        // 64 * 48 * 3 / 2 = 4608 bytes, one YUV420P frame at the player's size; a single
        // onDrawFrame then adds exactly one native paint.
        assertEquals(64 * 48 * 3 / 2, yuv.length);
        int paints = PaintCount.get();
        glRender.onDrawFrame(null);
        assertEquals(paints + 1, PaintCount.get());

        // Repainting with an unchanged format and size keeps the same array instance. RGBA8888
        // takes 4 bytes a pixel (12288), and DEFAULT at 32x24 is sized like YUV420P (1152). That
        // smaller frame is not painted onto the 64x48 surface.
        render.repaint(ValsaRoRender.PicFormat.TEA_PIX_FORMAT_YUV420P.value(), 64, 48);
        assertSame(yuv, buffer(render));
        render.repaint(ValsaRoRender.PicFormat.TEA_PIX_FORMAT_RGBA8888.value(), 64, 48);
        assertEquals(64 * 48 * 4, buffer(render).length);
        render.repaint(ValsaRoRender.PicFormat.TEA_PIX_FORMAT_DEFAULT.value(), 32, 24);
        assertEquals(32 * 24 * 3 / 2, buffer(render).length);
        glRender.onDrawFrame(null);
        assertEquals("a buffer smaller than the surface is not painted", paints + 1, PaintCount.get());

        // Back at full size, but with the hardware surface on, a draw paints nothing even though a
        // Surface is available; turning rendering off also suppresses the paint.
        render.repaint(ValsaRoRender.PicFormat.TEA_PIX_FORMAT_DEFAULT.value(), 64, 48);
        assertTrue(render.enableHardwareSurface(true));
        glRender.onDrawFrame(null);
        assertEquals(paints + 1, PaintCount.get());
        assertNotNull(render.getSurface());
        render.enableHardwareSurface(false);
        render.enableRender(false);
        glRender.onDrawFrame(null);
        assertEquals(paints + 1, PaintCount.get());

        // stop drops the buffer to null, so even with rendering re-enabled the draw has nothing to
        // paint.
        player.stop();
        assertNull(buffer(render));
        render.enableRender(true);
        glRender.onDrawFrame(null);
        assertEquals(paints + 1, PaintCount.get());
        player.release();
    }

    /**
     * Reads the private nativeBuffer field by reflection; the result is null once a stop has
     * cleared it.
     */
    static byte[] buffer(ValsaRoRender render) throws Exception {
        Field field = ValsaRoRender.class.getDeclaredField("nativeBuffer");
        field.setAccessible(true);
        return (byte[]) field.get(render);
    }
}
