/*
 * Gives the device's Android id through a lazily created singleton, reading the Context that
 * AppContext holds.
 */
package com.valsaro.player.common;

import android.provider.Settings;

import com.valsaro.player.app.AppContext;
import com.valsaro.player.util.StringUtils;

/**
 * The device's identity: its Android id, read from the Context that the caller handed in.
 */
public class DeviceInfo {
    private static DeviceInfo instance;

    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public String getDeviceId() {
        // Before setContext has run there is no ContentResolver to ask, so the id is an empty
        // string instead of null.
        if (AppContext.getContext() == null) {
            return "";
        }
        return StringUtils.nullToEmpty(Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
