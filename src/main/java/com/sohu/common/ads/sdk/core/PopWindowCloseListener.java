/*
 * Handles a tap on the pause-ad close button by forwarding it to the listener's onDismiss.
 */
package com.sohu.common.ads.sdk.core;

import android.view.View;

/**
 * 关闭
 */
class PopWindowCloseListener implements View.OnClickListener {

    final PopWindowView banner;
    final PopWindowActionCallback listener;

    PopWindowCloseListener(PopWindowView banner, PopWindowActionCallback listener) {
        this.banner = banner;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With a null listener, the close tap does nothing.
        if (listener != null) {
            listener.onDismiss();
        }
    }

}
