package com.sohu.player;

/**
 * 搜狐播放器播放条目，播放器需要用来播放的视频数据结构
 */
public class SohuMediaPlayerItem {

    /**
     * 视频播放的本地播放路径，可以是文件也可以是网络视频的URL
     */
    public String path;
    /**
     * 当播放网络视频时，视屏的标识
     */
    public String vid;

    /**
     * 当播放网络视频时，视频所属网站的标识
     */
    public String site;
    
    /**
     * 当播放网络视频时，视频所属的其他标识
     */
    public String idOther;

    /**
     * 要求播放起始的位置
     */
    public int startPos;
    
    /**
     * 要求播放的文件类型
     */
    public int defType;
    
    /**
     *是否使用P2P缓存本地播放
     */
    public boolean isP2PCacheVideo;
    
    /**
     * 是否需要调起P2P服务
     */
    public int isStartServer;
    
    /**
     * 是否与其他播放器画面重叠，非0时切换播放器会移动其他播放器的画面
     */
    public int isOverlap;

    /**
     * 是否是360视频
     */
    public boolean is360Vr = false;

    /**
     * m3u8的加密key
     */
    public String m3u8Key;
    
    /**
     * 是否是直播类视频，默认为false；
     */
    public boolean isLiveMedia = false;
    
    /**
     * 解码类型
     */
    public int decodeType;
}
