/*
 * Turns integer message codes posted to this Handler into AdsManager ad events, running on the
 * Looper given to the constructor. Codes 1 to 6, 8 and 9 each map to one event type.
 */
package com.sohu.common.ads.sdk.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sohu.common.ads.sdk.model.emu.AdEventType;

/**
 * 事件处理
 */
class AdEventHandler extends Handler {

    /**
     * Receives every event dispatched by handleMessage.
     */
    final AdsManager manager;

    AdEventHandler(final AdsManager manager, final Looper looper) {
        // The looper chosen here decides which thread handleMessage and so dispatchEvent run on.
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        // message codes sent by the player callback
        switch (msg.what) {
            case 1:
                manager.dispatchEvent(AdEventType.LOADED);
                break;
            case 2:
                manager.dispatchEvent(AdEventType.STARTED);
                break;
            case 3:
                manager.dispatchEvent(AdEventType.END);
                break;
            case 4:
                manager.dispatchEvent(AdEventType.ALL_ADS_COMPLETED);
                break;
            case 5:
                manager.dispatchEvent(AdEventType.PLAYTIMEOUT);
                break;
            case 6:
                manager.dispatchEvent(AdEventType.ERROR);
                break;
            case 8:
                manager.dispatchEvent(AdEventType.PAUSED);
                break;
            case 9:
                manager.dispatchEvent(AdEventType.RESUMED);
                break;
            // Code 7, or any code not listed above, is dropped without dispatching anything.
            default:
                break;
        }
    }
}
