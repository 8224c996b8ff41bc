/*
 * Reads feature switches, ad limits and APK details from the preferences file PREFS, and each
 * getter supplies its own default when its key is absent. getInstance builds a fresh wrapper on
 * each call, so every instance sees the same file.
 */
package com.valsaro.player.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's switches, kept in the SharedPreferences named PREFS; a caller changes them by
 * writing those preferences. Downloads are supported and the APK steps are off by default.
 */
public class AppSettings {
    public static final String PREFS = "valsaro_settings";
    private final SharedPreferences prefs;

    private AppSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static AppSettings getInstance(Context context) {
        return new AppSettings(context);
    }

    public boolean isDownloadSupported() {
        return prefs.getBoolean("download_supported", true);
    }

    public boolean isApkQuietDownloadEnabled() {
        return prefs.getBoolean("apk_quiet_download", false);
    }

    public boolean isDownloadApk() {
        return prefs.getBoolean("download_apk", false);
    }

    public boolean getInstallAPKExist() {
        return prefs.getBoolean("install_apk_exist", false);
    }

    public void markDownloadTaskAdded() {
        // This is the only write in this class; it sets the flag to true and nothing here clears
        // it, and apply saves it in the background.
        prefs.edit().putBoolean("download_task_added", true).apply();
    }

    public boolean isOadEnabled() {
        return prefs.getBoolean("oad_enabled", true);
    }

    public boolean isPadEnabled() {
        return prefs.getBoolean("pad_enabled", true);
    }

    public int getOadMaxCount() {
        // Defaults to 3 when no maximum has been written.
        return prefs.getInt("oad_max_count", 3);
    }

    public boolean isOadClickAreaFull() {
        return prefs.getBoolean("oad_click_area_full", false);
    }

    public boolean isPadClickAreaFull() {
        return prefs.getBoolean("pad_click_area_full", false);
    }

    public String getApkUrl() {
        // Returns null when no URL has been written, so callers check it before parsing.
        return prefs.getString("apk_url", null);
    }

    public int getApkVersionCode() {
        // Returns 0 when no version code has been written.
        return prefs.getInt("apk_version_code", 0);
    }
}
