package com.sohu.commonadsdk.webview.settings;

/**
 * Stand-in for the maker's ad web view settings, which can't be had: the user agent its pages use.
 */
public class WebViewSettings {
    public static String userAgent;
}
