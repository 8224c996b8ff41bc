/*
 * Helpers for the video app package: an installed check through PackageManager, the APK folder
 * under the app's external files dir, the download URL and version from AppSettings, and an
 * install Intent.
 */
package com.valsaro.player.apk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.valsaro.player.app.AppContext;
import com.valsaro.player.config.AppSettings;

import java.io.File;

/**
 * The video app: whether it is installed, where its APK is kept, where it is fetched from, and its
 * install.
 */
public class ApkInstallUtil {
    public static final String APP_PACKAGE = "com.valsaro.video";

    public static boolean isAppInstalled() {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which gives the false result.
            AppContext.getContext().getPackageManager().getPackageInfo(APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The APK folder, ending with a separator.
     */
    public static String getApkDir() {
        File dir = AppContext.getContext().getExternalFilesDir("apk");
        dir.mkdirs();
        // The trailing separator lets callers append a file name directly, as in getApkDir() +
        // APK_NAME.
        return dir.getAbsolutePath() + File.separator;
    }

    public static boolean fileExists(String dir, String name) {
        // False for a missing path or for a directory of that name.
        return new File(dir, name).isFile();
    }

    /**
     * The APK's URL and version code from the settings, or null while no URL is set.
     */
    public static String[] getUrlAndVersion(Context context) {
        AppSettings settings = AppSettings.getInstance(context);
        // The version code is returned only together with a URL: index 0 holds the URL and index 1
        // the version as a string.
        if (settings.getApkUrl() == null) {
            return null;
        }
        return new String[]{settings.getApkUrl(), String.valueOf(settings.getApkVersionCode())};
    }

    public static void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // Needed because the application context, not an Activity, starts the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }
}
