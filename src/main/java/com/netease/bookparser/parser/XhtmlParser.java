/*
 * Treats a single XHTML file as a one-chapter book and decodes images referenced from it. loadBook
 * builds a Book holding one navigation point whose href is the file path. loadChapter parses
 * whatever file a point's href names, using a fresh PrisXHTMLReader. Both bitmap methods open
 * images through NEFile, retry up to three times after an OutOfMemoryError and give up on any
 * other exception. getNavPoints and getSpinePoints read the book field, so loadBook must have run
 * and release must not have.
 */
package com.netease.bookparser.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.bookparser.book.formats.xhtml.PrisXHTMLReader;
import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.book.natives.NEFile;
import com.netease.bookparser.log.NTLog;
import com.netease.bookparser.util.BookUtil;
import com.cydanex.commonreader.book.model.PrisTextChapter;

import java.io.InputStream;
import java.util.List;

public class XhtmlParser extends ParserBase {

    @Override
    public boolean canParse(MimeType mime, MimeType appendedMime, String refinmentFlag) {
        // True when either MIME type is XHTML.
        return mime.equals(MimeType.XHTML) || appendedMime.equals(MimeType.XHTML);
    }

    @Override
    public void release() {
        filePath = null;
        book = null;
    }

    @Override
    public PrisTextChapter loadChapter(NavPoint chapter, String itemId, String tag) {
        if (null == chapter) {
            return null;
        }

        // A new reader per call, so no parse state is kept between chapters.
        NEFile metaFile = NEFile.createFileByPath(chapter.href);
        PrisXHTMLReader chapterParser = new PrisXHTMLReader();
        return chapterParser.parseChapter(metaFile);
    }

    @Override
    public Bitmap loadScaledBitmap(String srcHref, float reqWidth, float reqHeight,
                                   BitmapFactory.Options options) {
        Bitmap bitmap = null;
        // retry a few times when decoding runs out of memory
        for (int i = 0; i < 3; i++) {
            InputStream is = null;
            try {
                NEFile imgFile = NEFile.createFileByPath(srcHref);
                // When the caller already asked for bounds only, this just fills the options' out
                // fields and returns null.
                if (options.inJustDecodeBounds) {
                    is = imgFile.getInputStream();
                    BitmapFactory.decodeStream(is, null, options);
                    return bitmap;
                }
                // First decode with inJustDecodeBounds=true to check dimensions
                options.inJustDecodeBounds = true;
                is = imgFile.getInputStream();
                BitmapFactory.decodeStream(is, null, options);
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Calculate inSampleSize
                int width_tmp = options.outWidth, height_tmp = options.outHeight;
                int inSampleSize = 1;
                // The sample is the larger of the two ratios, rounded: a 3000 by 2000 image
                // requested at 1000 by 1000 gives ratios 3.0 and 2.0, so inSampleSize is 3.
                // Rounding means a ratio of 1.4 gives 1, leaving the image larger than requested.
                float sampleWidth = width_tmp / reqWidth;
                float sampleHeight = height_tmp / reqHeight;
                float sample = sampleWidth > sampleHeight ? sampleWidth : sampleHeight;
                inSampleSize = Math.round(sample);
                // An image well below the requested size rounds to 0 here; raising it to 1 decodes
                // it at full size.
                if (inSampleSize < 1) {
                    inSampleSize = 1;
                }
                // Decode bitmap with inSampleSize set
                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;
                is = imgFile.getInputStream();
                // Uses the fresh stream opened just above, because the bounds pass consumed the
                // first one.
                bitmap = BitmapFactory.decodeStream(is, null, options);
                break;
            } catch (OutOfMemoryError oom) {
                NTLog.error("XhtmlParser", "loadBitmap load bitmap oom error = " + oom.getMessage());
                // Frees any partial bitmap and cancels the decode on options. Clearing mCancel
                // straight after lets the next attempt reuse the same options. The code then
                // requests garbage collection and waits 100 ms before retrying.
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                options.requestCancelDecode();
                options.mCancel = false;
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            } catch (Exception e) {
                NTLog.error("XhtmlParser", "loadBitmap load bitmap error = " + e.getMessage());
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                // Any other failure ends the loop and returns null.
                break;
            } finally {
                // Closes whichever stream is still open, including after the early bounds-only
                // return.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return bitmap;
    }

    @Override
    public Book getBook() {
        return book;
    }

    @Override
    public List<NavPoint> getNavPoints() {
        return book.getNavPoints();
    }

    @Override
    public List<NavPoint> getSpinePoints() {
        return book.getSpine();
    }

    @Override
    protected boolean loadBook() {
        book = new Book();
        // The point's id is bookId and its href is the file path, which loadChapter later parses.
        NavPoint point = new NavPoint(0, 0);
        point.id = bookId;
        point.href = filePath;
        book.addNavPoint(point);
        return true;
    }

    @Override
    public Bitmap loadBitmap(String srcHref) {
        Bitmap bitmap = null;
        // retry a few times when decoding runs out of memory
        for (int i = 0; i < 3; i++) {
            InputStream is = null;
            try {
                NEFile cover = NEFile.createFileByPath(srcHref);
                is = cover.getInputStream();
                // Decoded at full size with default options.
                bitmap = BitmapFactory.decodeStream(is, null, null);
                break;
            } catch (OutOfMemoryError oom) {
                NTLog.error("XhtmlParser", "get original bitmap oom error = " + oom.getMessage());
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                // Same recovery as in loadScaledBitmap; after three failed attempts the result is
                // null.
                System.gc();
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                NTLog.error("XhtmlParser", "get original bitmap error = " + e.getMessage());
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                break;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        return bitmap;
    }

    @Override
    public String convertPath(String baseDir, String elementText) {
        // The key depends only on baseDir.
        return BookUtil.fileCacheKey(baseDir);
    }

}
