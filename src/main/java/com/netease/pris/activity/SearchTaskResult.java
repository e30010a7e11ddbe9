/*
 * Holds one search hit (its text, page number and highlight rectangles) plus a single static
 * current result shared across the process through getCurrent and setCurrent.
 */
package com.netease.pris.activity;

import android.graphics.RectF;

class SearchTaskResult {
    public final String text;
    public final int pageNumber;
    public final RectF[] highlightRects;
    /**
     * Null until setCurrent is first called; each call replaces the previous result.
     */
    private static SearchTaskResult current;

    SearchTaskResult(String text, int pageNumber, RectF[] searchBoxes) {
        this.text = text;
        this.pageNumber = pageNumber;
        this.highlightRects = searchBoxes;
    }

    public static SearchTaskResult getCurrent() {
        return current;
    }

    public static void setCurrent(SearchTaskResult r) {
        current = r;
    }
}
