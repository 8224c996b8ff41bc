/*
 * Holds one playlist segment's vid, serial number, duration, source URL and save location as plain
 * mutable fields with getters and setters; nothing here checks or computes a value.
 */
package com.valsaro.player.download;

/**
 * One segment of an m3u8 playlist and where it is saved.
 */
public class M3u8Segment {
    private long vid;
    private String saveDir;
    private String fileName;
    private int serial;
    private float duration;
    private String url;

    public long getVid() {
        return vid;
    }

    public void setVid(long vid) {
        this.vid = vid;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Leaves out saveDir, fileName and duration, so a log line shows only which segment of
        // which vid and its URL.
        return "M3u8Segment [vid=" + vid + ", serial=" + serial + ", url=" + url + "]";
    }
}
