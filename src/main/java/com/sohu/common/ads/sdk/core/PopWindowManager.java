/*
 * Attaches a pause ad view to the caller's container at a given offset, detaching it from any
 * earlier parent first.
 */
package com.sohu.common.ads.sdk.core;

import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows the pause ad's view in the caller's container.
 */
class PopWindowManager {
    private static PopWindowManager instance;

    static synchronized PopWindowManager getInstance() {
        if (instance == null) {
            instance = new PopWindowManager();
        }
        return instance;
    }

    /**
     * Adds the view to the container with its top left corner at location (left, top).
     */
    void openPopWindow(ViewGroup container, PopWindowView view, int[] location) {
        // A view can have only one parent, and addView would throw if this one still had one.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins take effect because the params are FrameLayout's. For example, location {40, 30}
        // puts the view 40 px from the left and 30 px from the top, and location must hold at
        // least two entries.
        params.leftMargin = location[0];
        params.topMargin = location[1];
        container.addView(view, params);
    }
}
