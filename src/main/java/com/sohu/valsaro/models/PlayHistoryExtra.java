/*
 * Carries a video id and a played time between Android components as a Parcelable. The Parcel
 * constructor reads the values in the same order that writeToParcel writes them: the long first,
 * then the int.
 */
package com.sohu.valsaro.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayHistoryExtra implements Parcelable {
	
	public static final Creator<PlayHistoryExtra> CREATOR = new Creator<PlayHistoryExtra>() {  
        
        
        @Override  
        public PlayHistoryExtra[] newArray(int size) {  
            return new PlayHistoryExtra[size];  
        }  
      
        @Override  
        public PlayHistoryExtra createFromParcel(Parcel in) {  
            return new PlayHistoryExtra(in);  
        }  
    };

	private long vid;

	private int playedTime;

	
	
	public PlayHistoryExtra(Parcel in) {
		// This order must match writeToParcel. Swapping the readLong and readInt would misalign
		// the parcel and yield wrong values for both fields.
		vid = in.readLong();
		playedTime = in.readInt() ;
	}

	
	public long getVid() {
		return vid;
	}

	public void setVid(long vid) {
		this.vid = vid;
	}

	

	public int getPlayedTime() {
		return playedTime;
	}

	public void setPlayedTime(int playedTime) {
		this.playedTime = playedTime;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(vid);
		dest.writeInt(playedTime);
	}
}
