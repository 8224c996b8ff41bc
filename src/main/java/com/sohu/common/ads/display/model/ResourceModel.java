/*
 * Holds a loaded display ad as two maps: the data used to track its later events and its material.
 */
package com.sohu.common.ads.display.model;

import java.util.HashMap;

/**
 * A loaded display ad: the tracking data of its later events and its material.
 */
public class ResourceModel {
    public HashMap<String, String> trackingMap;
    public HashMap<String, String> resourceMap;
}
