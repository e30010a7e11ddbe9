package com.netease.ad.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The rotations of all controllers, one per category and location.
 */
public class AdRollsCtrl {

    private static final List<RollsItem> ROLLS = new ArrayList<RollsItem>();

    public static synchronized RollsItem getRolls(String category, String location) {
        for (RollsItem item : ROLLS) {
            if (item.category.equals(category) && item.location.equals(location)) {
                return item;
            }
        }
        RollsItem item = new RollsItem(category, location);
        ROLLS.add(item);
        return item;
    }

    public static synchronized void remove(RollsItem item) {
        ROLLS.remove(item);
    }

    public static synchronized void clear() {
        ROLLS.clear();
    }

    /**
     * Starts every rotation over, as after the ad cache was emptied.
     */
    public static synchronized void clearCache() {
        for (RollsItem item : ROLLS) {
            item.reset();
        }
    }
}
