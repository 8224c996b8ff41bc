package com.valsaro.player.util;

import com.valsaro.player.common.DeviceInfo;

public class UrlUtil {

    /**
     * The URL with the download arguments appended: whether it is fetched for a download, and the
     * device id.
     */
    public static String appendDownloadArgs(String url, boolean isDownload) {
        return url + (url.contains("?") ? "&" : "?") + "download=" + (isDownload ? 1 : 0)
                + "&uid=" + DeviceInfo.getInstance().getDeviceId();
    }
}
