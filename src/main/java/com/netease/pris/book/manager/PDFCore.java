package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfRenderer;
import android.graphics.pdf.content.PdfPageGotoLinkContent;
import android.graphics.pdf.content.PdfPageLinkContent;
import android.graphics.pdf.models.PageMatchBounds;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.netease.pris.book.formats.pdf.LinkInfo;
import com.netease.pris.book.formats.pdf.OutlineItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An open PDF document: page count, page sizes in points, rendering of a page patch, text search,
 * links and passwords. The PDF plug-in's native library stood here; this reads the file with the
 * platform's PdfRenderer. hasLoadLibrary tells whether the plug-in counts as loaded.
 */
public class PDFCore {
    private static boolean hasLoadLibrary = false;

    private final ParcelFileDescriptor fd;
    private PdfRenderer renderer;
    private boolean needsPassword;

    public static boolean hasLoadLibrary() {
        return hasLoadLibrary;
    }

    public static void setHasLoadLibrary(boolean loaded) {
        hasLoadLibrary = loaded;
    }

    public PDFCore(String path) throws Exception {
        fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        try {
            renderer = new PdfRenderer(fd);
        } catch (SecurityException e) {
            // An encrypted document opens only after authenticatePassword.
            needsPassword = true;
        }
    }

    public boolean needsPassword() {
        return needsPassword;
    }

    public synchronized boolean authenticatePassword(String password) {
        if (renderer != null) {
            return true;
        }
        if (Build.VERSION.SDK_INT < 35) {
            return false;
        }
        try {
            renderer = new PdfRenderer(fd, new LoadParams.Builder().setPassword(password).build());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized int countPages() {
        return renderer == null ? 0 : renderer.getPageCount();
    }

    public synchronized PointF getPageSize(int pageIndex) {
        PdfRenderer.Page page = renderer.openPage(pageIndex);
        try {
            return new PointF(page.getWidth(), page.getHeight());
        } finally {
            page.close();
        }
    }

    /**
     * Renders the page scaled to pageWidth x pageHeight and writes the part that starts at
     * (patchX, patchY) into bitmap, on a white ground.
     */
    public synchronized void drawPage(int pageIndex, Bitmap bitmap, int pageWidth, int pageHeight,
            int patchX, int patchY, int patchWidth, int patchHeight) {
        PdfRenderer.Page page = renderer.openPage(pageIndex);
        try {
            Matrix matrix = new Matrix();
            matrix.setScale((float) pageWidth / page.getWidth(), (float) pageHeight / page.getHeight());
            matrix.postTranslate(-patchX, -patchY);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } finally {
            page.close();
        }
    }

    /** Bounds of each hit of text on the page, in page points; null where search is not available. */
    public synchronized RectF[] searchPage(int pageIndex, String text) {
        if (Build.VERSION.SDK_INT < 35) {
            return null;
        }
        PdfRenderer.Page page = renderer.openPage(pageIndex);
        try {
            List<RectF> hits = new ArrayList<RectF>();
            for (PageMatchBounds match : page.searchText(text)) {
                hits.addAll(match.getBounds());
            }
            return hits.toArray(new RectF[hits.size()]);
        } finally {
            page.close();
        }
    }

    public synchronized LinkInfo[] getPageLinks(int pageIndex) {
        if (Build.VERSION.SDK_INT < 35) {
            return null;
        }
        PdfRenderer.Page page = renderer.openPage(pageIndex);
        try {
            List<LinkInfo> links = new ArrayList<LinkInfo>();
            for (PdfPageLinkContent link : page.getLinkContents()) {
                for (RectF r : link.getBounds()) {
                    links.add(new LinkInfo(r));
                }
            }
            for (PdfPageGotoLinkContent link : page.getGotoLinks()) {
                for (RectF r : link.getBounds()) {
                    links.add(new LinkInfo(r));
                }
            }
            return links.toArray(new LinkInfo[links.size()]);
        } finally {
            page.close();
        }
    }

    /** PdfRenderer gives no access to the document outline. */
    public boolean hasOutline() {
        return false;
    }

    public OutlineItem[] getOutline() {
        return null;
    }

    public synchronized void onDestroy() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        try {
            fd.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
