/*
 * Robolectric checks of ServerAdsLoader against a local StubServer. setUp serves the ad JSON for
 * type 1 (the oad) and type 2 (the pad), two PNG images, a statistics endpoint and an APK. It then
 * puts a FrameLayout inside a started activity and resets the loader singleton. Callbacks append
 * strings to calls; checks wait for those strings with Wait.until because loading finishes
 * asynchronously, and they advance the main looper to drive timed UI. Statistics are verified by
 * awaiting /stat/log requests with matching query parameters. Preferences written through settings
 * persist across the steps of a check.
 */
package com.valsaro.player.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valsaro.player.apk.ApkInstallUtil;
import com.valsaro.player.app.AppContext;
import com.valsaro.player.config.AdPrefs;
import com.valsaro.player.config.AppConfig;
import com.valsaro.player.config.AppSettings;
import com.valsaro.player.net.entity.AdItem;
import com.valsaro.player.playermanager.PlayerManager;
import com.valsaro.player.playermanager.model.AdPlayInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.StubServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class ServerAdsTest {
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> calls = new ArrayList<String>();
    StubServer server;
    FrameLayout parent;
    ServerAdsLoader loader;

    /**
     * Records start, ready and finished, the last with its clicked flag and result code, so order
     * and outcome can be asserted.
     */
    final ServerAdsLoader.OadCallback oad = new ServerAdsLoader.OadCallback() {
        public void onFinished(boolean clicked, int code) {
            calls.add("finished:" + clicked + ":" + code);
        }

        public void onReady() {
            calls.add("ready");
        }

        public void onStart() {
            calls.add("start");
        }
    };

    final ServerAdsLoader.OpenResultCallback pad = new ServerAdsLoader.OpenResultCallback() {
        public void onResult(boolean opened) {
            calls.add("pad:" + opened);
        }
    };

    /**
     * The widths 8 and 4 let loadBitmap checks tell the ad image from the app image.
     */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * One ad item pointing at the served images, with a five-second duration and vid 4242; the
     * type picks link or app handling.
     */
    String item(int type) {
        return "{\"type\":" + type + ",\"linkUrl\":\"http://landing.example/oad\",\"imageUrl\":\"" + server.url("/img/ad.png")
                + "\",\"appImageUrl\":\"" + server.url("/img/app.png") + "\",\"duration\":5,\"vid\":4242}";
    }

    /**
     * An empty item string yields an empty items list, which the checks use for the no-ad paths.
     */
    void answer(int adType, String item) throws Exception {
        server.put("/serverad/" + adType + ".json", "{\"items\":[" + item + "]}");
    }

    @Before
    public void setUp() throws Exception {
        AppContext.setContext(app);
        server = StubServer.get();
        AppConfig.serverAdsUrl = server.url("/serverad/");
        AppConfig.statisticsUrl = server.url("/stat/log");
        server.put("/stat/log", "");
        server.put("/img/ad.png", png(8, 6));
        server.put("/img/app.png", png(4, 3));
        server.put("/apk/app.apk", "apk bytes");
        answer(1, item(AdItem.TYPE_LINK));
        answer(2, item(AdItem.TYPE_LINK));
        // The parent becomes the content view of a set-up activity, and the idle lays it out, so
        // it has a real size for the pad window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        activity.setContentView(parent);
        shadowOf(Looper.getMainLooper()).idle();
        // reset clears state left on the singleton before the instance is kept and configured.
        ServerAdsLoader.getInstance().reset();
        loader = ServerAdsLoader.getInstance();
        loader.setParentView(parent);
        // 77 and 30 reappear as vid and value in the statistics requests.
        loader.setPlayInfo(new AdPlayInfo(77, 30, true));
    }

    void waitFor(final String call) throws Exception {
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return calls.contains(call);
            }
        });
    }

    /**
     * Writes one preference by value type and commits synchronously, so the loader's next read
     * sees it.
     */
    void settings(String key, Object value) {
        if (value instanceof Boolean) {
            app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit().putBoolean(key, (Boolean) value).commit();
        } else if (value instanceof Integer) {
            app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit().putInt(key, (Integer) value).commit();
        } else {
            app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit().putString(key, (String) value).commit();
        }
    }

    @Test
    public void oadCountsDownToItsEndAndKeepsTheDailyMaximum() throws Exception {
        // start is reported synchronously; ready comes only after the loaded ad is placed as the
        // parent's first child.
        loader.playOad(oad);
        assertEquals("start", calls.get(0));
        waitFor("ready");
        assertSame(ServerAdsLoader.adContainer, parent.getChildAt(0));
        // Child 1 is the countdown, shown as two digits and decremented once per second of looper
        // time.
        TextView timer = (TextView) ServerAdsLoader.adContainer.getChildAt(1);
        assertEquals("05", timer.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("04", timer.getText().toString());
        // After the remaining five seconds the ad finishes by itself with clicked true and code 0,
        // the container is removed, and one show is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("finished:true:0", calls.get(2));
        assertEquals(0, parent.getChildCount());
        assertFalse(server.await("/stat/log?", "type=19004", "vid=77", "value=30").isEmpty());
        assertEquals(1, AdPrefs.getInstance(app).getOadShowCount());

        // With the maximum at 1 and one show already counted, playOad finishes immediately with
        // code 4. After raising the maximum and resetAds, it finishes with code 3.
        settings("oad_max_count", 1);
        loader.playOad(oad);
        assertEquals("finished:false:4", calls.get(3));
        settings("oad_max_count", 5);
        loader.resetAds(true, 0);
        loader.playOad(oad);
        assertEquals("finished:false:3", calls.get(4));
        // An empty ad list yields code 2 only after the asynchronous load, hence waitFor instead
        // of an index check.
        answer(1, "");
        ServerAdsLoader.getInstance().setParentView(parent);
        ServerAdsLoader.getInstance().setPlayInfo(new AdPlayInfo(77, 30, true));
        ServerAdsLoader.getInstance().playOad(oad);
        waitFor("finished:false:2");
    }

    void playAndClick() throws Exception {
        // Clearing calls first makes index 2 refer to this run's finish.
        calls.clear();
        loader.playOad(oad);
        waitFor("ready");
        // Child 2 is the clickable area; a click ends the ad with code 0 and removes it at once.
        ServerAdsLoader.adContainer.getChildAt(2).performClick();
        assertEquals("finished:true:0", calls.get(2));
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void oadClickOpensTheLinkTheAppOrInstallsIt() throws Exception {
        playAndClick();
        assertEquals("http://landing.example/oad", shadowOf(app).getNextStartedActivity().getDataString());

        // With the app installed, an app-type click opens that package with the item's vid 4242 as
        // a query parameter.
        answer(1, item(AdItem.TYPE_APP));
        PackageInfo installed = new PackageInfo();
        installed.packageName = ApkInstallUtil.APP_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(installed);
        playAndClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ApkInstallUtil.APP_PACKAGE, detail.getPackage());
        assertEquals("4242", detail.getData().getQueryParameter("vid"));
        assertFalse(server.await("/stat/log?", "type=19026").isEmpty());

        // With the app missing and apk_url set, the click downloads the APK and starts an
        // installer intent later, so the next started activity is polled.
        shadowOf(app.getPackageManager()).removePackage(ApkInstallUtil.APP_PACKAGE);
        settings("apk_url", server.url("/apk/app.apk"));
        playAndClick();
        final Intent[] install = new Intent[1];
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                install[0] = shadowOf(app).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertFalse(server.await("/stat/log?", "type=19023").isEmpty());
        assertFalse(server.await("/stat/log?", "type=19024", "vid=77").isEmpty());
        // A PACKAGE_ADDED broadcast for the app's package produces one more statistics request.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ApkInstallUtil.APP_PACKAGE)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(server.await("/stat/log?", "type=19029").isEmpty());
    }

    @Test
    public void padOpensAtThreeFifthsClosesAndIsClicked() throws Exception {
        loader.showServerPad(pad);
        waitFor("pad:true");
        // The window is three fifths of each side plus one; an 800x480 parent gives 481 by 289.
        int longer = Math.max(parent.getWidth(), parent.getHeight());
        int shorter = Math.min(parent.getWidth(), parent.getHeight());
        assertTrue(loader.padWindow.isShowing());
        assertEquals(longer * 3 / 5 + 1, loader.padWindow.getWidth());
        assertEquals(shorter * 3 / 5 + 1, loader.padWindow.getHeight());
        // Child 2 closes the pad, while child 1, below, opens the landing link and logs.
        ServerAdsLoader.adContainer.getChildAt(2).performClick();
        assertFalse(loader.padWindow.isShowing());

        calls.clear();
        loader.showServerPad(pad);
        waitFor("pad:true");
        ServerAdsLoader.adContainer.getChildAt(1).performClick();
        assertFalse(loader.padWindow.isShowing());
        assertEquals("http://landing.example/oad", shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(server.await("/stat/log?", "type=19002").isEmpty());

        calls.clear();
        loader.showServerPad(pad);
        waitFor("pad:true");
        loader.removePad();
        assertFalse(loader.padWindow.isShowing());
        calls.clear();
        // Under this player state the pad still reports opened, but no window is shown; state 0 is
        // restored for the following steps.
        PlayerManager.getInstance().setState(8912898);
        loader.showServerPad(pad);
        waitFor("pad:true");
        assertFalse(loader.padWindow.isShowing());
        PlayerManager.getInstance().setState(0);

        calls.clear();
        // An empty pad list reports false.
        answer(2, "");
        loader.showServerPad(pad);
        waitFor("pad:false");
        calls.clear();
        // With the pad disabled no callback fires at all; the short sleep and idle give any
        // background work time to report before emptiness is asserted.
        settings("pad_enabled", false);
        ServerAdsLoader.getInstance().reset();
        ServerAdsLoader.getInstance().showServerPad(pad);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.toString(), calls.isEmpty());
    }

    @Test
    public void loadBitmapPicksTheImageOfTheItem() throws Exception {
        // Link items use imageUrl (width 8), and app items do so too unless the app is installed,
        // in which case appImageUrl (width 4) is used.
        assertEquals(8, ServerAdsLoader.loadBitmap(new AdItem(new JSONObject(item(AdItem.TYPE_LINK)))).getWidth());
        AdItem app = new AdItem(new JSONObject(item(AdItem.TYPE_APP)));
        assertEquals(8, ServerAdsLoader.loadBitmap(app).getWidth());
        PackageInfo installed = new PackageInfo();
        installed.packageName = ApkInstallUtil.APP_PACKAGE;
        shadowOf(this.app.getPackageManager()).installPackage(installed);
        assertEquals(4, ServerAdsLoader.loadBitmap(app).getWidth());
        // An empty imageUrl gives null, and so does an image request held by the server; the
        // release lets the held request go once the check is done.
        assertNull(ServerAdsLoader.loadBitmap(new AdItem(new JSONObject("{\"type\":1,\"imageUrl\":\"\"}"))));
        server.hold("/img/ad.png");
        assertNull(ServerAdsLoader.loadBitmap(new AdItem(new JSONObject(item(AdItem.TYPE_LINK)))));
        server.release("/img/ad.png");
    }
}
