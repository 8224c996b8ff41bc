/*
 * Builds the pause ad's view from an image and a close button, and passes its outcome to the
 * PopWindowActionCallback given at construction. show fetches the ad's static image on a
 * background thread and posts the result to the main thread, where the image is set and onOpen is
 * reported, or onCancel is reported when no bitmap was obtained. Clicks on the image and on the
 * button go to PopWindowClickListener and PopWindowCloseListener.
 */
package com.sohu.common.ads.sdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sohu.common.ads.sdk.log.Logger;
import com.sohu.common.ads.sdk.model.AdCommon;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The pause ad's view: the ad's static image and a close button over its top right corner.
 */
class PopWindowView extends FrameLayout {

    /**
     * Set by show before the image is fetched, so it is already current when the image is clicked.
     */
    AdCommon ad;
    final ImageView image;
    final Button close;
    private final PopWindowActionCallback listener;

    PopWindowView(Context context, PopWindowActionCallback listener) {
        super(context);
        this.listener = listener;
        image = new ImageView(context);
        image.setOnClickListener(new PopWindowClickListener(this));
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new PopWindowCloseListener(this, listener));
        // Added after the image, so FrameLayout draws it on top.
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 53));
    }

    /**
     * Loads the ad's static image off the main thread, then opens the view, or cancels when the
     * image can't be had.
     */
    void show(final AdCommon ad) {
        this.ad = ad;
        // Views may only be touched on the main thread, so the result is posted to a handler on
        // the main looper.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network access happens off the main thread.
                final Bitmap bitmap = loadImage(ad.getStaticResource());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap covers a failed connection, a non-200 status and data that
                        // cannot be decoded.
                        if (bitmap == null) {
                            listener.onCancel();
                        } else {
                            image.setImageBitmap(bitmap);
                            listener.onOpen();
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap loadImage(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != 200) {
                return null;
            }
            InputStream in = connection.getInputStream();
            // decodeStream returns null when the bytes are not an image it can decode.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            Logger.log("PopWindowView loadImage exception " + e);
            return null;
        }
    }
}
