package com.netease.ad.util;

import com.netease.ad.document.AdItem;

import java.util.List;

/**
 * The rotation of one category and location: with rolls slots, each getLoopItem returns the next
 * ad in turn. The position is kept while the server's ad set (its hash) stays the same.
 */
public class RollsItem {

    final String category;
    final String location;
    private List<AdItem> items;
    private String adHash;
    private int rolls;
    private int position;

    RollsItem(String category, String location) {
        this.category = category;
        this.location = location;
    }

    public synchronized void init(List<AdItem> items, String adHash, int rolls) {
        if (adHash == null || !adHash.equals(this.adHash)) {
            position = 0;
        }
        this.items = items;
        this.adHash = adHash;
        this.rolls = rolls;
    }

    public synchronized AdItem getLoopItem() {
        if (items == null || items.isEmpty()) {
            return null;
        }
        int slots = rolls > 0 ? Math.min(rolls, items.size()) : items.size();
        AdItem item = items.get(position % slots);
        position = (position + 1) % slots;
        return item;
    }

    synchronized void reset() {
        position = 0;
        adHash = null;
    }
}
