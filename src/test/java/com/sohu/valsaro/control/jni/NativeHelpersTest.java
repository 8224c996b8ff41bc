/*
 * Robolectric checks of the JNI helpers DCHelper and MoblieUgcode, comparing the keys they return
 * with a hash computed here over the arguments joined by '|'. The ugcode check walks a state
 * sequence on one shared native state: uninit, init, main-looper idle, a second init, uninit
 * again, then connectivity broadcasts delivered through NetReceiver. The order of those calls is
 * what produces each success or failure.
 */
package com.sohu.valsaro.control.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.valsaro.player.app.AppContext;
import com.valsaro.player.util.NetReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import testsupport.Network;

@RunWith(RobolectricTestRunner.class)
public class NativeHelpersTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** The stand-ins' key: 64-bit FNV-1a of the text, as 16 hex digits. */
    static String fnv(String text) throws Exception {
        long hash = 0xcbf29ce484222325L;
        for (byte b : text.getBytes("UTF-8")) {
            // Masking turns each signed byte into 0..255 so bytes of non-ASCII text hash
            // correctly; the multiply wraps modulo 2^64, which the hash relies on.
            hash ^= b & 0xff;
            hash *= 1099511628211L;
        }
        // %016x prints the long as unsigned hex padded to 16 digits, so a hash with leading zero
        // bits still yields 16 characters.
        return String.format("%016x", hash);
    }

    @Test
    public void dcHelperLoadsOnceAndReturnsTheKeyOfItsArguments() throws Exception {
        ShadowLog.clear();
        assertEquals(fnv("1|5500|uid1|puid1|access"), DCHelper.getKey(app, 1, 5500, "uid1", "puid1", "access"));
        // Null arguments count as empty fields, giving "2|5501|uid2||".
        assertEquals(fnv("2|5501|uid2||"), DCHelper.getKey(app, 2, 5501, "uid2", null, null));
        assertTrue(ShadowLog.getLogsForTag("DCHelper").isEmpty());
    }

    @Test
    public void ugcodeInitRunsItsMainThreadTaskAndRetriesOnUsableNetwork() throws Exception {
        AppContext.setContext(app);
        // Uninit first, so initPgcKey starts from a clean native state whatever earlier code did.
        assertTrue(MoblieUgcode.isLoadSuccess());
        MoblieUgcode.SH_MoblieUgcode_Uninit_Native();
        NetReceiver.register(app, MoblieUgcode.getInstance());

        MoblieUgcode.getInstance().initPgcKey();
        assertTrue(MoblieUgcode.isLoadSuccess());
        // Load reports success at once, but the key stays "" until the main looper runs the task
        // that initPgcKey posted.
        assertEquals("", MoblieUgcode.SH_MoblieUgcode_GetKey("platform", "http://v.example/1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fnv("platform|http://v.example/1"), MoblieUgcode.SH_MoblieUgcode_GetKey("platform", "http://v.example/1"));
        assertNotEquals(MoblieUgcode.SH_MoblieUgcode_GetKey("platform", "http://v.example/2"),
                MoblieUgcode.SH_MoblieUgcode_GetKey("platform", "http://v.example/1"));

        // A second init without an uninit in between reports failure.
        MoblieUgcode.getInstance().initPgcKey();
        assertFalse("a second init fails", MoblieUgcode.isLoadSuccess());
        MoblieUgcode.SH_MoblieUgcode_Uninit_Native();
        // After uninit, broadcasts with no network or a disconnected one leave the helper
        // unloaded; only a usable wifi network makes the registered receiver retry init.
        Network.set(app, null);
        broadcast();
        assertFalse(MoblieUgcode.isLoadSuccess());
        Network.disconnected(app);
        broadcast();
        assertFalse(MoblieUgcode.isLoadSuccess());
        Network.wifi(app);
        broadcast();
        assertTrue(MoblieUgcode.isLoadSuccess());
    }

    /**
     * Idling after sending lets the registered receivers run before the next assertion.
     */
    void broadcast() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
