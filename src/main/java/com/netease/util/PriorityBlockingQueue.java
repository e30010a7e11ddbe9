package com.netease.util;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * A queue handed out highest priority first, first in first out within one priority; take()
 * waits for an item until the queue is closed.
 */
public class PriorityBlockingQueue<T extends PriorityAlternative> {

    private static class Entry<T> {
        final T item;
        final int priority;

        Entry(T item, int priority) {
            this.item = item;
            this.priority = priority;
        }
    }

    private final LinkedList<Entry<T>> entries = new LinkedList<Entry<T>>();

    private boolean closed;

    public synchronized void put(T item, int priority) {
        int index = 0;
        for (Entry<T> e : entries) {
            if (e.priority < priority) {
                break;
            }
            index++;
        }
        entries.add(index, new Entry<T>(item, priority));
        notify();
    }

    /** The first item, waiting for one; null once the queue is closed or the wait interrupted. */
    public synchronized T take() {
        while (entries.isEmpty() && !closed) {
            try {
                wait();
            } catch (InterruptedException e) {
                return null;
            }
        }
        return entries.isEmpty() ? null : entries.removeFirst().item;
    }

    /** The queued items of the class (they stay queued). */
    public synchronized Vector<T> getItemsOf(Class clazz) {
        Vector<T> items = new Vector<T>();
        for (Iterator<Entry<T>> i = entries.iterator(); i.hasNext();) {
            T item = i.next().item;
            if (clazz.isInstance(item)) {
                items.add(item);
            }
        }
        return items;
    }

    public synchronized void clear() {
        entries.clear();
    }

    /** Wakes every waiting take(), which then answers null. */
    public synchronized void close() {
        closed = true;
        notifyAll();
    }
}
