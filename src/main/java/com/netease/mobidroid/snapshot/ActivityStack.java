package com.netease.mobidroid.snapshot;

import java.util.Collection;
import java.util.LinkedList;

/**
 * The shown activities in the order they came up; the last is on top.
 */
public class ActivityStack<T> implements ActivityProvider<T> {

    private final LinkedList<T> list = new LinkedList<T>();

    public synchronized void add(T item) {
        list.remove(item);
        list.add(item);
    }

    public synchronized void remove(T item) {
        list.remove(item);
    }

    public synchronized boolean isEmpty() {
        return list.isEmpty();
    }

    public LinkedList<T> getList() {
        return list;
    }

    @Override
    public Collection<T> getActivities() {
        return list;
    }
}
