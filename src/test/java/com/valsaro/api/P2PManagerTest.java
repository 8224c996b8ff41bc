/*
 * Robolectric checks of P2PManager against the SohuOfflineDownload engine singleton, whose public
 * fields record what the manager passed in. Each check starts from a new manager by clearing its
 * static instance. Network changes are simulated through testsupport.Network and forwarded by
 * notifiP2pNetworkChange, which only reaches the engine after a successful
 * initInApplicationCreate.
 */
package com.valsaro.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContextWrapper;
import android.os.Build;
import android.provider.Settings;

import com.sohu.player.SohuOfflineDownload;
import com.valsaro.player.app.AppContext;
import com.valsaro.player.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import testsupport.Network;

@RunWith(RobolectricTestRunner.class)
public class P2PManagerTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SohuOfflineDownload engine = SohuOfflineDownload.getInstance();

    @Before
    public void newManager() throws Exception {
        // Clearing the private static sManager makes getInstance build a fresh manager, so no
        // check inherits another's init state.
        Field field = P2PManager.class.getDeclaredField("sManager");
        field.setAccessible(true);
        field.set(null, null);
        AppContext.setContext(app);
        // -5 is a value no call here writes, so any change shows that the manager reached the
        // engine.
        engine.netType = -5;
        engine.allow = -5;
    }

    @Test
    public void initGivesTheEngineItsArgumentsAndNetworkChangesReachIt() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        AppConfig.appKey = "key1";
        AppConfig.partner = null;
        Network.wifi(app);
        P2PManager manager = P2PManager.getInstance();
        manager.notifiP2pNetworkChange(app);
        // Before init, a network change leaves the engine untouched.
        assertEquals("nothing before init", -5, engine.netType);

        manager.initInApplicationCreate(app);
        assertTrue(manager.isInitSuccess());
        // Init hands over the external cache dir, the version string, ANDROID_ID as the device id,
        // the OS release and the app key; a null partner arrives as "", and wifi as net type 3.
        assertEquals(app.getExternalCacheDir().getAbsolutePath(), engine.cacheDir);
        assertEquals("5.5.0", engine.version);
        assertEquals("device-1", engine.deviceId);
        assertEquals(Build.VERSION.RELEASE, engine.osVersion);
        assertEquals("key1", engine.appKey);
        assertEquals("", engine.partner);
        assertEquals(3, engine.netType);

        final int[] errors = new int[1];
        manager.registerNetErrorListener(new P2PManager.P2pPlayNetErrorListener() {
            public void onError() {
                errors[0]++;
            }
        });
        // Slow mobile gives net type 2 with allow 1; losing the network gives 0 and 0 and fires
        // the error listener once, while wifi fires nothing.
        Network.slowMobile(app);
        manager.notifiP2pNetworkChange(app);
        assertEquals(2, engine.netType);
        assertEquals(1, engine.allow);
        Network.wifi(app);
        manager.notifiP2pNetworkChange(app);
        assertEquals(3, engine.netType);
        assertEquals(0, errors[0]);
        Network.set(app, null);
        manager.notifiP2pNetworkChange(app);
        assertEquals(0, engine.netType);
        assertEquals(0, engine.allow);
        assertEquals(1, errors[0]);
    }

    @Test
    public void missingExternalCacheDirFailsAndRetriesStopAfterElevenAttempts() {
        final int[] asked = new int[1];
        // The wrapper always reports no external cache dir and counts how often it is asked.
        ContextWrapper noStorage = new ContextWrapper(app) {
            @Override
            public File getExternalCacheDir() {
                asked[0]++;
                return null;
            }
        };
        P2PManager manager = P2PManager.getInstance();
        for (int i = 0; i < 15; i++) {
            manager.initInApplicationCreate(noStorage);
        }
        assertFalse(manager.isInitSuccess());
        // Fifteen inits consult the dir only eleven times, so attempts stop after eleven failures.
        // A valid context afterwards still leaves init failed.
        assertEquals(11, asked[0]);
        manager.initInApplicationCreate(app);
        assertFalse(manager.isInitSuccess());
    }
}
