package com.netease.pris.book.formats.pdf;

import android.graphics.RectF;

/** Where a link sits on a PDF page, in page points. */
public class LinkInfo extends RectF {
    public LinkInfo(RectF bounds) {
        super(bounds);
    }
}
