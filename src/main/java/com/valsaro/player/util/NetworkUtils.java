/*
 * Reads the active NetworkInfo and reduces it to yes/no answers or one of four type codes; a null
 * context or a missing ConnectivityManager counts as no network information.
 */
package com.valsaro.player.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Answers about the active network from ConnectivityManager.
 */
public class NetworkUtils {
    /**
     * -1 when there is no network information, 0 for a network that exists but isn't connected, 1
     * for any connected network that isn't mobile, 2 for mobile.
     */
    public static final int NETWORK_UNKNOWN = -1;
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * isAvailable only says a connection is possible; isNetworkConnected below checks that it is
     * actually up.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Wi-Fi, Ethernet, or a mobile network of HSPA speed or more.
     */
    public static boolean isHighSpeed(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Any connected non-mobile type, Wi-Fi, Ethernet or another, counts as high speed without
        // further checks.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        // Only the listed subtypes count: HSPA variants, LTE or NR give true, while EDGE, GPRS or
        // UMTS fall to default and give false.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return true;
            default:
                return false;
        }
    }

    /**
     * NETWORK_UNKNOWN without network information, NETWORK_NONE while not connected, else
     * NETWORK_MOBILE for a mobile network and NETWORK_WIFI for any other.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return NETWORK_UNKNOWN;
        }
        if (!info.isConnected()) {
            return NETWORK_NONE;
        }
        // Ethernet and every other non-mobile type also report NETWORK_WIFI.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NETWORK_MOBILE : NETWORK_WIFI;
    }
}
