package com.sohu.player;

import java.io.File;

/**
 * Stand-in for the native P2P engine, which can't be had. It keeps what it is given: init's
 * arguments, and the network type and allow flag of p2pSetNetworkType.
 */
public class SohuOfflineDownload {
    private static SohuOfflineDownload instance;
    public String cacheDir;
    public String version;
    public String deviceId;
    public String osVersion;
    public String appKey;
    public String partner;
    public int netType = -1;
    public int allow = -1;

    public static synchronized SohuOfflineDownload getInstance() {
        if (instance == null) {
            instance = new SohuOfflineDownload();
        }
        return instance;
    }

    /**
     * The start time, or -1 when the cache folder is missing.
     */
    public long init(String cacheDir, String version, String deviceId, String osVersion, String appKey,
                     String partner, int netType) {
        this.cacheDir = cacheDir;
        this.version = version;
        this.deviceId = deviceId;
        this.osVersion = osVersion;
        this.appKey = appKey;
        this.partner = partner;
        this.netType = netType;
        return new File(cacheDir).isDirectory() ? System.currentTimeMillis() : -1;
    }

    public void p2pSetNetworkType(int type, int allow, String extra) {
        this.netType = type;
        this.allow = allow;
    }
}
