package com.netease.mobidroid.abtest;

/**
 * Receives a variable's value from DATracker.asyncGetVariable.
 */
public interface AbTestListener<V> {

    void onResult(V value);
}
