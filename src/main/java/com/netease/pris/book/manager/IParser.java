package com.netease.pris.book.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.model.NavPoint;
import com.netease.pris.book.model.TextChapter;

/**
 * A book parser of the in-app reader (ParserBase, CartoonParser): opens a book file, walks its nav
 * points and loads each chapter and its images.
 */
public interface IParser {

    /** parentPath is the book id the catalog rows and keys are stored under. */
    boolean open(String bookPath, String key, String parentPath, boolean fullParse, boolean cacheEnabled);

    void release();

    Book getBook();

    String getTitle();

    /** The path the book was opened from, once open has resolved it (an extracted folder wins). */
    String getContentHrefAlt();

    NavPoint getNavPoint(int order);

    NavPoint findNavPoint(String id);

    NavPoint getPrevNavPoint(int currentOrder);

    NavPoint getNextNavPoint(int currentOrder);

    NavPoint getFlatNavPoint(int order);

    int getNavPointCount();

    /** The nav point that holds a position; params are format-specific. */
    NavPoint loadNavPoint(NavPoint point, Object... params);

    NavPoint loadContent(NavPoint point);

    TextChapter getChapter(NavPoint navPoint);

    Bitmap loadBitmap(String fullPath, float maxWidth, float maxHeight, BitmapFactory.Options options);

    String mapResource(String content, String entryPath);
}
