/*
 * Robolectric tests of the ad SDK against a local stub server. setUp points the tracking base URL
 * at the server, serves a full ad, a no-ad reply, a non-JSON body and an empty body, then prepares
 * the SDK anew and waits. Tests load display ads through a callback, show and click them, use the
 * JSON loader directly, and check that tracking lost while the server was down is sent again; the
 * requests the server got are then checked by path and by pieces of their query.
 */
package com.sohu.common.ads.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.sohu.common.ads.display.TrackingFactory;
import com.sohu.common.ads.display.iterface.IDisplayCallback;
import com.sohu.common.ads.display.iterface.IDisplayLoader;
import com.sohu.common.ads.display.model.ResourceModel;
import com.sohu.common.ads.sdk.exception.SdkException;
import com.sohu.common.ads.sdk.log.Logger;
import com.sohu.common.ads.sdk.util.ConfigInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    /**
     * One ad reply with errorCode "0": clickItemId, textItemId and videoItemId name the items c1,
     * t1 and v1, and impId, apId and mkey come back in tracking queries. "URL" is a placeholder
     * swapped for the server base, so third-party tracking reaches the stub; two impList entries
     * carry a prefix before a colon, yet the test expects all three /tp/imp paths to be requested.
     */
    static final String AD_JSON = "{\"errorCode\":\"0\",\"itemType\":0,\"clickItemId\":\"c1\",\"textItemId\":\"t1\","
            + "\"videoItemId\":\"v1\",\"impId\":\"imp9\",\"apId\":\"ap9\",\"mkey\":\"mk\",\"items\":["
            + "{\"id\":\"c1\",\"clickUrl\":\"http://landing.example/\",\"url\":\"http://img.example/a.png\"},"
            + "{\"id\":\"t1\",\"text\":\"hello ad\"},"
            + "{\"id\":\"v1\",\"url\":\"http://video.example/a.mp4\",\"impList\":[\"TORDEVEL_SDK_IMP:URL/tp/imp1\","
            + "\"ADMASTER_SDK_IMP:URL/tp/imp2\",\"URL/tp/imp3\"],\"clickList\":[\"URL/tp/click1\"],\"videoList\":[\"URL/tp/play1\"]}]}";

    final Context context = RuntimeEnvironment.getApplication();
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.get();
        // Set before prepare so all SDK tracking goes to /count/ on the stub server.
        TrackingFactory.baseUrl = server.url("/count/");
        // As the tests show: v follows a load, av a show, c a click and vp a video play.
        for (String path : new String[]{"v", "av", "c", "vp"}) {
            server.put("/count/" + path, "");
        }
        // For example "URL/tp/imp1" becomes the server base followed by "/tp/imp1".
        server.put("/ads/display.json", AD_JSON.replace("URL", server.url("")));
        server.put("/ads/noad.json", "{\"errorCode\":\"1\",\"impId\":\"none\"}");
        server.put("/ads/broken.json", "not json");
        server.put("/ads/empty.json", "");
        // Every test starts from a finished prepare with appid "appid1".
        Prepared.prepare(context, "appid1");
    }

    @Test
    public void prepareRunsEveryStepInReleaseMode() throws Exception {
        assertEquals("appid1", com.sohu.common.ads.sdk.res.Const.APPID);
        long start = System.currentTimeMillis();
        assertNotNull(SdkFactory.getInstance().getTracking());
        assertNotNull(SdkFactory.getInstance().createDisplayLoader());
        assertNotNull(SdkFactory.getInstance().createJsonAdsLoader());
        // All three must come back within 500 ms, so once prepare is done the factory methods
        // don't block.
        assertTrue(System.currentTimeMillis() - start < 500);
        ShadowLog.clear();
        Logger.log("release probe");
        // Nothing reaches the Android log, so Logger.log is silent in this mode.
        assertTrue(ShadowLog.getLogs().isEmpty());

        // The thread holds the ConfigInitializer class lock for about 3 s; await makes sure the
        // lock is held before prepare is called again.
        final CountDownLatch held = new CountDownLatch(1);
        new Thread(new Runnable() {
            public void run() {
                synchronized (ConfigInitializer.class) {
                    held.countDown();
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
        held.await();
        SdkFactory.prepared = false;
        SdkFactory.getInstance().prepare(context, "appid1");
        // Gives the second prepare time to start and block on that lock.
        Thread.sleep(200);
        start = System.currentTimeMillis();
        assertNotNull(SdkFactory.getInstance().getTracking());
        // getTracking must still answer within 2000 ms while the lock is held, so it doesn't wait
        // on ConfigInitializer.
        assertTrue(System.currentTimeMillis() - start < 2000);
        // Prepares again and waits, leaving the SDK ready after the lock is released.
        Prepared.prepare(context, "appid1");
    }

    @Test
    public void displayAdLoadsShowsAndClicks() throws Exception {
        final ResourceModel model = load("/ads/display.json", "1001")[0];
        // The resource keys come from the items: ad_image and ad_click from c1, ad_txt from t1,
        // video_url from v1.
        assertEquals("http://img.example/a.png", model.resourceMap.get("ad_image"));
        assertEquals("http://landing.example/", model.resourceMap.get("ad_click"));
        assertEquals("hello ad", model.resourceMap.get("ad_txt"));
        assertEquals("http://video.example/a.mp4", model.resourceMap.get("video_url"));
        assertEquals(1, server.await("/ads/display.json?", "itemspaceid=1001").size());
        String load = server.await("/count/v?", "mark=1001").get(0);
        // The load tracking carries supplyid=4, a timetag, the reply's impId and mkey and turn=1,
        // but not the caller's itemspaceid.
        assertTrue(load, load.contains("supplyid=4") && load.contains("timetag=") && load.contains("impid=imp9")
                && load.contains("mkey=mk") && load.contains("turn=1") && !load.contains("itemspaceid"));
        assertFalse(server.await("/tp/imp1").isEmpty());
        assertFalse(server.await("/tp/imp2").isEmpty());
        assertFalse(server.await("/tp/imp3").isEmpty());

        IDisplayLoader loader = SdkFactory.getInstance().createDisplayLoader();
        loader.adShow(model);
        loader.adClick(model);
        // The show tracking carries the reply's apId.
        assertTrue(server.await("/count/av?", "mark=1001").get(0).contains("apid=ap9"));
        assertFalse(server.await("/count/c?", "mark=1001").isEmpty());
        assertFalse(server.await("/tp/click1").isEmpty());
    }

    @Test
    public void noAdBrokenBodyNoNetworkAndNullArguments() throws Exception {
        // errorCode "1" ends in onFail, yet load tracking is still sent, with status=0 at the end
        // of its query.
        assertNull(load("/ads/noad.json", "1002"));
        assertTrue(server.await("/count/v?", "mark=1002").get(0).endsWith("&status=0"));
        // A body that isn't JSON, an empty body and a path the server doesn't serve all end in
        // onFail.
        assertNull(load("/ads/broken.json", "1003"));
        assertNull(load("/ads/empty.json", "1004"));
        assertNull(load("/ads/missing.json", "1005"));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, failed is checked right after adLoad without waiting, so onFail
        // must come before adLoad returns.
        shadowOf(cm).setActiveNetworkInfo(null);
        final boolean[] failed = new boolean[1];
        SdkFactory.getInstance().createDisplayLoader().adLoad(server.url("/ads/display.json"), new HashMap<String, String>(), new IDisplayCallback() {
            public void onSuccess(ResourceModel resourceModel) {
            }

            public void onFail() {
                failed[0] = true;
            }
        });
        assertTrue(failed[0]);
        // fail throws AssertionError, an Error that catch (Exception) doesn't take, so the test
        // fails if adLoad returns normally.
        try {
            SdkFactory.getInstance().createDisplayLoader().adLoad(null, new HashMap<String, String>(), null);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof SdkException);
        }
    }

    @Test
    public void jsonLoaderUsedDirectlyAndAppVersion() throws Exception {
        // The version set here must appear as appv in the play tracking.
        SdkFactory.getInstance().setAppVersion("7.7.7");
        HashMap<String, String> map = new HashMap<String, String>();
        // The JSON loader takes the ad reply itself under jsondata, plus mark, and returns the
        // material map with no ad request.
        map.put("jsondata", AD_JSON.replace("URL", server.url("")));
        map.put("mark", "json");
        Map<String, String> material = SdkFactory.getInstance().createJsonAdsLoader().adLoad(map);
        assertEquals("hello ad", material.get("ad_txt"));
        // videoPlay sends the vp tracking and the reply's videoList URL.
        SdkFactory.getInstance().createJsonAdsLoader().videoPlay(map);
        String play = server.await("/count/vp?", "mark=json").get(0);
        assertTrue(play, play.contains("appv=7.7.7"));
        assertFalse(server.await("/tp/play1").isEmpty());
    }

    @Test
    public void trackingThatFailedWhileServerWasDownIsSentAgain() throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        // The third-party URLs become /upload/tp/..., so their requests can be told apart from
        // other tests' requests.
        map.put("jsondata", AD_JSON.replace("URL", server.url("/upload")));
        map.put("mark", "upload");
        // With the server stopped, the show and both plays fail.
        server.stop();
        SdkFactory.getInstance().createJsonAdsLoader().adShow(map);
        SdkFactory.getInstance().createJsonAdsLoader().videoPlay(map);
        SdkFactory.getInstance().createJsonAdsLoader().videoPlay(map);
        // Gives the failing sends time to finish before the server comes back.
        Thread.sleep(500);
        server.start();
        // find checks without waiting: the show tracking must not have arrived on its own.
        assertTrue(server.find("/count/av?", "mark=upload").isEmpty());
        // uploadFailed sends the failed tracking again: exactly one show, and both plays, so the
        // two identical failures are not merged.
        SdkFactory.getInstance().uploadFailed(context);
        assertEquals(1, server.await("/count/av?", "mark=upload").size());
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return server.find("/upload/tp/play1").size() == 2;
            }
        });
    }

    /** Loads one display ad; the model, or null when onFail came. */
    ResourceModel[] load(String path, String itemspaceid) throws Exception {
        final ResourceModel[] result = new ResourceModel[1];
        final boolean[] done = new boolean[1];
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("itemspaceid", itemspaceid);
        params.put("adps", "640x100");
        // mark equals itemspaceid, so each load's tracking can be found by mark.
        params.put("mark", itemspaceid);
        SdkFactory.getInstance().createDisplayLoader().adLoad(server.url(path), params, new IDisplayCallback() {
            public void onSuccess(ResourceModel resourceModel) {
                result[0] = resourceModel;
                done[0] = true;
            }

            public void onFail() {
                done[0] = true;
            }
        });
        // Waits for either callback; a null model therefore means onFail, or onSuccess with null.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        return result[0] == null ? null : result;
    }
}
