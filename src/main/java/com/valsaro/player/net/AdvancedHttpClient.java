/*
 * Builds Apache DefaultHttpClient instances with a 10-second connect timeout and a 20-second
 * socket read timeout; each call makes a new client, so callers shut down its connection manager
 * when done.
 */
package com.valsaro.player.net;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * The HTTP client of downloads: Apache's client with connect and read timeouts.
 */
public class AdvancedHttpClient extends DefaultHttpClient {

    public static AdvancedHttpClient createDefaultClient(Context context) {
        AdvancedHttpClient client = new AdvancedHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 20000);
        return client;
    }
}
