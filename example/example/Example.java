/*
 * Drives the library's public entry points one after another inside a Robolectric test and prints
 * what each returns: hashing helpers, a parcel round trip, a display ad, a pause ad, two
 * overlapping players, the native helpers, one download and one OAD. StubServer answers for the
 * ad, image and media hosts. Each section first registers the bodies it will be asked for, then
 * starts the asynchronous call and polls a one-slot array or the server's request log, idling the
 * main looper so posted callbacks run. All sections share one FrameLayout container, so later
 * child counts include the views added earlier.
 */
package example;

import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;

import com.sohu.common.ads.display.TrackingFactory;
import com.sohu.common.ads.display.iterface.IDisplayCallback;
import com.sohu.common.ads.display.iterface.IDisplayLoader;
import com.sohu.common.ads.display.model.ResourceModel;
import com.sohu.common.ads.sdk.SdkFactory;
import com.sohu.common.ads.sdk.iterface.PopWindowCallback;
import com.sohu.player.SohuMediaPlayer;
import com.sohu.player.SohuOfflineDownload;
import com.sohu.player.SohuMediaPlayerItem;
import com.sohu.player.TeaPlayerManager;
import com.sohu.valsaro.control.jni.DCHelper;
import com.sohu.valsaro.models.PlayHistoryExtra;
import com.tordevel.sohutv.mzmonitor.MZUtility;
import com.valsaro.api.DownloadInfo;
import com.valsaro.api.P2PManager;
import com.valsaro.api.SohuDownloadManager;
import com.valsaro.api.SohuDownloadObserver;
import com.valsaro.player.ads.ServerAdsLoader;
import com.valsaro.player.app.AppContext;
import com.valsaro.player.config.AppConfig;
import com.valsaro.player.playermanager.model.AdPlayInfo;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * A caller's part of the library under Robolectric, which stands for the Android host. It prints
 * what each call returned and asserts nothing. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // Hash and clock values are printed as computed; nothing is compared.
        System.out.println("MZUtility.MD5(\"abc\") = " + MZUtility.MD5("abc"));
        System.out.println("MZUtility.SHA1(\"abc\") = " + MZUtility.SHA1("abc"));
        System.out.println("MZUtility.currentUnixTimestamp() = " + MZUtility.currentUnixTimestamp());

        // Writes a long then an int and rewinds to position 0, because createFromParcel reads from
        // the current data position; without the rewind, reading would start after the written
        // data.
        Parcel parcel = Parcel.obtain();
        parcel.writeLong(42L);
        parcel.writeInt(90);
        parcel.setDataPosition(0);
        PlayHistoryExtra extra = PlayHistoryExtra.CREATOR.createFromParcel(parcel);
        System.out.println("PlayHistoryExtra from parcel: vid=" + extra.getVid() + " playedTime=" + extra.getPlayedTime());

        DownloadInfo info = new DownloadInfo("http://127.0.0.1/video.mp4");
        info.setDownloadProgress(0.4567f);
        System.out.println("DownloadInfo progress = " + info.getDownloadProgress() + ", renewed: " + DownloadInfo.renew(info));

        // display ads from the stub server
        StubServer server = StubServer.get();
        // Points the display tracking at the stub's /count/ path and gives each tracking path an
        // empty answer, so show and click reports reach the stub and appear in its request list.
        TrackingFactory.baseUrl = server.url("/count/");
        server.put("/count/v", "");
        server.put("/count/av", "");
        server.put("/count/c", "");
        // The item's id equals imageItemId, so AdsDataProvider.findItem("i1") on this config finds
        // the item whose url is the stub's image.
        server.put("/ads/display.json", "{\"errorCode\":\"0\",\"itemType\":1,\"imageItemId\":\"i1\",\"impId\":\"42\",\"items\":"
                + "[{\"id\":\"i1\",\"url\":\"" + server.url("/img/a.png") + "\",\"clickUrl\":\"http://landing.example/\"}]}");
        // The factory is prepared with the application before a loader is created from it.
        SdkFactory.getInstance().prepare(RuntimeEnvironment.getApplication(), "example");
        IDisplayLoader loader = SdkFactory.getInstance().createDisplayLoader();
        // The anonymous callback can only capture effectively final locals, so it hands its result
        // back through this one-slot array; null means no answer yet.
        final ResourceModel[] ad = new ResourceModel[1];
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("itemspaceid", "15000");
        loader.adLoad(server.url("/ads/display.json"), params, new IDisplayCallback() {
            public void onSuccess(ResourceModel resourceModel) {
                ad[0] = resourceModel;
            }

            public void onFail() {
                System.out.println("display ad: onFail");
            }
        });
        // Waits at most 100 rounds of 20 ms, about 2 s, and idles the main looper each round so
        // that callbacks posted to it run under Robolectric.
        for (int i = 0; i < 100 && ad[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // ad[0] is set here only if onSuccess ran within the wait.
        System.out.println("display ad material: " + ad[0].resourceMap);
        loader.adShow(ad[0]);
        loader.adClick(ad[0]);
        // Blocks until the stub has seen the click tracking request, so the list printed next
        // includes it.
        server.await("/count/c?");
        System.out.println("the stub server noted: " + server.requests());

        // a pause ad (VAST) shown in a container
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 6 PNG that BitmapFactory can decode, so PopWindowView gets a bitmap and reports
        // onOpen rather than onCancel.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        server.put("/img/pause.png", png.toByteArray());
        // The VAST's StaticResource names the image above, which PopWindowView.show fetches
        // through getStaticResource.
        server.put("/vast/pause.xml", "<VAST version=\"2.0\"><Ad><InLine><Creatives><Creative><NonLinearAds><NonLinear><StaticResource>"
                + server.url("/img/pause.png") + "</StaticResource></NonLinear></NonLinearAds></Creative></Creatives></InLine></Ad></VAST>");
        final FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        final Boolean[] opened = new Boolean[1];
        // With null params, load adds nothing to the common config. The location {40, 30} becomes
        // leftMargin 40 and topMargin 30 in PopWindowManager.openPopWindow.
        SdkFactory.getInstance().createAdsLoader(RuntimeEnvironment.getApplication()).requestPauseAd(server.url("/vast/pause.xml"),
                null, container, new int[]{40, 30}, new PopWindowCallback() {
                    public void onOpenResult(boolean result) {
                        opened[0] = result;
                    }
                });
        // The same 2 s poll as above; opened[0] stays null if no onOpenResult arrived.
        for (int i = 0; i < 100 && opened[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("pause ad opened: " + opened[0] + ", views in the container: " + container.getChildCount());

        // two players in one FrameLayout; the overlapping one moves the other aside
        TeaPlayerManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        SohuMediaPlayer[] players = new SohuMediaPlayer[2];
        for (int i = 0; i < 2; i++) {
            View view = new View(RuntimeEnvironment.getApplication());
            // Adding the view to the FrameLayout gives it FrameLayout.LayoutParams, and the cast
            // below depends on that; these views join whatever the pause ad left in the container.
            container.addView(view, new FrameLayout.LayoutParams(1280, 720));
            players[i] = new SohuMediaPlayer(view, 1280, 720);
            SohuMediaPlayerItem item = new SohuMediaPlayerItem();
            // The first item gets isOverlap 0 and the second gets 1. Each player starts right
            // after its item is set.
            item.isOverlap = i;
            players[i].setPlayerItem(item);
            players[i].start();
        }
        // The same LayoutParams object is read again after the second player stops.
        FrameLayout.LayoutParams moved = (FrameLayout.LayoutParams) players[0].getDisplayView().getLayoutParams();
        System.out.println("first player after the overlapping one started: leftMargin=" + moved.leftMargin + " isMove=" + players[0].isMove);
        players[1].stop();
        System.out.println("after it stopped: leftMargin=" + moved.leftMargin + " isMove=" + players[0].isMove);

        // native-backed helpers and the P2P engine holder
        AppContext.setContext(RuntimeEnvironment.getApplication());
        System.out.println("DCHelper.getKey = " + DCHelper.getKey(RuntimeEnvironment.getApplication(), 1, 5500, "uid", "puid", "access"));
        P2PManager.getInstance().initInApplicationCreate(RuntimeEnvironment.getApplication());
        System.out.println("P2PManager.isInitSuccess = " + P2PManager.getInstance().isInitSuccess()
                + ", engine cache dir " + SohuOfflineDownload.getInstance().cacheDir + ", net type " + SohuOfflineDownload.getInstance().netType);

        // one MP4 download from the stub server, watched by an observer that prints every call
        ShadowStatFs.registerStats("/", 100000, 90000, 90000);
        // The body is 200000 zero bytes; its content is never inspected here.
        server.put("/media/movie.mp4", new byte[200000]);
        SohuDownloadManager downloads = SohuDownloadManager.getInstance();
        final DownloadInfo[] done = new DownloadInfo[1];
        // A dynamic proxy sends every observer method to one handler, so no method has to be
        // written out. It is registered before the task is added so that it sees the first calls.
        downloads.registerDownloadObserver((SohuDownloadObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SohuDownloadObserver.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Calls with no arguments get a fixed answer: 1 for hashCode and a fixed
                        // name for the rest, such as toString.
                        if (args == null) {
                            return method.getName().equals("hashCode") ? 1 : "printing observer";
                        }
                        System.out.println("observer." + method.getName() + ": " + Arrays.asList(args));
                        // The first argument of onCompleted is the finished task; filling the slot
                        // ends the wait below.
                        if (method.getName().equals("onCompleted")) {
                            done[0] = (DownloadInfo) args[0];
                        }
                        // Methods that return boolean get true and all others get null, which also
                        // covers void methods.
                        return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                    }
                }));
        downloads.addTask(new DownloadInfo(server.url("/media/movie.mp4")));
        // Waits at most 250 rounds of 20 ms, about 5 s, without idling the main looper.
        for (int i = 0; i < 250 && done[0] == null; i++) {
            Thread.sleep(20);
        }
        System.out.println("completed tasks: " + downloads.getCompletedTasks());

        // one OAD over the player's view, counted down to its end
        AppConfig.serverAdsUrl = server.url("/serverad/");
        AppConfig.statisticsUrl = server.url("/stat/log");
        server.put("/stat/log", "");
        // One item whose duration field is 3, which the 4 s idled below exceeds.
        server.put("/serverad/1.json", "{\"items\":[{\"type\":1,\"linkUrl\":\"http://landing.example/\",\"imageUrl\":\""
                + server.url("/img/pause.png") + "\",\"duration\":3}]}");
        ServerAdsLoader oad = ServerAdsLoader.getInstance();
        oad.setParentView(container);
        oad.setPlayInfo(new AdPlayInfo(42, 0, true));
        oad.playOad(new ServerAdsLoader.OadCallback() {
            public void onFinished(boolean clicked, int code) {
                System.out.println("OAD onFinished(" + clicked + ", " + code + ")");
            }

            public void onReady() {
                System.out.println("OAD onReady, views in the container: " + container.getChildCount());
            }

            public void onStart() {
                System.out.println("OAD onStart");
            }
        });
        // Polls for up to about 2 s until a statistics request carrying the given type parameter
        // reaches the stub.
        for (int i = 0; i < 100 && server.find("/stat/log?", "type=19004").isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Advances the main looper's clock by 4 s in one step, so tasks posted with delays up to
        // that long run without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        System.out.println("after the countdown, views in the container: " + container.getChildCount()
                + ", statistics noted: " + server.find("/stat/log?"));
    }
}
