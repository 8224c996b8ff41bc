/*
 * Robolectric tests of the core ad loader against a stub server serving VAST 2.0 built by small
 * helpers: linear video ads with impression, complete and click tracking, and a non-linear image
 * ad used for pause and start pages. setUp serves the documents, the tracking paths and a
 * generated PNG, then prepares the SDK. Tests cover an ad kept for an offline download, the pause
 * popup in a container, start-page ads, two video ads driven through FakePlayer, and timeout and
 * errors; callbacks fill lists that waitForResults polls by size.
 */
package com.sohu.common.ads.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.sohu.common.ads.sdk.Prepared;
import com.sohu.common.ads.sdk.SdkFactory;
import com.sohu.common.ads.sdk.data.AdsDataManager;
import com.sohu.common.ads.sdk.iterface.IAdEventListener;
import com.sohu.common.ads.sdk.iterface.ILoader;
import com.sohu.common.ads.sdk.iterface.IVideoAdPlayer;
import com.sohu.common.ads.sdk.iterface.IVideoAdPlayerCallback;
import com.sohu.common.ads.sdk.iterface.PopWindowCallback;
import com.sohu.common.ads.sdk.iterface.StartPageCallBack;
import com.sohu.common.ads.sdk.model.AdCommon;
import com.sohu.common.ads.sdk.model.emu.AdEventType;
import com.sohu.common.ads.sdk.setup.LocalStoreInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.StubServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class AdCoreTest {
    final Application app = RuntimeEnvironment.getApplication();
    StubServer server;
    ILoader loader;

    /**
     * Wraps a creative in Ad/InLine; blank.xml uses it alone, so that ad has an impression and no
     * creatives.
     */
    static String ad(String inner) {
        return "<Ad><InLine>" + inner + "</InLine></Ad>";
    }

    /**
     * With no ads it gives an empty VAST document, served as empty.xml for the no-ad cases.
     */
    static String vast(String... ads) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><VAST version=\"2.0\">");
        for (String ad : ads) {
            sb.append(ad);
        }
        return sb.append("</VAST>").toString();
    }

    String linear(String n) {
        return ad("<Impression><![CDATA[" + server.url("/track/imp" + n) + "]]></Impression><Creatives><Creative><Linear>"
                + "<TrackingEvents><Tracking event=\"complete\">" + server.url("/track/complete" + n) + "</Tracking></TrackingEvents>"
                + "<VideoClicks><ClickThrough>http://landing.example/" + n + "</ClickThrough><ClickTracking>"
                + server.url("/track/click" + n) + "</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile type=\"video/mp4\">http://cdn.example/ad" + n + ".mp4</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives>");
    }

    /**
     * A pause or start-page creative: impression /track/pimp, a PNG at the given path, and click
     * tracking /track/pclick.
     */
    String nonLinear(String image) {
        return ad("<Impression>" + server.url("/track/pimp") + "</Impression><Creatives><Creative><NonLinearAds><NonLinear>"
                + "<StaticResource creativeType=\"image/png\">" + server.url(image) + "</StaticResource>"
                + "<NonLinearClickThrough>http://landing.example/pause</NonLinearClickThrough>"
                + "<NonLinearClickTracking>" + server.url("/track/pclick") + "</NonLinearClickTracking>"
                + "</NonLinear></NonLinearAds></Creative></Creatives>");
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.get();
        // A real 4x3 PNG, so the pause ad's image download gets valid image bytes.
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        server.put("/img/pause.png", png.toByteArray());
        // Empty replies for every tracking path the tests check.
        for (String path : new String[]{"imp1", "imp2", "complete1", "complete2", "click1", "pimp", "pclick"}) {
            server.put("/track/" + path, "");
        }
        server.put("/vast/empty.xml", vast());
        server.put("/vast/two.xml", vast(linear("1"), linear("2")));
        server.put("/vast/one.xml", vast(linear("1")));
        server.put("/vast/pause.xml", vast(nonLinear("/img/pause.png")));
        // The image path is never served, so this ad's image can't load.
        server.put("/vast/noimage.xml", vast(nonLinear("/img/missing.png")));
        // Impression only, with a ?blank query so its request can be told apart from the pause
        // ad's.
        server.put("/vast/blank.xml", vast(ad("<Impression>" + server.url("/track/pimp") + "?blank</Impression>")));
        // Every test starts from a prepared SDK and a new loader.
        Prepared.prepare(app, "core");
        loader = SdkFactory.getInstance().createAdsLoader(app);
    }

    @Test
    public void offlineAdIsKeptForTheDownloadAndDropped() throws Exception {
        // Set before the download starts, since onDownloadTaskStarted fetches from this static
        // URL.
        AdsManager.adServerUrl = server.url("/vast/one.xml");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("vid", "555");
        params.put("sid", "66");
        // Starts the offline fetch for vid 555; the wait ends once AdsDataManager holds the ad.
        loader.onDownloadTaskStarted(params);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return AdsDataManager.getInstance().get("555") != null;
            }
        });
        // The fetch carries the download's vid and sid and an appid.
        assertFalse(server.await("/vast/one.xml?", "vid=555", "sid=66", "appid=").isEmpty());
        // The ad is also stored on disk under the video id, and load reads it back.
        File stored = new File(LocalStoreInitializer.getStoreDir(app), "555");
        assertTrue(stored.isFile());
        AdsDataManager.getInstance().load(app);
        assertTrue(AdsDataManager.getInstance().get("555").contains("ad1.mp4"));

        FakePlayer player = new FakePlayer();
        List<AdEventType> events = new ArrayList<AdEventType>();
        // With the server down, vid 555 plays from the stored one-ad VAST even though two.xml is
        // asked for, while vid 556 has nothing stored and ends in ERROR.
        server.stop();
        try {
            loader.requestVideoAds(server.url("/vast/two.xml"), params, player, listener(events));
            waitForResults(events, 1);
            player.callback.onPlay();
            player.callback.onEnded();
            params.put("vid", "556");
            loader.requestVideoAds(server.url("/vast/two.xml"), params, player, listener(events));
            waitForResults(events, 5);
        } finally {
            // Restarted in finally, so a failure here still leaves the server up for other tests.
            server.start();
        }
        // One ad, so its END is followed by ALL_ADS_COMPLETED; the last ERROR belongs to vid 556.
        assertEquals("[LOADED, STARTED, END, ALL_ADS_COMPLETED, ERROR]", events.toString());
        // Only ad1, from position 0, was handed to the player.
        assertEquals("[http://cdn.example/ad1.mp4@0]", player.played.toString());

        // Deleting the download drops the ad from memory and from disk.
        loader.onDownloadTaskDeleted("555");
        assertNull(AdsDataManager.getInstance().get("555"));
        assertFalse(stored.exists());
    }

    @Test
    public void pauseAdOpensClicksClosesAndIsRefusedWithoutAd() throws Exception {
        FrameLayout container = new FrameLayout(app);
        final List<Boolean> results = new ArrayList<Boolean>();
        PopWindowCallback callback = new PopWindowCallback() {
            public void onOpenResult(boolean opened) {
                results.add(opened);
            }
        };
        // The int pair becomes the view's left and top margins in the container; the params may be
        // null.
        loader.requestPauseAd(server.url("/vast/pause.xml"), null, container, new int[]{10, 20}, callback);
        waitForResults(results, 1);
        assertEquals(Boolean.TRUE, results.get(0));
        // The shown view is kept in the static AdsManager.popWindowView.
        PopWindowView view = AdsManager.popWindowView;
        assertSame(view, container.getChildAt(0));
        assertEquals(10, ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin);
        assertEquals(20, ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin);

        // A click on the image sends the click tracking and starts an activity for the
        // click-through URL, which the shadow records.
        view.image.performClick();
        assertFalse(server.await("/track/pclick").isEmpty());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("http://landing.example/pause", opened.getDataString());
        // Close removes the view from the container again.
        view.close.performClick();
        assertEquals(0, container.getChildCount());

        // No ad and an unloadable image both answer false and add nothing; both results are false,
        // so their order doesn't matter.
        loader.requestPauseAd(server.url("/vast/empty.xml"), null, container, new int[]{0, 0}, callback);
        loader.requestPauseAd(server.url("/vast/noimage.xml"), null, container, new int[]{0, 0}, callback);
        waitForResults(results, 3);
        assertEquals(Boolean.FALSE, results.get(1));
        assertEquals(Boolean.FALSE, results.get(2));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void startPageSuccessEmptyAndNone() throws Exception {
        final List<String> results = new ArrayList<String>();
        StartPageCallBack callback = new StartPageCallBack() {
            public void onSuccess(AdCommon ad) {
                results.add(ad.getStaticResource());
            }

            public void onFail() {
                results.add("fail");
            }
        };
        // Each request waits for its result before the next, so results follow request order.
        loader.requestStartPageAd(server.url("/vast/pause.xml"), null, callback);
        waitForResults(results, 1);
        loader.requestStartPageAd(server.url("/vast/blank.xml"), null, callback);
        waitForResults(results, 2);
        loader.requestStartPageAd(server.url("/vast/empty.xml"), null, callback);
        waitForResults(results, 3);
        // Success hands over the static resource URL; the impression-only ad fails, yet its
        // impression was still sent.
        assertEquals(server.url("/img/pause.png"), results.get(0));
        assertEquals("fail", results.get(1));
        assertEquals("fail", results.get(2));
        assertFalse(server.await("/track/pimp?blank").isEmpty());
    }

    @Test
    public void twoVideoAdsPlayPauseResumeClickAndEnd() throws Exception {
        FakePlayer player = new FakePlayer();
        final List<AdEventType> events = new ArrayList<AdEventType>();
        // Null params are allowed; the first ad is played from 0 as LOADED comes.
        loader.requestVideoAds(server.url("/vast/two.xml"), null, player, listener(events));
        waitForResults(events, 1);
        assertEquals("http://cdn.example/ad1.mp4@0", player.played.get(0));
        player.callback.onPlay();
        // The position the player reports at pause is where resume plays from: ad1 again at 1500.
        player.position = 1500;
        player.callback.onPause();
        player.callback.onResume();
        assertEquals("http://cdn.example/ad1.mp4@1500", player.played.get(1));
        // A click sends the click tracking and opens the landing page but adds no event.
        player.callback.adClicked();
        assertFalse(server.await("/track/click1").isEmpty());
        assertEquals("http://landing.example/1", shadowOf(app).getNextStartedActivity().getDataString());
        // Ending ad1 sends its complete tracking and plays ad2 from 0.
        player.callback.onEnded();
        assertFalse(server.await("/track/complete1").isEmpty());
        assertEquals("http://cdn.example/ad2.mp4@0", player.played.get(2));
        player.callback.onPlay();
        player.callback.onEnded();
        waitForResults(events, 8);
        // Each ad gives STARTED and END; ALL_ADS_COMPLETED follows only the last one.
        assertEquals("[LOADED, STARTED, PAUSED, RESUMED, END, STARTED, END, ALL_ADS_COMPLETED]", events.toString());
        assertFalse(server.await("/track/imp2").isEmpty());
    }

    @Test
    public void videoAdTimesOutAndErrors() throws Exception {
        FakePlayer player = new FakePlayer();
        final List<AdEventType> events = new ArrayList<AdEventType>();
        loader.requestVideoAds(server.url("/vast/one.xml"), null, player, listener(events));
        waitForResults(events, 1);
        // Moves the main looper's clock on by PLAY_TIMEOUT with no onPlay, which gives
        // PLAYTIMEOUT.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdsManager.PLAY_TIMEOUT));
        // A player error after the timeout still gives ERROR.
        player.callback.onError();
        waitForResults(events, 3);
        // An empty VAST gives ERROR with no LOADED first.
        loader.requestVideoAds(server.url("/vast/empty.xml"), null, player, listener(events));
        waitForResults(events, 4);
        assertEquals("[LOADED, PLAYTIMEOUT, ERROR, ERROR]", events.toString());
    }

    static IAdEventListener listener(final List<AdEventType> events) {
        return new IAdEventListener() {
            public void onAdEvent(AdEventType type) {
                events.add(type);
            }
        };
    }

    /**
     * At least count, so the wait still ends when more events have already arrived.
     */
    static void waitForResults(final List<?> results, final int count) throws Exception {
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return results.size() >= count;
            }
        });
    }

    /**
     * Stands in for the app's player: keeps the callback so the test can drive play, pause, end
     * and error, logs each playAd as url@position, and reports the position the test set.
     */
    static class FakePlayer implements IVideoAdPlayer {
        IVideoAdPlayerCallback callback;
        final List<String> played = new ArrayList<String>();
        int position;

        public void setAdPlayerCallback(IVideoAdPlayerCallback callback) {
            this.callback = callback;
        }

        public void playAd(String url, int position) {
            played.add(url + "@" + position);
        }

        public int getCurrentPos() {
            return position;
        }
    }
}
