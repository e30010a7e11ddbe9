/*
 * Declares a single callback, onDataChanged, that hands implementers an int tag.
 */
package com.netease.pris;

public interface DataListener {
    void onDataChanged(int tag);
}
