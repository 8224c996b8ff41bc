/*
 * Checked exception whose message says why a call into the ad SDK was refused.
 */
package com.sohu.common.ads.sdk.exception;

/**
 * A call into the ad SDK that can't be carried out.
 */
public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
