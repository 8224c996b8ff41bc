/*
 * Scans the device's ABI list for any entry starting with "arm": a list holding "arm64-v8a" or
 * "armeabi-v7a" gives true, one holding only x86 entries gives false.
 */
package com.valsaro.player.support;

import android.os.Build;

/**
 * Whether the device can run the player: its native libraries are built for ARM.
 */
public class PlayerSupport {
    private static PlayerSupport instance;

    public static synchronized PlayerSupport getInstance() {
        if (instance == null) {
            instance = new PlayerSupport();
        }
        return instance;
    }

    public boolean isSohuPlayerSupported() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm")) {
                return true;
            }
        }
        return false;
    }
}
