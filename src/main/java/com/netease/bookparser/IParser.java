package com.netease.bookparser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydanex.commonreader.book.model.PrisTextChapter;
import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.model.MimeType;
import com.netease.bookparser.book.model.NavPoint;

import java.util.List;

/**
 * A book-format parser: ManagerBookParser asks each one whether it can parse a file, then opens
 * the book with it and loads chapters, images and nav points through it.
 */
public interface IParser {

    boolean canParse(MimeType mimeType, MimeType subMimeType, String extension);

    /** Opens the book file; file is its path and dsn what its cache key is built from. */
    boolean open(String file, String hint, String dsn, boolean cacheable, boolean embedded, boolean autoDetect);

    void release();

    Book getBook();

    String getTitle();

    /** The table of contents. */
    List<NavPoint> getNavPoints();

    /** The chapters in reading order. */
    List<NavPoint> getSpinePoints();

    NavPoint getNavPoint(int index);

    int getNavPointCount();

    NavPoint findSpinePoint(String id);

    NavPoint findTocPoint(String id);

    /** The nav point that holds a position; params are format-specific (chapter, paragraph). */
    NavPoint resolvePoint(NavPoint point, Object... params);

    NavPoint getParentPoint(NavPoint point);

    PrisTextChapter loadChapter(NavPoint point, String password, String extra);

    Bitmap loadScaledBitmap(String path, float width, float height, BitmapFactory.Options options);

    Bitmap loadBitmap(String path);

    /** The cache key of a book: from its path and the dsn given to open. */
    String convertPath(String path, String dsn);
}
