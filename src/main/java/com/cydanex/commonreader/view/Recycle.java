package com.cydanex.commonreader.view;

import com.cydanex.commonreader.book.model.PrisPageInfo;

/**
 * The window of laid-out pages that the page view shows, kept by the page factory. Positions run
 * from 0 to size2() - 1; getItem(-1) and getItem(size2()) fetch and add the pages before and
 * after the window.
 */
public interface Recycle extends Iterable<PrisPageInfo> {
    Object getItem(int pos);

    Object get(int i);

    Object getFirst();

    Object getLast();

    Object getCurrent();

    Object getNext();

    Object remove(int i);

    int indexOf(Object page);

    int getChapterIndex(Object page);

    int size2();

    boolean isEmpty();

    void clear();

    /** Puts a page laid out again in the window: direction 0 replaces, -1 and 1 refresh the side. */
    void insertPageAt(PrisPageInfo page, int direction);

    /** Moves the page at index by offset along the reading direction; returns what it used. */
    int shiftPageOffset(int index, int offset);
}
