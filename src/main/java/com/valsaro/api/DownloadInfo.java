/*
 * Holds the state of one download task: ids, save location, sizes, progress, play position and a
 * numeric state code. The is* methods turn that code into predicates. getDownloadProgress forces
 * progress to 1.0 once the state is successful. renew builds a new instance from an existing one,
 * and copy overwrites a target from a source. Both go through getters and setters, so progress is
 * re-rounded on the way. Neither carries over mDownloadVideoType, mDownloadedTimeLength,
 * mDownloadBeginning, mExceptionCode, area or tvid.
 */
package com.valsaro.api;

import com.valsaro.player.util.Logger;

public class DownloadInfo {
	private static final String TAG = "DownloadInfo";

	/**
	 * The state codes run from 3 to 9, and none of them is 0. A new instance starts with
	 * mDownloadState 0, so every is* predicate returns false until a state is set.
	 */
	public static final int STATE_FOR_WAITTING = 3;
	public static final int STATE_FOR_RUNNING = 4;
	public static final int STATE_FOR_STOPPED = 5;
    public static final int STATE_FOR_CANCELED = 6;
    public static final int STATE_FOR_SUCCESSED = 7;
    public static final int STATE_FOR_FAILED = 8;
    public static final int STATE_FOR_AUTO_STOPPED = 9;

    /**
     * A new instance defaults to the M3U8 type. Nothing else in this class reads this value.
     */
    public static final int DOWNLOAD_TYPE_M3U8 = 1;
    public static final int DOWNLOAD_TYPE_MP4 = 0;

	private long mTaskId;
	
	private long mVid;
	private long mSid;
	
	/**
	 * Both constructors start from these defaults (site 1, definition 2). The four-argument
	 * constructor overwrites the site and definition; the URL constructor keeps them.
	 */
	private int mSite = 1;
	private int mDefinition = 2;
	private int mDownloadVideoType = DOWNLOAD_TYPE_M3U8;
	
	private String mAppKey;
	private String mPartner;
	private String mSaveDir;
	private String mSaveFileName;
	private String mTitle;
	private float mDownloadedTimeLength;
	private long mDownloadBeginning;
	private int timeLength;
	private int mJI;
	private float downloadProgress;//下载进度
	private long mDownloadedSize;
	private long mTotalFileSize;
	private int mDownloadState;
	private String mVideoIconPath;
	private int mExceptionCode;
	private long mPlayPosition; // 最后播放位点

	private String cateCode;
	private String area; // 地区code
	private String tvid;
	private String duration;

	private String mDownloadUrl;

	/**
	 * Leaves mVid at 0, so isFullMp4 returns true for instances built this way unless setVid is
	 * called later.
	 */
	public DownloadInfo(String downloadUrl) {
		mDownloadUrl = downloadUrl;
	}

	public DownloadInfo(long vid, long sid, int site, int definition) {
		mVid = vid;
		mSid = sid;
		mSite = site;
		mDefinition = definition;
	}

	public void setPartner(String partner) {
		this.mPartner = partner;
	}
	
	
	public int getDownloadState() {
		return mDownloadState;
	}
	public void setDownloadState(int downloadState) {
		mDownloadState = downloadState;
	}
	public String getTitle() {
		return mTitle;
	}
	public void setTitle(String title) {
		mTitle = title;
	}
	public float getDownloadProgress() {
		// Writes 1.0 into the field as a side effect. Once this getter has run on a completed
		// task, the stored value stays 1.0 even if the state changes afterwards.
		if(isCompleted()) {
			downloadProgress = 1.0f;
		}
		return downloadProgress;
	}
	public void setDownloadProgress(float downloadProgress) {
		//处理成2位小数
		this.downloadProgress = (float) (Math
				.round(downloadProgress * 100) / 100.0f);
	}
	
	public void setmDownloadBeginning(long mDownloadBeginning) {
		this.mDownloadBeginning = mDownloadBeginning;
	}
	public float getmDownloadedTimeLength() {
		return mDownloadedTimeLength;
	}
	public void setmDownloadedTimeLength(float mDownloadedTimeLength) {
		this.mDownloadedTimeLength = mDownloadedTimeLength;
	}

	public long getmDownloadBeginning() {
		return mDownloadBeginning;
	}

	public int getTimeLength() {
		return timeLength;
	}

	public void setTimeLength(int timeLength) {
		this.timeLength = timeLength;
	}

	public void setSaveDir(String saveDir) {
		this.mSaveDir = saveDir;
	}
	public String getSaveDir() {
		return mSaveDir;
	}
	
	public int getmJI() {
		return mJI;
	}

	public void setmJI(int mJI) {
		this.mJI = mJI;
	}
	
	public void setSaveFileName(String saveFileName) {
		mSaveFileName = saveFileName;
	}
	public String getSaveFileName() {
		return mSaveFileName;
	}
	public void setDownloadUrl(String downloadUrl) {
		mDownloadUrl = downloadUrl;
	}
	public String getDownloadUrl() {
		return mDownloadUrl;
	}
	public void setDownloadedSize(long downloadedSize) {
		mDownloadedSize = downloadedSize;
	}
	public long getDownloadedSize() {
		return mDownloadedSize;
	}
	public void setTotalFileSize(long totalFileSize) {
		mTotalFileSize = totalFileSize;
	}
	public long getTotalFileSize() {
		return mTotalFileSize;
	}
	public long getTaskId() {
		return mTaskId;
	}
	public void setTaskId(long taskId) {
		this.mTaskId = taskId;
	}
	public String getAppKey() {
		return mAppKey;
	}
	public void setAppKey(String appKey) {
		mAppKey = appKey;
	}
	
	public String getVideoIconPath() {
		return mVideoIconPath;
	}
	
	public void setVideoIconPath(String videoIconPath) {
		this.mVideoIconPath = videoIconPath;
	}

	/**
	 * Package-private, so only classes in com.valsaro.api can set the exception code.
	 */
	void setExceptionCode(int exceptionCode) {
		mExceptionCode = exceptionCode;
	}
	public int getExceptionCode() {
		return mExceptionCode;
	}

	public long getPlayPosition() {
		return mPlayPosition;
	}

	public void setPlayPosition(long playPosition) {
		this.mPlayPosition = playPosition;
	}

	public long getVid() {
		return mVid;
	}
	public int getDefinition() {
		return mDefinition;
	}
	public void setDefinition(int definition) {
		mDefinition = definition;
	}
	public void setVid(long vid) {
		mVid = vid;
	}
	public long getSid() {
		return mSid;
	}
	public void setSid(long sid) {
		mSid = sid;
	}
	public String getPartner() {
		return mPartner;
	}
	
	public boolean isWaitOrRun() {
		// Covers only codes 3 and 4.
		return isWaitting() || isRunning();
	}

	public boolean isStopOrCancel() {
		// Covers codes 5 and 6 only. An auto-stopped task (code 9) does not count here; use
		// isAutoStopped for it.
		return mDownloadState == STATE_FOR_STOPPED || mDownloadState == STATE_FOR_CANCELED;
	}

	public boolean isWaitting() {
		return (mDownloadState == STATE_FOR_WAITTING);
	}

	public boolean isRunning() {
		return (mDownloadState == STATE_FOR_RUNNING);
	}
	
	public boolean isStopped(){
		return (mDownloadState == STATE_FOR_STOPPED);
	}

	public boolean isAutoStopped(){
		return (mDownloadState == STATE_FOR_AUTO_STOPPED);
	}
	
    public boolean isCanceled() {
        return (mDownloadState == STATE_FOR_CANCELED);
    }
    public boolean isCompleted() {
        return (mDownloadState == STATE_FOR_SUCCESSED);
    }
    public boolean isFailed() {
        return (mDownloadState ==STATE_FOR_FAILED);
    }
    
    public boolean isFullMp4() {
    	// The answer depends on mVid alone, not on mDownloadVideoType. Any task with vid 0 is
    	// reported as full MP4, whatever its type code.
    	if(mVid == 0) {
    		return true;
    	} 
    	
    	return false;
    }

	public int getSite() {
		return mSite;
	}

	public void setSite(int site) {
		this.mSite = site;
	}

	public int getDownloadVideoType() {
		return mDownloadVideoType;
	}

	public void setDownloadVideoType(int downloadVideoType) {
		mDownloadVideoType = downloadVideoType;
	}

	public String getCateCode() {
		return cateCode;
	}

	public void setCateCode(String cateCode) {
		this.cateCode = cateCode;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getTvid() {
		return tvid;
	}

	public void setTvid(String tvid) {
		this.tvid = tvid;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	static public DownloadInfo renew(DownloadInfo origin) {
		// A null origin is logged and gives null rather than throwing, so callers must check the
		// result.
		if(origin == null) {
			Logger.info(TAG, "the original DownloadInfo is null");
			return null;
		}

		// Starting from the URL constructor means site and definition begin at their defaults. The
		// fields not copied below keep those defaults: for example, the new instance has type M3U8
		// and exception code 0.
		DownloadInfo info = new DownloadInfo(null);
		info.setAppKey(origin.getAppKey());
		info.setDefinition(origin.getDefinition());
		info.setDownloadedSize(origin.getDownloadedSize());
		// The value goes through the origin's getter, so a completed origin yields 1.0 even if its
		// stored field was lower. The setter then re-rounds it to two decimals.
		info.setDownloadProgress(origin.getDownloadProgress());
		info.setDownloadState(origin.getDownloadState());
		info.setDownloadUrl(origin.getDownloadUrl());
		info.setmJI(origin.getmJI());
		info.setPartner(origin.getPartner());
		info.setPlayPosition(origin.getPlayPosition());
		info.setSaveDir(origin.getSaveDir());
		info.setSaveFileName(origin.getSaveFileName());
		info.setSid(origin.getSid());
		info.setSite(origin.getSite());
		info.setTaskId(origin.getTaskId());
		info.setTimeLength(origin.getTimeLength());
		info.setTitle(origin.getTitle());
		info.setTotalFileSize(origin.getTotalFileSize());
		info.setVid(origin.getVid());
		info.setVideoIconPath(origin.getVideoIconPath());
		info.setCateCode(origin.getCateCode());
		info.setDuration(origin.getDuration());
		return info;
	}

	static public void copy(DownloadInfo src, DownloadInfo dest) {
		// There is no null check here. Both arguments must be non-null, or the first line throws
		// NullPointerException. Fields that are not copied keep dest's old values.
		dest.setAppKey(src.getAppKey());
		dest.setDefinition(src.getDefinition());
		dest.setDownloadedSize(src.getDownloadedSize());
		dest.setDownloadProgress(src.getDownloadProgress());
		dest.setDownloadState(src.getDownloadState());
		dest.setDownloadUrl(src.getDownloadUrl());
		dest.setmJI(src.getmJI());
		dest.setPartner(src.getPartner());
		dest.setPlayPosition(src.getPlayPosition());
		dest.setSaveDir(src.getSaveDir());
		dest.setSaveFileName(src.getSaveFileName());
		dest.setSid(src.getSid());
		dest.setSite(src.getSite());
		dest.setTaskId(src.getTaskId());
		dest.setTimeLength(src.getTimeLength());
		dest.setTitle(src.getTitle());
		dest.setTotalFileSize(src.getTotalFileSize());
		dest.setVid(src.getVid());
		dest.setVideoIconPath(src.getVideoIconPath());
		dest.setCateCode(src.getCateCode());
		dest.setDuration(src.getDuration());
	}

	@Override
	public String toString() {
		// Reads the raw downloadProgress field rather than the getter. A completed task can
		// therefore print an older progress until getDownloadProgress has run. The type code,
		// area, tvid and URL are not printed.
		return "DownloadInfo [mTaskId=" + mTaskId + ", mVid=" + mVid
				+ ", mSid=" + mSid + ", mDefinition=" + mDefinition
				+ ", mAppKey=" + mAppKey + ", mPartner=" + mPartner
				+ ", mSaveDir=" + mSaveDir + ", mSaveFileName="
				+ mSaveFileName + ", mTitle=" + mTitle
				+ ", mDownloadedTimeLength=" + mDownloadedTimeLength
				+ ", mDownloadBeginning=" + mDownloadBeginning
				+ ", timeLength=" + timeLength + ", mJI=" + mJI
				+ ", downloadProgress=" + downloadProgress
				+ ", mDownloadedSize=" + mDownloadedSize + ", mTotalFileSize="
				+ mTotalFileSize + ", mDownloadState=" + mDownloadState
				+ ", mVideoIconPath=" + mVideoIconPath + ", mExceptionCode="
				+ mExceptionCode + ", mPlayPosition=" + mPlayPosition
				+ ", cateCode=" + cateCode + ", duration=" + duration
				+ ", mSite=" + mSite + "]";
	}
}
