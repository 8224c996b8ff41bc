/*
 * Each helper builds a ShadowNetworkInfo and passes it to set, which stores it on the shadow of
 * the context's ConnectivityManager; the latest call replaces whatever was set before.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.robolectric.shadows.ShadowNetworkInfo;

/** Sets the active network that ConnectivityManager reports. */
public class Network {
    public static void set(Context context, NetworkInfo info) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    public static void wifi(Context context) {
        set(context, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Mobile type with the EDGE subtype, still connected and available.
     */
    public static void slowMobile(Context context) {
        set(context, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_EDGE, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Wifi type with both states DISCONNECTED and isAvailable false.
     */
    public static void disconnected(Context context) {
        set(context, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }
}
