/*
 * Keeps one static connectivity receiver and a static list of listeners; register creates and
 * registers the receiver once, and each broadcast calls update on every listener.
 */
package com.valsaro.player.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives connectivity changes and tells the registered listeners.
 */
public class NetReceiver extends BroadcastReceiver {

    public interface NetListener {
        void update();
    }

    private static NetReceiver receiver;
    private static final List<NetListener> listeners = new ArrayList<NetListener>();

    /**
     * Adds the listener, registering the receiver with the application on the first call.
     */
    public static synchronized void register(Context context, NetListener listener) {
        if (receiver == null) {
            receiver = new NetReceiver();
            // Registering on the application context ties the receiver to the app, not to
            // whichever context the caller passed.
            context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // contains uses equals, so the same listener registered twice is still called once per
        // broadcast.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<NetListener> copy;
        // register is static synchronized and locks this same class object, so the copy is
        // consistent; iterating the copy outside the lock lets update call register without a
        // ConcurrentModificationException.
        synchronized (NetReceiver.class) {
            copy = new ArrayList<NetListener>(listeners);
        }
        for (NetListener listener : copy) {
            listener.update();
        }
    }
}
