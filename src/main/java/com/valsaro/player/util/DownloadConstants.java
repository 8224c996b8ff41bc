/*
 * Holds two one-day spans in milliseconds and two clock readings, used to decide when a count
 * resets or an install may happen again.
 */
package com.valsaro.player.util;

import java.util.Calendar;

public class DownloadConstants {
    /**
     * The daily OAD count is reset this long after the last reset time.
     */
    public static final long RESET_INTERVAL = 24 * 60 * 60 * 1000L;
    /**
     * An APK that is already downloaded is installed at most once in this time.
     */
    public static final long INSTALL_INTERVAL = 24 * 60 * 60 * 1000L;

    /**
     * The start of today, so that resets follow midnight.
     */
    public static long getResetTime() {
        // Uses the default time zone, so at 15:42 local time it returns 00:00:00.000 of the same
        // local day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
