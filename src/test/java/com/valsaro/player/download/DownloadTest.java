/*
 * Runs the download manager end to end under Robolectric against the local StubServer. The server
 * holds MP4 files, HLS playlists (plain, encrypted and with relative segment paths), video and
 * album JSON, a VAST document and an APK. setUp writes every served file, clears the singletons of
 * DownloadTable and SohuDownloadManager, and registers a Recorder on the fresh manager. Each test
 * adds tasks through add, then blocks with await or Wait.until until the expected "event:taskId"
 * string appears. It then checks the saved files, the stored rows and the requests the server
 * noted. Callbacks come from other threads, so Recorder guards its two lists with its own monitor.
 */
package com.valsaro.player.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.sohu.common.ads.sdk.Prepared;
import com.sohu.common.ads.sdk.core.AdsManager;
import com.sohu.common.ads.sdk.data.AdsDataManager;
import com.valsaro.api.DownloadInfo;
import com.valsaro.api.SohuApkDownloadListener;
import com.valsaro.api.SohuDownloadManager;
import com.valsaro.api.SohuDownloadObserver;
import com.valsaro.player.apk.ApkInstallUtil;
import com.valsaro.player.app.AppContext;
import com.valsaro.player.config.AdPrefs;
import com.valsaro.player.config.AppConfig;
import com.valsaro.player.config.AppSettings;
import com.valsaro.player.db.DownloadTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubserver.StubServer;
import testsupport.Network;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    final Application app = RuntimeEnvironment.getApplication();
    StubServer server;
    SohuDownloadManager manager;
    Recorder recorder;
    /**
     * The 300000 random bytes served at /media/movie.mp4, kept so the saved file can be compared
     * byte for byte.
     */
    byte[] movie;

    /** Notes every observer call as "callCode:taskId". */
    static class Recorder implements SohuDownloadObserver {
        /**
         * events and infos are parallel lists: infos[i] is the DownloadInfo of events[i], which
         * add relies on to map an "add:" entry back to its task id.
         */
        final List<String> events = new ArrayList<String>();
        final List<DownloadInfo> infos = new ArrayList<DownloadInfo>();

        /**
         * Synchronized so both lists always grow together and a reader holding the lock never sees
         * them out of step.
         */
        synchronized void note(String event, DownloadInfo info) {
            // A null info is written as "null", which is how a resume of an unknown task is
            // awaited as "error16:null".
            events.add(event + ":" + (info == null ? "null" : info.getTaskId()));
            infos.add(info);
        }

        synchronized boolean has(String event) {
            return events.contains(event);
        }

        public void onAdd(DownloadInfo info) {
            note("add", info);
        }

        public void onWait(DownloadInfo info) {
            note("wait", info);
        }

        public boolean onStart(DownloadInfo info) {
            note("start", info);
            return true;
        }

        public void onPause(DownloadInfo info) {
            note("pause", info);
        }

        public boolean onResume(DownloadInfo info) {
            note("resume", info);
            return true;
        }

        public void onProgressed(DownloadInfo info) {
            note("progress", info);
        }

        public void onCompleted(DownloadInfo info) {
            note("completed", info);
        }

        public void onRemoved(DownloadInfo info) {
            note("removed", info);
        }

        public void onError(DownloadInfo info, int errorCode) {
            // The error code is folded into the event name, so the tests can wait for one exact
            // code such as "error14:999".
            note("error" + errorCode, info);
        }
    }

    @Before
    public void setUp() throws Exception {
        AppContext.setContext(app);
        // Registers 1000000 blocks, 900000 free and 900000 available for "/", so any free-space
        // query against the Robolectric file system sees room for every download.
        ShadowStatFs.registerStats("/", 1000000, 900000, 900000);
        server = StubServer.get();
        AppConfig.videoApiUrl = server.url("/api/");
        // Statistics hits go to the stub server, and the empty /stat/log file makes each one
        // answer 200 while still being noted for later find or await calls.
        AppConfig.statisticsUrl = server.url("/stat/log");
        server.put("/stat/log", "");
        movie = new byte[300000];
        // Seed 1 yields the same bytes on every run.
        new Random(1).nextBytes(movie);
        server.put("/media/movie.mp4", movie);
        server.put("/media/other.mp4", "other movie");
        server.put("/media/x/clip.mp4", "clip x");
        server.put("/media/y/clip.mp4", "clip y");
        // Three segments with bodies "segment 1" to "segment 3"; the video tests read them back
        // from the hidden files ".<vid>_<n>".
        for (int i = 1; i <= 3; i++) {
            server.put("/media/seg" + i + ".ts", "segment " + i);
        }
        // Durations are 10 + 10 + 5 = 25 seconds, matching the timeLength of 25 that video writes,
        // and every segment line is an absolute URL on the stub server.
        String playlist = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\n" + server.url("/media/seg1.ts")
                + "\n#EXTINF:10.0,\n" + server.url("/media/seg2.ts") + "\n#EXTINF:5.0,\n" + server.url("/media/seg3.ts")
                + "\n#EXT-X-ENDLIST\n";
        server.put("/m3u8/plain.m3u8", playlist);
        // The "../media/" form resolves against /m3u8/rel.m3u8 to /media/seg1.ts and so on, so the
        // same segments are served.
        server.put("/m3u8/rel.m3u8", playlist.replace(server.url("/media/"), "../media/"));
        // The encrypted playlist body is the marker "isenc20", a hex field, then the Base64 of the
        // AES/ECB/PKCS5 ciphertext of the plain playlist under the key built below. The test for
        // video 102 expects it to download to the same segment files as the plain one.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(("KEY_PREFIX_PLACEHOLDER" + "0123456789").getBytes("UTF-8"), "AES"));
        server.put("/m3u8/enc.m3u8", "isenc20" + "30313233343536373839"
                + Base64.getEncoder().encodeToString(cipher.doFinal(playlist.getBytes("UTF-8"))));
        // Video 101 is plain, 102 encrypted, 103 plain but marked not downloadable, and 104 uses
        // relative segment paths.
        video(101, "/m3u8/plain.m3u8", 1);
        video(102, "/m3u8/enc.m3u8", 1);
        video(103, "/m3u8/plain.m3u8", 0);
        video(104, "/m3u8/rel.m3u8", 1);
        server.put("/api/album/7.json", "{\"title\":\"Album\"}");
        server.put("/apk/app.apk", "apk bytes");
        server.put("/vast/offline.xml", "<VAST><Ad><InLine><Impression>" + server.url("/stat/log") + "</Impression></InLine></Ad></VAST>");

        Prepared.prepare(app, "downloads");
        // The tests later look for a request to this URL carrying vid=101, tvid=t101 and
        // offline=1.
        AdsManager.adServerUrl = server.url("/vast/offline.xml");
        // Nulls every field of DownloadTable and SohuDownloadManager whose type is the class
        // itself, so getInstance builds fresh objects for each test. Every such field has to be
        // static, since Field.set with a null target throws on an instance field.
        for (Class<?> c : new Class<?>[]{DownloadTable.class, SohuDownloadManager.class}) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() == c) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The manager is taken only after the reset, so this test's recorder never sees events
        // from objects built by an earlier test.
        manager = SohuDownloadManager.getInstance();
        recorder = new Recorder();
        manager.registerDownloadObserver(recorder);
    }

    /**
     * Writes /api/video/<vid>.json with title "Ep <vid>", sid 7 and tvid "t<vid>". highUrl points
     * at the given playlist, while superUrl points at /m3u8/missing.m3u8, which is never put and
     * answers 404. The 101 and 102 checks expect the stored download URL to be the highUrl.
     */
    void video(long vid, String m3u8, int downloadable) throws Exception {
        server.put("/api/video/" + vid + ".json", "{\"videoType\":1,\"downloadable\":" + downloadable + ",\"sid\":7,\"title\":\"Ep " + vid
                + "\",\"ji\":1,\"timeLength\":25,\"fileTag\":\"hd\",\"cateCode\":\"100\",\"picUrl\":\"http://img.example/" + vid
                + ".jpg\",\"area\":\"cn\",\"tvid\":\"t" + vid + "\",\"highUrl\":\"" + server.url(m3u8)
                + "\",\"highSize\":1000,\"superUrl\":\"" + server.url("/m3u8/missing.m3u8") + "\",\"superSize\":2000}");
    }

    /**
     * Blocks until the recorder holds the exact string, such as "completed:5", and fails after
     * Wait.until's 10 seconds.
     */
    void await(final String event) throws Exception {
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return recorder.has(event);
            }
        });
    }

    /**
     * Returns the task id from the first "add:" event recorded after this call. The scan starts at
     * the list size read before addTask, so earlier tasks are skipped.
     */
    long add(DownloadInfo info) throws Exception {
        int before = recorder.events.size();
        manager.addTask(info);
        // The 50 ms pause gives the manager time to report onAdd; if it has not been reported by
        // then, or the add fails, the result is -1, which the error-expecting calls ignore.
        Thread.sleep(50);
        synchronized (recorder) {
            for (int i = before; i < recorder.events.size(); i++) {
                if (recorder.events.get(i).startsWith("add:")) {
                    return recorder.infos.get(i).getTaskId();
                }
            }
        }
        return -1;
    }

    DownloadInfo mp4(String path, String title) {
        DownloadInfo info = new DownloadInfo(server.url(path));
        info.setTitle(title);
        return info;
    }

    @Test
    public void mp4ByUrlIsDownloadedAndCompleted() throws Exception {
        long id = add(mp4("/media/movie.mp4", "movie"));
        long x = add(mp4("/media/x/clip.mp4", "x"));
        long y = add(mp4("/media/y/clip.mp4", "y"));
        for (long task : new long[]{id, x, y}) {
            await("completed:" + task);
            List<String> events = recorder.events;
            // indexOf finds the first occurrence, so this checks that the first add, wait, start
            // and progress events of each task arrive in that order.
            assertTrue(events.toString(), events.indexOf("add:" + task) < events.indexOf("wait:" + task)
                    && events.indexOf("wait:" + task) < events.indexOf("start:" + task)
                    && events.indexOf("start:" + task) < events.indexOf("progress:" + task));
        }
        File xFile = new File(manager.getTaskById(x).getSaveDir(), manager.getTaskById(x).getSaveFileName());
        File yFile = new File(manager.getTaskById(y).getSaveDir(), manager.getTaskById(y).getSaveFileName());
        assertEquals("clip x", new String(Files.readAllBytes(xFile.toPath()), "UTF-8"));
        assertEquals("clip y", new String(Files.readAllBytes(yFile.toPath()), "UTF-8"));
        manager.removeTask(x);
        await("removed:" + x);
        assertFalse(xFile.exists());
        assertTrue(yFile.exists());
        DownloadInfo done = manager.getTaskById(id);
        assertEquals(DownloadInfo.STATE_FOR_SUCCESSED, done.getDownloadState());
        assertEquals(server.url("/media/movie.mp4"), done.getDownloadUrl());
        // The saved name is the last URL segment, movie.mp4, and the whole 300000 bytes must match
        // with progress 1.0.
        assertArrayEquals(movie, Files.readAllBytes(new File(done.getSaveDir(), "movie.mp4").toPath()));
        assertEquals(1.0f, done.getDownloadProgress(), 0f);
    }

    @Test
    public void videosByVidDownloadPlainAndEncryptedPlaylists() throws Exception {
        long plain = add(new DownloadInfo(101, 0, 1, 1));
        await("completed:" + plain);
        long enc = add(new DownloadInfo(102, 0, 1, 1));
        await("completed:" + enc);
        long rel = add(new DownloadInfo(104, 0, 1, 1));
        await("completed:" + rel);
        // For video 104 the third relative segment is stored as the hidden file ".104_3" in the
        // task folder.
        assertEquals("segment 3", new String(Files.readAllBytes(new File(manager.getTaskById(rel).getSaveDir(), ".104_3").toPath()), "UTF-8"));
        for (long id : new long[]{plain, enc}) {
            DownloadInfo info = DownloadTable.getInstance(app).queryById(id);
            assertEquals(server.url(id == plain ? "/m3u8/plain.m3u8" : "/m3u8/enc.m3u8"), info.getDownloadUrl());
            assertEquals("Ep " + info.getVid(), info.getTitle());
            assertEquals(7, info.getSid());
            String local = new String(Files.readAllBytes(new File(info.getSaveDir(), info.getSaveFileName()).toPath()), "UTF-8");
            assertFalse(local, local.contains("http://"));
            assertTrue(local, local.contains(info.getSaveDir() + "." + info.getVid() + "_3"));
            assertEquals("segment 2", new String(Files.readAllBytes(new File(info.getSaveDir(), "." + info.getVid() + "_2").toPath()), "UTF-8"));
        }
        // The fetch of the encrypted playlist has to carry download=1 in its query.
        assertFalse(server.find("/m3u8/enc.m3u8?", "download=1").isEmpty());
        // After the download, ad data keyed "101" must appear in AdsDataManager, fetched from the
        // VAST URL with the video's ids.
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return AdsDataManager.getInstance().get("101") != null;
            }
        });
        assertFalse(server.find("/vast/offline.xml?", "vid=101", "tvid=t101", "offline=1").isEmpty());

        long limited = add(new DownloadInfo(103, 0, 1, 1));
        // Video 103's JSON has downloadable 0, and the test expects error code 6 for it.
        await("error6:" + limited);
    }

    @Test
    public void pauseResumeRemoveAndErrorCodes() throws Exception {
        // Holds are keyed by path without the query, so this hold also delays
        // "/media/movie.mp4?running" further down.
        server.hold("/media/movie.mp4");
        long held = add(mp4("/media/movie.mp4", "held"));
        // The server notes a request before waiting on the hold, so once it is seen the task is
        // certainly mid-download.
        server.await("/media/movie.mp4");
        manager.resumeTask(held);
        // Resuming a task that is still running is expected to give code 15.
        await("error15:" + held);
        manager.pauseTask(held);
        await("pause:" + held);
        // The release comes after the pause, so the held request can end while the task is already
        // stopped.
        server.release("/media/movie.mp4");
        assertEquals(DownloadInfo.STATE_FOR_STOPPED, manager.getTaskById(held).getDownloadState());
        manager.resumeTask(held);
        await("completed:" + held);
        assertTrue(recorder.has("resume:" + held));

        // For an unknown id 999, pause is expected to report code 14 with that id, and resume code
        // 16 with a null info.
        manager.pauseTask(999);
        await("error14:999");
        manager.resumeTask(999);
        await("error16:null");
        // A null URL is expected to give code 1 with task id 0, and so does each of the next
        // failed adds.
        add(new DownloadInfo((String) null));
        await("error1:0");
        // The held task still owns this URL, so adding it again is expected to give code 4.
        add(mp4("/media/movie.mp4", "again"));
        await("error4:0");
        // With download_supported false, an add is expected to give code 2. The flag is set back
        // afterwards so the later adds in this test can run.
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit().putBoolean("download_supported", false).commit();
        add(mp4("/media/other.mp4", "unsupported"));
        await("error2:0");
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit().putBoolean("download_supported", true).commit();

        File heldFile = new File(manager.getTaskById(held).getSaveDir(), "movie.mp4");
        assertTrue(heldFile.exists());
        manager.removeTask(held);
        await("removed:" + held);
        assertFalse(heldFile.exists());
        assertNull(manager.getTaskById(held));

        server.hold("/media/movie.mp4");
        // The query makes this URL differ from any earlier task, so it is not rejected with code
        // 4.
        long running = add(mp4("/media/movie.mp4?running", "running"));
        server.await("/media/movie.mp4?running");
        File partial = new File(manager.getTaskById(running).getSaveDir(), manager.getTaskById(running).getSaveFileName());
        // The task is removed while its request is still held, and once "removed" arrives the
        // partial file must be gone.
        manager.removeTask(running);
        server.release("/media/movie.mp4");
        await("removed:" + running);
        assertFalse(partial.exists());

        // stop and start keep the same port, so the finally block restores the URLs used by the
        // rest of this test.
        server.stop();
        try {
            long unreachable = add(mp4("/media/other.mp4?unreachable", "unreachable"));
            await("error10:" + unreachable);
            assertEquals(DownloadInfo.STATE_FOR_FAILED, manager.getTaskById(unreachable).getDownloadState());
        } finally {
            server.start();
        }

        long other = add(mp4("/media/other.mp4", "other"));
        long vid = add(new DownloadInfo(101, 0, 1, 1));
        await("completed:" + other);
        await("completed:" + vid);
        File otherFile = new File(manager.getTaskById(other).getSaveDir(), "other.mp4");
        File vidDir = new File(DownloadTable.getInstance(app).queryById(vid).getSaveDir());
        // removeAllTasks must delete both the MP4 file and the whole folder of the vid task.
        manager.removeAllTasks();
        await("removed:" + vid);
        assertTrue(manager.getAllTasks().isEmpty());
        assertFalse(otherFile.exists());
        assertFalse(vidDir.exists());
    }

    @Test
    public void queriesMaskAllButPlainMp4AndSettingsPersist() throws Exception {
        long mp4 = add(mp4("/media/other.mp4", "other"));
        long vid = add(new DownloadInfo(101, 0, 1, 1));
        await("completed:" + mp4);
        await("completed:" + vid);
        for (DownloadInfo info : manager.getAllTasks()) {
            // Only the task added by plain MP4 URL exposes its URL, and the vid task reports null.
            assertEquals(info.getTaskId() == mp4, info.getDownloadUrl() != null);
        }
        assertEquals("", manager.getTaskById(vid).getSaveFileName());
        assertEquals("other.mp4", manager.getTaskById(mp4).getSaveFileName());
        assertTrue(manager.getUncompletedTasks().isEmpty());

        manager.setMaxDownloads(3);
        // A maximum of 0 is expected to be ignored, so the earlier 3 stays and is also what
        // AdPrefs holds.
        manager.setMaxDownloads(0);
        assertEquals(3, manager.getMaxDownloads());
        assertEquals(3, AdPrefs.getInstance(app).getMaxDownloads());

        // Registering an observer twice gives false, and unregistering gives true once, then
        // false.
        assertFalse(manager.registerDownloadObserver(recorder));
        assertTrue(manager.unregisterDownloadObserver(recorder));
        assertFalse(manager.unregisterDownloadObserver(recorder));
        manager.pauseTask(999);
        // An event's absence cannot be awaited, so the test sleeps 200 ms and then checks that
        // nothing reached the unregistered recorder.
        Thread.sleep(200);
        assertFalse(recorder.has("error14:999"));
    }

    @Test
    public void newManagerPausesLeftTasksAndResumeAllRestartsThem() throws Exception {
        DownloadTable table = DownloadTable.getInstance(app);
        DownloadInfo running = mp4("/media/movie.mp4", "left running");
        running.setDownloadState(DownloadInfo.STATE_FOR_RUNNING);
        DownloadInfo waiting = mp4("/media/other.mp4", "left waiting");
        waiting.setDownloadState(DownloadInfo.STATE_FOR_WAITTING);
        // Rows are written straight into the table, bypassing the manager, as if an earlier run
        // had stopped mid-download.
        long first = table.insert(running);
        long second = table.insert(waiting);
        DownloadInfo vid = new DownloadInfo(101, 0, 1, 1);
        vid.setDownloadUrl(server.url("/m3u8/plain.m3u8"));
        vid.setDownloadState(DownloadInfo.STATE_FOR_RUNNING);
        long third = table.insert(vid);
        // Only the manager's singleton is cleared; DownloadTable keeps its instance, so the new
        // manager reads the three rows just inserted.
        Field field = SohuDownloadManager.class.getDeclaredField("mInstance");
        field.setAccessible(true);
        field.set(null, null);
        manager = SohuDownloadManager.getInstance();
        manager.registerDownloadObserver(recorder);
        assertEquals(DownloadInfo.STATE_FOR_STOPPED, manager.getTaskById(first).getDownloadState());
        assertEquals(DownloadInfo.STATE_FOR_STOPPED, manager.getTaskById(second).getDownloadState());
        manager.resumeAllTasks();
        await("completed:" + first);
        await("completed:" + second);
        await("completed:" + third);
        synchronized (recorder) {
            for (DownloadInfo info : recorder.infos) {
                // The vid task must never reach an observer with its download URL set.
                assertTrue(info.getTaskId() != third || info.getDownloadUrl() == null);
            }
        }
    }

    @Test
    public void apkIsDownloadedQuietlyAndForTheListener() throws Exception {
        // A wifi network is reported active before the APK settings are written.
        Network.wifi(app);
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit().putBoolean("apk_quiet_download", true)
                .putString("apk_url", server.url("/apk/app.apk")).putInt("apk_version_code", 5).commit();
        long mp4 = add(mp4("/media/other.mp4", "other"));
        await("completed:" + mp4);
        // The quiet APK download is expected to send a statistics hit with type=19041 and to store
        // sohu_video.apk in the external "apk" files folder.
        assertFalse(server.await("/stat/log?", "type=19041").isEmpty());
        assertTrue(new File(app.getExternalFilesDir("apk"), "sohu_video.apk").isFile());

        // The listener's calls land here in order, so index 0 is the start and index 1 the saved
        // path.
        final List<String> apk = new ArrayList<String>();
        manager.setApkDownloadListener(new SohuApkDownloadListener() {
            public void onApkDownloadStart() {
                apk.add("start");
            }

            public void onApkDownloadFailed() {
                apk.add("failed");
            }

            public void onApkDownloadCompleted(String path) {
                apk.add(path);
            }
        });
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit().putBoolean("apk_quiet_download", false)
                .putBoolean("download_apk", true).commit();
        long vid = add(new DownloadInfo(101, 0, 1, 1));
        await("completed:" + vid);
        assertEquals("start", apk.get(0));
        assertEquals(new File(app.getExternalFilesDir("apk"), "sohu_video.apk").getAbsolutePath(), apk.get(1));
        assertNotNull(server.await("/stat/log?", "type=19048"));

        // Version code 5 matches apk_version_code above. With install_apk_exist set, the test
        // expects an install activity for the APK type and no new fetch of /apk/app.apk, so the
        // fetch count is read before the add.
        PackageInfo current = new PackageInfo();
        current.versionCode = 5;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(ApkInstallUtil.getApkDir() + File.separator + "sohu_video.apk", current);
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit().putBoolean("install_apk_exist", true).commit();
        int fetched = server.find("/apk/app.apk").size();
        long enc = add(new DownloadInfo(102, 0, 1, 1));
        await("completed:" + enc);
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        assertEquals(fetched, server.find("/apk/app.apk").size());
    }
}
