package com.netease.pris.activity.view;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * One zoomed patch of a PDF page to render off the UI thread: the target bitmap, the patch size,
 * its area in the view, its origin on the scaled page and the scaled page size.
 */
public class PatchInfo {

    public final Bitmap bitmap;
    public final Point size;
    public final Rect area;
    public final Point origin;
    public final Point scaledSize;

    public PatchInfo(Bitmap bitmap, Point size, Rect area, Point origin, Point scaledSize) {
        this.bitmap = bitmap;
        this.size = size;
        this.area = area;
        this.origin = origin;
        this.scaledSize = scaledSize;
    }
}
