package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.netease.activity.util.ContextUtil;
import com.netease.pris.book.formats.pdf.LinkInfo;
import com.netease.pris.book.formats.pdf.OutlineItem;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.tom_roush.pdfbox.text.PDFTextStripper;
import com.tom_roush.pdfbox.text.TextPosition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An open PDF document: page count, page sizes in points, rendering of a page patch, text search,
 * links, outline and passwords. The PDF plug-in's native library stood here; this reads the file with
 * PdfBox-Android (Java, drawing with android.graphics). hasLoadLibrary tells whether the plug-in counts as loaded.
 */
public class PDFCore {
    private static boolean hasLoadLibrary = false;

    private final File file;
    private PDDocument document;
    private PDFRenderer renderer;
    private boolean needsPassword;

    public static boolean hasLoadLibrary() {
        return hasLoadLibrary;
    }

    public static void setHasLoadLibrary(boolean loaded) {
        hasLoadLibrary = loaded;
    }

    public PDFCore(String path) throws Exception {
        if (!PDFBoxResourceLoader.isReady() && ContextUtil.getContext() != null) {
            PDFBoxResourceLoader.init(ContextUtil.getContext());
        }
        file = new File(path);
        try {
            open(PDDocument.load(file));
        } catch (InvalidPasswordException e) {
            // An encrypted document opens only after authenticatePassword.
            needsPassword = true;
        }
    }

    private void open(PDDocument doc) {
        document = doc;
        renderer = new PDFRenderer(doc);
    }

    public boolean needsPassword() {
        return needsPassword;
    }

    public synchronized boolean authenticatePassword(String password) {
        if (document != null) {
            return true;
        }
        try {
            open(PDDocument.load(file, password));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized int countPages() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    public synchronized PointF getPageSize(int pageIndex) {
        PDPage page = document.getPage(pageIndex);
        PDRectangle box = page.getCropBox();
        if (page.getRotation() % 180 != 0) {
            return new PointF(box.getHeight(), box.getWidth());
        }
        return new PointF(box.getWidth(), box.getHeight());
    }

    /**
     * Renders the page scaled to pageWidth x pageHeight and writes the part that starts at
     * (patchX, patchY) into bitmap, on a white ground.
     */
    public synchronized void drawPage(int pageIndex, Bitmap bitmap, int pageWidth, int pageHeight,
            int patchX, int patchY, int patchWidth, int patchHeight) {
        PointF size = getPageSize(pageIndex);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-patchX, -patchY);
        // renderPageToGraphics first fills the page with the paint it is given: white, the ground.
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        try {
            renderer.renderPageToGraphics(pageIndex, paint, canvas, pageWidth / size.x, pageHeight / size.y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Bounds of each hit of text on the page, in page points from the top left; null where the text can't be read. */
    public synchronized RectF[] searchPage(int pageIndex, String text) {
        final List<TextPosition> glyphs = new ArrayList<TextPosition>();
        final StringBuilder chars = new StringBuilder();
        try {
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void writeString(String string, List<TextPosition> positions) {
                    for (TextPosition p : positions) {
                        for (int i = 0; i < p.getUnicode().length(); i++) {
                            glyphs.add(p);
                            chars.append(p.getUnicode().charAt(i));
                        }
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    glyphs.add(null);
                    chars.append(' ');
                }

                @Override
                protected void writeLineSeparator() {
                    glyphs.add(null);
                    chars.append('\n');
                }
            };
            stripper.setStartPage(pageIndex + 1);
            stripper.setEndPage(pageIndex + 1);
            stripper.getText(document);
        } catch (Exception e) {
            return null;
        }
        List<RectF> hits = new ArrayList<RectF>();
        String page = chars.toString().toLowerCase();
        String key = text.toLowerCase();
        for (int at = page.indexOf(key); key.length() > 0 && at >= 0; at = page.indexOf(key, at + key.length())) {
            RectF hit = null;
            for (int i = at; i < at + key.length(); i++) {
                TextPosition p = glyphs.get(i);
                if (p == null) {
                    continue;
                }
                RectF r = new RectF(p.getXDirAdj(), p.getYDirAdj() - p.getHeightDir(),
                        p.getXDirAdj() + p.getWidthDirAdj(), p.getYDirAdj());
                if (hit == null) {
                    hit = r;
                } else {
                    hit.union(r);
                }
            }
            if (hit != null) {
                hits.add(hit);
            }
        }
        return hits.toArray(new RectF[hits.size()]);
    }

    public synchronized LinkInfo[] getPageLinks(int pageIndex) {
        try {
            PDPage page = document.getPage(pageIndex);
            float top = page.getCropBox().getUpperRightY();
            List<LinkInfo> links = new ArrayList<LinkInfo>();
            for (PDAnnotation annotation : page.getAnnotations()) {
                if (annotation instanceof PDAnnotationLink) {
                    PDRectangle r = annotation.getRectangle();
                    links.add(new LinkInfo(new RectF(r.getLowerLeftX(), top - r.getUpperRightY(),
                            r.getUpperRightX(), top - r.getLowerLeftY())));
                }
            }
            return links.toArray(new LinkInfo[links.size()]);
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized boolean hasOutline() {
        PDDocumentOutline outline = document == null ? null : document.getDocumentCatalog().getDocumentOutline();
        return outline != null && outline.getFirstChild() != null;
    }

    public synchronized OutlineItem[] getOutline() {
        List<OutlineItem> items = new ArrayList<OutlineItem>();
        PDDocumentOutline outline = document.getDocumentCatalog().getDocumentOutline();
        if (outline != null) {
            addOutline(items, outline.getFirstChild(), 0);
        }
        return items.toArray(new OutlineItem[items.size()]);
    }

    private void addOutline(List<OutlineItem> items, PDOutlineItem item, int level) {
        for (; item != null; item = item.getNextSibling()) {
            int page = -1;
            try {
                PDPage target = item.findDestinationPage(document);
                page = target == null ? -1 : document.getPages().indexOf(target);
            } catch (Exception e) {
                e.printStackTrace();
            }
            items.add(new OutlineItem(level, item.getTitle(), page));
            addOutline(items, item.getFirstChild(), level + 1);
        }
    }

    public synchronized void onDestroy() {
        if (document != null) {
            try {
                document.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            document = null;
            renderer = null;
        }
    }
}
