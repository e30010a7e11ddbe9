package com.cydanex.commonreader.book.builder;

import android.graphics.Canvas;

import com.cydanex.commonreader.book.model.PrisPageInfo;

/** The view that shows the factory's pages; the factory asks it to redraw or lay out again. */
public interface IRenderPage {
    void draw(Canvas canvas);

    /** Draws the page's background; returns how far down its content starts. */
    float drawBackground(Canvas canvas, PrisPageInfo page);

    /** Redraws the shown pages. */
    void redraw();

    void refresh();

    /** Lays the pages out again after their content changed. */
    void refreshPage();

    /** Reopens the current position after the chapter list changed. */
    void reload();

    void invalidateRange(int from, int to);

    void notifyPagesChanged(int from, int count);

    void onPageChanged();

    void onLoadError();

    void scrollBy(int dx, int dy);
}
