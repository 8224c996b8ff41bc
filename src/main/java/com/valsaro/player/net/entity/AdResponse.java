/*
 * Collects AdItems in a list, and getItems returns that same list, so callers add to it directly.
 */
package com.valsaro.player.net.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The server ads' answer: its items.
 */
public class AdResponse {
    private final List<AdItem> items = new ArrayList<AdItem>();

    public List<AdItem> getItems() {
        return items;
    }
}
