/*
 * Listens for ACTION_PACKAGE_ADDED broadcasts once register is called; on the first one that names
 * ApkInstallUtil.APP_PACKAGE, it unregisters and then runs the callback. It keeps the application
 * Context, so registering and unregistering use the same Context.
 */
package com.valsaro.player.playermanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valsaro.player.apk.ApkInstallUtil;

/**
 * Waits for the video app's package to be added, tells the callback once and unregisters.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

    public interface InstallCallback {
        void onInstalled();
    }

    private final Context context;
    private final InstallCallback callback;

    public PackageAddedReceiver(Context context, InstallCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public void register() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getSchemeSpecificPart gives the added package's name; any other package leaves the
        // receiver registered and skips the callback.
        if (intent.getData() != null && ApkInstallUtil.APP_PACKAGE.equals(intent.getData().getSchemeSpecificPart())) {
            this.context.unregisterReceiver(this);
            callback.onInstalled();
        }
    }
}
