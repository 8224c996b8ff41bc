/*
 * Reads and writes a download limit, an OAD show count and two timestamps in the private
 * preferences file valsaro_ad_prefs. Each getInstance call builds a new wrapper over the same
 * file, so wrappers share values only through SharedPreferences.
 */
package com.valsaro.player.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's counters and limits, kept in SharedPreferences.
 */
public class AdPrefs {
    private final SharedPreferences prefs;

    private AdPrefs(Context context) {
        // Uses the application Context, so the wrapper does not hold on to the Context that was
        // passed in.
        prefs = context.getApplicationContext().getSharedPreferences("valsaro_ad_prefs", Context.MODE_PRIVATE);
    }

    public static AdPrefs getInstance(Context context) {
        return new AdPrefs(context);
    }

    public int getMaxDownloads() {
        // Defaults to 1 when no limit has been written.
        return prefs.getInt("max_downloads", 1);
    }

    public void setMaxDownloads(int max) {
        // apply writes to disk in the background; a later getter on the same file already sees the
        // new value in memory.
        prefs.edit().putInt("max_downloads", max).apply();
    }

    public int getOadShowCount() {
        return prefs.getInt("oad_show_count", 0);
    }

    public void setOadShowCount(int count) {
        prefs.edit().putInt("oad_show_count", count).apply();
    }

    public long getLastResetTime() {
        return prefs.getLong("last_reset_time", 0);
    }

    public void setLastResetTime(long time) {
        prefs.edit().putLong("last_reset_time", time).apply();
    }

    public long getLastInstallTime() {
        return prefs.getLong("last_install_time", 0);
    }

    public void setLastInstallTime(long time) {
        prefs.edit().putLong("last_install_time", time).apply();
    }
}
