/*
 * Robolectric round trip of PlayHistoryExtra through Parcel: a blank instance is read from zeros,
 * given a vid and a played time, written out, and read back.
 */
package com.sohu.valsaro.models;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayHistoryExtraTest {

    @Test
    public void parcelRoundTripKeepsVidAndPlayedTime() {
        // A long then an int, both zero, are enough for createFromParcel to build a blank
        // instance.
        Parcel in = Parcel.obtain();
        in.writeLong(0L);
        in.writeInt(0);
        // Rewinding is required, or the read would start after the written data.
        in.setDataPosition(0);
        PlayHistoryExtra extra = PlayHistoryExtra.CREATOR.createFromParcel(in);
        extra.setVid(9876543210L);
        extra.setPlayedTime(321);

        Parcel parcel = Parcel.obtain();
        extra.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PlayHistoryExtra back = PlayHistoryExtra.CREATOR.createFromParcel(parcel);
        assertEquals(9876543210L, back.getVid());
        assertEquals(321, back.getPlayedTime());
        // newArray must return an array of exactly the requested length.
        assertEquals(2, PlayHistoryExtra.CREATOR.newArray(2).length);
    }
}
