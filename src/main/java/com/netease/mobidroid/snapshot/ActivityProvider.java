package com.netease.mobidroid.snapshot;

import java.util.Collection;

/**
 * Hands out the activities that are shown.
 */
public interface ActivityProvider<T> {

    Collection<T> getActivities();
}
