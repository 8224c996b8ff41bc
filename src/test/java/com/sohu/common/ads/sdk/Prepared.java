/*
 * Clears SdkFactory.prepared, calls prepare and waits until the flag is set again; clearing it
 * first makes the wait follow this call rather than an earlier one.
 */
package com.sohu.common.ads.sdk;

import android.content.Context;

import java.util.concurrent.Callable;

import testsupport.Wait;

/** Prepares the SDK anew for the application of the running test, and waits until it is. */
public class Prepared {
    public static void prepare(Context context, String appid) throws Exception {
        SdkFactory.prepared = false;
        SdkFactory.getInstance().prepare(context, appid);
        Wait.until(new Callable<Boolean>() {
            public Boolean call() {
                return SdkFactory.prepared;
            }
        });
    }
}
