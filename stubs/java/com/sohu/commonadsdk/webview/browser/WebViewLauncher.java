package com.sohu.commonadsdk.webview.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the maker's ad web view, which can't be had: it starts a view of the landing page.
 */
public class WebViewLauncher {

    public static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
