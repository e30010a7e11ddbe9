package com.netease.k2pdfopt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflows one rendered PDF page into pages of the reader's size. The k2pdfopt native library is
 * not available here, so the reflow runs in Java: the page's text rows (runs of pixel rows that
 * hold ink) are cut out, scaled to the output width and laid one under another into as many
 * output pages as they fill, written as "1.bmp", "2.bmp"... in the output folder. A page with no
 * ink gives one empty (54-byte) bitmap, which the reader replaces by the whole page.
 */
public class TestReflowOnNative {
    private static final int INK = 160;
    private static final int ROW_GAP = 4;

    private int totalPageNumber;

    public int getTotalPageNumber() {
        return totalPageNumber;
    }

    /**
     * mode and debug belong to the native call's signature and change nothing here; pageLimit
     * above 0 caps the number of output pages.
     */
    public void doVoidPdfReflow(String srcFile, String outputBitmap, String outDir, int mode,
            int width, int height, int pageLimit, boolean debug) {
        totalPageNumber = 0;
        Bitmap src = BitmapFactory.decodeFile(srcFile);
        new File(outDir).mkdirs();
        try {
            List<Bitmap> pages = src == null || width <= 0 || height <= 0
                    ? new ArrayList<Bitmap>() : reflow(src, width, height, pageLimit);
            if (pages.isEmpty()) {
                writeBmp(null, outDir + "/1.bmp");
                totalPageNumber = 1;
                return;
            }
            for (int i = 0; i < pages.size(); i++) {
                writeBmp(pages.get(i), outDir + "/" + (i + 1) + ".bmp");
                pages.get(i).recycle();
            }
            totalPageNumber = pages.size();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (src != null) {
                src.recycle();
            }
        }
    }

    private List<Bitmap> reflow(Bitmap src, int width, int height, int pageLimit) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] line = new int[w];
        boolean[] inkRow = new boolean[h];
        int left = w, right = -1;
        for (int y = 0; y < h; y++) {
            src.getPixels(line, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                int c = line[x];
                if ((Color.red(c) + Color.green(c) + Color.blue(c)) / 3 < INK) {
                    inkRow[y] = true;
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        List<int[]> rows = new ArrayList<int[]>();
        for (int y = 0; y < h; y++) {
            if (!inkRow[y]) {
                continue;
            }
            int start = y;
            while (y < h && inkRow[y]) {
                y++;
            }
            int[] last = rows.isEmpty() ? null : rows.get(rows.size() - 1);
            if (last != null && start - last[1] < ROW_GAP) {
                last[1] = y;
            } else {
                rows.add(new int[] {start, y});
            }
        }
        List<Bitmap> pages = new ArrayList<Bitmap>();
        if (rows.isEmpty()) {
            return pages;
        }
        int margin = (int) (K2Settings.margin * width);
        float scale = (float) (width - 2 * margin) / (right - left + 1);
        int gap = Math.max(1, (int) (ROW_GAP * scale));
        Bitmap page = null;
        Canvas canvas = null;
        int top = 0;
        for (int[] row : rows) {
            int srcTop = row[0];
            while (srcTop < row[1]) {
                int rowHeight = (int) ((row[1] - srcTop) * scale);
                if (page == null || top + Math.min(rowHeight, height) > height) {
                    if (pageLimit > 0 && pages.size() >= pageLimit) {
                        return pages;
                    }
                    page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    page.eraseColor(Color.WHITE);
                    canvas = new Canvas(page);
                    pages.add(page);
                    top = 0;
                }
                int fit = Math.min(rowHeight, height - top);
                int srcBottom = fit == rowHeight ? row[1] : Math.min(row[1], srcTop + Math.max(1, (int) (fit / scale)));
                canvas.drawBitmap(src, new Rect(left, srcTop, right + 1, srcBottom),
                        new Rect(margin, top, width - margin, top + (int) ((srcBottom - srcTop) * scale)), null);
                top += (int) ((srcBottom - srcTop) * scale) + gap;
                srcTop = srcBottom;
            }
        }
        return pages;
    }

    /** A 24-bit BMP; a null bitmap gives the bare 54-byte header of an empty image. */
    private static void writeBmp(Bitmap bmp, String path) throws IOException {
        int w = bmp == null ? 0 : bmp.getWidth();
        int h = bmp == null ? 0 : bmp.getHeight();
        int stride = (w * 3 + 3) & ~3;
        byte[] data = new byte[54 + stride * h];
        put(data, 0, 0x4d42, 2);
        put(data, 2, data.length, 4);
        put(data, 10, 54, 4);
        put(data, 14, 40, 4);
        put(data, 18, w, 4);
        put(data, 22, h, 4);
        put(data, 26, 1, 2);
        put(data, 28, 24, 2);
        put(data, 34, stride * h, 4);
        int[] line = new int[w];
        for (int y = 0; y < h; y++) {
            bmp.getPixels(line, 0, w, 0, y, w, 1);
            int p = 54 + (h - 1 - y) * stride;
            for (int x = 0; x < w; x++) {
                data[p++] = (byte) Color.blue(line[x]);
                data[p++] = (byte) Color.green(line[x]);
                data[p++] = (byte) Color.red(line[x]);
            }
        }
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static void put(byte[] b, int off, int value, int len) {
        for (int i = 0; i < len; i++) {
            b[off + i] = (byte) (value >> (8 * i));
        }
    }
}
