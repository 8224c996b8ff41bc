/*
 * Robolectric checks of DownloadInfo. renew builds a fresh copy carrying the identifying fields
 * and copy fills an existing object, with progress shortened to two decimals. The download-state
 * predicates are checked for which states each one accepts.
 */
package com.valsaro.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadInfoTest {

    @Test
    public void renewAndCopyCarryTheFieldsAndProgressRounds() {
        // Arguments map, by the getters below, to vid, sid, site and definition.
        DownloadInfo origin = new DownloadInfo(12L, 34L, 2, 4);
        origin.setTitle("title");
        origin.setDownloadUrl("http://127.0.0.1/v.mp4");
        origin.setDownloadProgress(0.12345f);
        origin.setDownloadState(DownloadInfo.STATE_FOR_RUNNING);
        origin.setArea("area");

        DownloadInfo renewed = DownloadInfo.renew(origin);
        assertEquals(12L, renewed.getVid());
        assertEquals(34L, renewed.getSid());
        assertEquals(2, renewed.getSite());
        assertEquals(4, renewed.getDefinition());
        assertEquals("title", renewed.getTitle());
        // Progress 0.12345 comes back as 0.12, while area is not carried over and ends null.
        assertEquals(0.12f, renewed.getDownloadProgress(), 0f);
        assertNull(renewed.getArea());
        assertTrue(renewed.isRunning() && renewed.isWaitOrRun());
        // An object built from ids is not a full MP4, unlike one built from a URL.
        assertFalse(renewed.isFullMp4());

        DownloadInfo dest = new DownloadInfo("other");
        dest.setArea("kept");
        // copy overwrites the URL but leaves the destination's own area in place.
        DownloadInfo.copy(origin, dest);
        assertEquals("http://127.0.0.1/v.mp4", dest.getDownloadUrl());
        assertEquals("kept", dest.getArea());
        // renew passes null through.
        assertNull(DownloadInfo.renew(null));
    }

    @Test
    public void completedMeansFullProgressAndStatesAreExclusive() {
        DownloadInfo info = new DownloadInfo("http://127.0.0.1/v.mp4");
        assertTrue(info.isFullMp4());
        info.setDownloadProgress(0.5f);
        // Setting the success state forces progress from 0.5 to 1.0.
        info.setDownloadState(DownloadInfo.STATE_FOR_SUCCESSED);
        assertEquals(1.0f, info.getDownloadProgress(), 0f);
        assertTrue(info.isCompleted());

        info.setDownloadState(DownloadInfo.STATE_FOR_AUTO_STOPPED);
        assertTrue(info.isAutoStopped());
        // Auto-stopped does not count as stopped or canceled, while canceled counts as both and as
        // neither waiting nor failed.
        assertFalse(info.isStopOrCancel());
        info.setDownloadState(DownloadInfo.STATE_FOR_CANCELED);
        assertTrue(info.isStopOrCancel() && info.isCanceled());
        assertFalse(info.isWaitOrRun() || info.isFailed());
    }
}
