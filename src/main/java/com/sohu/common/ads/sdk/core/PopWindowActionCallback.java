/*
 * PopWindowView reports its outcome through these three calls.
 */
package com.sohu.common.ads.sdk.core;

/**
 * What the pause ad's view reports: closed, image ready to open, or image not to be had.
 */
interface PopWindowActionCallback {
    void onDismiss();

    void onOpen();

    void onCancel();
}
