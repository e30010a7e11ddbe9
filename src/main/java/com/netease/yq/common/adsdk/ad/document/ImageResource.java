/*
 * Draws four white navigation icons (back, forward, reload, skip) into square ARGB_4444 bitmaps
 * and hands them out through getters. createIcons must run before the getters return anything but
 * null. It allocates and paints all four bitmaps once, and later calls keep the existing bitmaps
 * even when a different size is passed.
 */
package com.netease.yq.common.adsdk.ad.document;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class ImageResource {
    /**
     * Package-private and null until createIcons runs; a non-null backIcon is what createIcons
     * takes to mean the icons already exist.
     */
    Bitmap backIcon;
    Bitmap forwardIcon;
    Bitmap reloadIcon;
    Bitmap skipIcon;

    Bitmap extraIcon = null;

    /**
     * Paints a left-pointing arrow: a triangle with its tip at the middle of the left edge and its
     * base on the vertical line x = iconSize/2, plus a bar from that line to the right edge
     * covering the middle half of the height. For iconSize 48 the triangle spans x 0 to 24 and the
     * bar is the rectangle (24, 12) to (48, 36).
     */
    private void drawBackIcon(int iconSize) {
        Canvas canvas = new Canvas(backIcon);
        canvas.drawColor(0x00000000);

        Paint paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        Path polygonPath  = new Path();
        polygonPath.moveTo(0, iconSize/2);
        polygonPath.lineTo( iconSize/2, 0);
        polygonPath.lineTo( iconSize/2, iconSize);
        polygonPath.lineTo(0, iconSize/2);
        polygonPath.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(polygonPath, paint);
        {
            Rect rect = new Rect(iconSize/2, iconSize / 4, iconSize, 3 * iconSize / 4);
            canvas.drawRect(rect, paint);
        }
    }

    /**
     * Strokes a bracket of width iconSize/6 along the top, right and bottom edges starting at x =
     * iconSize/3, then fills a right-pointing arrow whose tip sits half a stroke inside the right
     * edge. For iconSize 48: stroke 8, arrow tip at x 44, arrow base at x 28 spanning y 4 to 44,
     * and shaft rectangle (0, 16) to (28, 32).
     */
    private void drawSkipIcon(int iconSize) {
        Canvas canvas = new Canvas(skipIcon);
        canvas.drawColor(0x00000000);

        Paint paint = new Paint();
        int strokeWidth = iconSize / 6;
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);

        {
            //画竖线
            Path path  = new Path();
            int lineLen = iconSize / 3;
            path.moveTo(lineLen, 0);
            path.lineTo(iconSize, 0);
            path.lineTo(iconSize, iconSize );
            path.lineTo(lineLen, iconSize  );
            canvas.drawPath(path, paint);
        }
        // Switches to fill with stroke width 1 so the arrowhead and shaft come out as solid shapes
        // rather than outlines.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        {
            Path polygonPath  = new Path();

            polygonPath.moveTo(iconSize- strokeWidth/2 , iconSize/2);
            polygonPath.lineTo( iconSize- strokeWidth/2 -iconSize / 3, iconSize/12);
            polygonPath.lineTo( iconSize- strokeWidth/2 -iconSize / 3, 11 * iconSize/12);
            polygonPath.lineTo(iconSize- strokeWidth/2 , iconSize/2);
            polygonPath.setFillType(Path.FillType.EVEN_ODD);
            canvas.drawPath(polygonPath, paint);

            Rect rect = new Rect(0, iconSize / 3, iconSize- strokeWidth/2 -iconSize / 3, iconSize * 2 / 3);
            canvas.drawRect(rect, paint);
        }
    }
    /**
     * Mirror of drawBackIcon: the tip is at the middle of the right edge and the bar runs from the
     * left edge to x = iconSize/2.
     */
    private void drawForwardIcon(int iconSize) {
        Canvas canvas = new Canvas(forwardIcon);
        canvas.drawColor(0x00000000);

        Paint paint = new Paint();
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.FILL);
        Path polygonPath  = new Path();
        polygonPath.moveTo(iconSize, iconSize/2);
        polygonPath.lineTo( iconSize/2, 0);
        polygonPath.lineTo( iconSize/2, iconSize);
        polygonPath.lineTo(iconSize, iconSize/2);
        polygonPath.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(polygonPath, paint);
        {
            Rect rect = new Rect(0, iconSize / 4, iconSize/2, 3 * iconSize / 4);
            canvas.drawRect(rect, paint);
        }
    }

    /**
     * Draws an open circle with a small arrowhead at its upper right. The arc's bounds are inset
     * by half a stroke so the stroked line stays inside the bitmap, and it sweeps 330 degrees
     * clockwise starting 20 degrees below the positive x axis, leaving a 30 degree gap on the
     * right. For iconSize 48: stroke 8, arrowWidth 18, and the arrowhead is a stroked triangle
     * with corners (48, 18), (48, 6) and (36, 18).
     */
    private void drawReloadIcon(int iconSize) {
        Canvas canvas = new Canvas(reloadIcon);
        canvas.drawColor(0x00000000);

        Paint paint = new Paint();
        int strokeWidth = iconSize / 6;
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        int arrowWidth = iconSize * 3 / 8;

        {
            //画箭头
            Path path  = new Path();
            path.moveTo(iconSize, arrowWidth);
            path.lineTo(iconSize, arrowWidth - iconSize / 4);
            path.lineTo(iconSize - iconSize / 4, arrowWidth  );
            path.lineTo(iconSize, arrowWidth  );
            path.setFillType(Path.FillType.EVEN_ODD);
            canvas.drawPath(path, paint);
        }

        {
            //画箭头圆角
            canvas.drawArc(new RectF(strokeWidth / 2, strokeWidth / 2, iconSize - strokeWidth / 2, iconSize - strokeWidth / 2), 20, 330, false, paint);
        }
    }

    /**
     * Only the first call allocates; later calls return at once, so the icons keep the first
     * iconSize. iconSize must be positive, because Bitmap.createBitmap throws
     * IllegalArgumentException for zero or negative dimensions.
     */
    public void createIcons(int iconSize) {
        if(backIcon != null) return; //已经获取到图片资源
        // backIcon is assigned before the other three, so if a later allocation throws, the next
        // call sees backIcon set and returns early, leaving the remaining icons null.
        backIcon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_4444);
        drawBackIcon(iconSize);

        forwardIcon = Bitmap.createBitmap( iconSize, iconSize, Bitmap.Config.ARGB_4444);
        drawForwardIcon(iconSize);

        reloadIcon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_4444);
        drawReloadIcon(iconSize);

        skipIcon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_4444);
        drawSkipIcon(iconSize);
    }
    /**
     * Returns null until createIcons has run.
     */
    public Bitmap getBackIcon() {
        return backIcon;
    }

    public Bitmap getSkipIcon() {
        return skipIcon;
    }

    public Bitmap getForwardIcon() {
        return forwardIcon;
    }

    public Bitmap getReloadIcon() {
        return reloadIcon;
    }
}
