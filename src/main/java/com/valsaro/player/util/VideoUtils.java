/*
 * Any nonzero limit, negative included, counts as limited; a null info throws
 * NullPointerException.
 */
package com.valsaro.player.util;

import com.valsaro.player.net.entity.VideoInfo;

public class VideoUtils {

    /**
     * Whether the video API marks the video as limited (by region or rights).
     */
    public static boolean isLimited(VideoInfo info) {
        return info.getLimit() != 0;
    }
}
