/*
 * Opens a UMD e-book through UmdReader and answers chapter, image and navigation requests from the
 * parsed result. loadBook must succeed before the other calls return data. release drops the
 * reader and the parsed book, after which loadChapter and both bitmap methods return null.
 */
package com.netease.bookparser.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.bookparser.book.formats.umd.Umd;
import com.netease.bookparser.book.formats.umd.UmdReader;
import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.bookparser.util.BookUtil;
import com.cydanex.commonreader.book.model.PrisTextChapter;

import java.io.File;
import java.util.List;

public class UmdParser extends ParserBase {
    private Umd umd;
    UmdReader reader;

    @Override
    protected boolean loadBook() {
        // Both filePath and bookId must be set, and the path must name an existing regular file;
        // otherwise nothing is parsed.
        if (null == filePath || bookId == null) {
            return false;
        }

        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            return false;
        }

        // embedded comes from the base class and is passed through to the reader.
        reader = new UmdReader(file,embedded);
        umd = reader.parseBook();
        if (umd != null) {
            // A null parse result leaves book as it was and reports failure.
            book = umd.getBook();
            return true;
        }

        return false;
    }

    @Override
    public void release() {
        filePath = null;
        book = null;
        bookId = null;
        reader = null;
        umd = null;
    }

    @Override
    public PrisTextChapter loadChapter(NavPoint chapter, String itemId, String tag) {
        if (null == chapter || reader == null) {
            return null;
        }
        return reader.getChapter(chapter);
    }

    @Override
    public Bitmap loadScaledBitmap(String filePath, float width, float height, BitmapFactory.Options options) {
        if (reader != null) {
            return reader.getScaledImage(filePath, width, height, options);
        }

        return null;
    }

    @Override
    public Book getBook() {
        return umd != null ? umd.getBook() : null;
    }

    @Override
    public List<NavPoint> getNavPoints() {
        return umd != null ? umd.getBook().getNavPoints() : null;
    }

    @Override
    public List<NavPoint> getSpinePoints() {
        return umd != null ? umd.getBook().getSpine() : null;
    }

    @Override
    public boolean canParse(MimeType mime, MimeType appendedMime, String refinmentFlag) {
        // True when either MIME type is UMD.
        return mime.equals(MimeType.UMD) || appendedMime.equals(MimeType.UMD);
    }

    @Override
    public NavPoint resolvePoint(NavPoint location, Object... objects) {
        // Both hrefs must be decimal integers. The loop keeps the last spine point whose start is
        // not beyond the target, which for a spine in ascending order is the chapter containing
        // it: with starts 0, 5000 and 12000, target 7000 resolves to the 5000 point. Returns null
        // when no point qualifies or the spine is null.
        int nroSearch = Integer.parseInt(location.href);
        NavPoint chapterSearch = null;
        List<NavPoint> spineNavPoints = book.getSpine();
        if (spineNavPoints != null) {
            for (NavPoint navPoint : spineNavPoints) {
                long currPos = Integer.parseInt(navPoint.href);
                if (nroSearch >= currPos) {
                    chapterSearch = navPoint;
                }
            }
        }

        return chapterSearch;
    }

    @Override
    public NavPoint getParentPoint(NavPoint location) {
        // Same search as resolvePoint, but over the navigation points instead of the spine.
        int nroSearch = Integer.parseInt(location.href);
        NavPoint parentSearch = null;
        List<NavPoint> patentNavPoints = book.getNavPoints();
        if (patentNavPoints != null) {
            for (NavPoint navPoint : patentNavPoints) {
                long currPos = Integer.parseInt(navPoint.href);
                if (nroSearch >= currPos) {
                    parentSearch = navPoint;
                }
            }
        }

        return parentSearch;
    }

    @Override
    public Bitmap loadBitmap(String id){
        if (reader != null) {
            return reader.getImage(id);
        }

        return null;
    }

    @Override
    public String convertPath(String baseDir, String elementText) {
        // The key depends only on baseDir.
        return BookUtil.fileCacheKey(baseDir);
    }
}
