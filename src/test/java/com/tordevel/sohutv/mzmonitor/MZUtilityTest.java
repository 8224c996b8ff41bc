/*
 * Robolectric checks of MZUtility's helpers: MD5 and SHA1 hex digests, a Unix timestamp in
 * seconds, and a bounded random number.
 */
package com.tordevel.sohutv.mzmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MZUtilityTest {

    @Test
    public void hashesAreLowerHexAndEmptyInputGivesEmpty() {
        // Digests are compared as lowercase hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MZUtility.MD5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", MZUtility.SHA1("abc"));
        // Empty and null inputs yield "" rather than the digest of empty input.
        assertEquals("", MZUtility.MD5(""));
        assertEquals("", MZUtility.SHA1(null));
    }

    @Test
    public void timestampIsInSecondsAndRandomStaysInRange() {
        long now = System.currentTimeMillis() / 1000;
        // A one-second tolerance covers a second boundary falling between the two clock reads.
        assertTrue(Math.abs(MZUtility.currentUnixTimestamp() - now) <= 1);
        for (int i = 0; i < 100; i++) {
            int n = MZUtility.getRandomNum();
            // A hundred draws probe the half-open range 0 to 9999.
            assertTrue(n >= 0 && n < 10000);
        }
    }
}
