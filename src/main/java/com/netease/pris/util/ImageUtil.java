package com.netease.pris.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.netease.file.StoreFile;

import java.io.IOException;
import java.io.OutputStream;

/** Bitmap helpers: scaling to a box with a centred crop, saving into a cache file. */
public class ImageUtil {

    /**
     * Scales the bitmap to cover width x height and crops the middle; a side of 0 or less keeps
     * the aspect ratio from the other side. Returns the source when no change is needed.
     */
    public static Bitmap scaleAndCropBitmap(Bitmap src, int width, int height) {
        if (src == null || (width <= 0 && height <= 0)) {
            return src;
        }
        int w0 = src.getWidth();
        int h0 = src.getHeight();
        if (width <= 0) {
            width = Math.max(1, w0 * height / h0);
        } else if (height <= 0) {
            height = Math.max(1, h0 * width / w0);
        }
        if (w0 == width && h0 == height) {
            return src;
        }
        float scale = Math.max((float) width / w0, (float) height / h0);
        int cw = Math.min(w0, Math.round(width / scale));
        int ch = Math.min(h0, Math.round(height / scale));
        int left = (w0 - cw) / 2;
        int top = (h0 - ch) / 2;
        Bitmap.Config config = src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap out = Bitmap.createBitmap(width, height, config);
        new Canvas(out).drawBitmap(src, new Rect(left, top, left + cw, top + ch),
                new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    /** Writes the bitmap as JPEG of the given quality into a cache file. */
    public static boolean saveBitmap(Bitmap bitmap, int quality, StoreFile file) {
        if (bitmap == null || file == null) {
            return false;
        }
        OutputStream out = null;
        try {
            file.prepareWrite();
            out = file.openOutputStream(false);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            return false;
        } finally {
            file.release();
            file.finishWrite();
        }
    }
}
