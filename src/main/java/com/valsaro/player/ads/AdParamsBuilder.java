/*
 * Collects string request parameters in a map through chained setters and hands out copies. Every
 * builder starts with the position type, platform and offline flag.
 */
package com.valsaro.player.ads;

import java.util.HashMap;

/**
 * Builds the parameters of an ad request for a video.
 */
public class AdParamsBuilder {
    private final HashMap<String, String> params = new HashMap<String, String>();

    /**
     * @param pt the ad's position type
     * @param plat the platform
     * @param offline 1 for the ad of a downloaded video
     */
    public AdParamsBuilder(int pt, int plat, int offline) {
        params.put("pt", String.valueOf(pt));
        params.put("plat", String.valueOf(plat));
        params.put("offline", String.valueOf(offline));
    }

    private AdParamsBuilder put(String key, String value) {
        // null is stored as "", so every key that is set is present in the built map. Setting a
        // key again overwrites it.
        params.put(key, value == null ? "" : value);
        return this;
    }

    public AdParamsBuilder setVid(long vid) {
        return put("vid", String.valueOf(vid));
    }

    public AdParamsBuilder setSid(long sid) {
        return put("sid", String.valueOf(sid));
    }

    public AdParamsBuilder setCateCode(String cateCode) {
        return put("catecode", cateCode);
    }

    public AdParamsBuilder setDuration(String duration) {
        return put("duration", duration);
    }

    public AdParamsBuilder setArea(String area) {
        return put("area", area);
    }

    public AdParamsBuilder setTvid(String tvid) {
        return put("tvid", tvid);
    }

    public HashMap<String, String> build() {
        // Returns a copy, so later setters do not change maps already built. For example, new
        // AdParamsBuilder(1, 2, 0).setVid(5).build() gives pt=1, plat=2, offline=0, vid=5.
        return new HashMap<String, String>(params);
    }
}
