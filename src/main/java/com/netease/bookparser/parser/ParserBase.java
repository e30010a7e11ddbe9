/*
 * Shared base for parsers: open records the file and options, derives bookId through the
 * subclass's convertPath and then calls the subclass's loadBook, which must fill the book field.
 * The lookup methods read that book's spine and table of contents and return null or 0 while no
 * book is loaded.
 */
package com.netease.bookparser.parser;

import com.netease.bookparser.IParser;
import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.model.NavPoint;

import java.util.List;

abstract public class ParserBase implements IParser {

    protected String filePath;

    protected String bookId;

    protected String fileFormat;

    protected Book book;

    protected String title;

    protected boolean cacheable;

    protected boolean embedded;

    protected boolean autoDetect;

    @Override
    public boolean open(String file, String hint, String dsn, boolean cacheable, boolean embedded, boolean autoDetect) {
        this.filePath = file;
        this.fileFormat = hint;
        this.cacheable = cacheable;
        this.embedded = embedded;
        this.autoDetect = autoDetect;
        // Must come before loadBook, because subclasses read filePath and bookId while building
        // the book; open returns whatever loadBook reports.
        bookId = convertPath(file, dsn);
        return this.loadBook();
    }

    @Override
    public NavPoint getNavPoint(int index) {
        if (book == null)
            return null;
        final List<NavPoint> points = book.getSpine();
        // An out-of-range index gives null instead of throwing.
        if (points == null || index < 0 || index >= points.size())
            return null;
        return points.get(index);
    }

    @Override
    public NavPoint findSpinePoint(String id) {
        if (book == null)
            return null;

        List<NavPoint> points = book.getSpine();
        if (points == null)
            return null;

        // Returns the first point whose id matches ignoring case; a null argument matches nothing.
        for (NavPoint point : points) {
            if (point.id.equalsIgnoreCase(id))
                return point;
        }

        return null;
    }

    @Override
    public NavPoint findTocPoint(String id) {
        if (book == null) {
            return null;
        }
        List<NavPoint> points = book.getNavPoints();
        if (points == null)
            return null;

        for (NavPoint point : points) {
            if (point.id.equalsIgnoreCase(id))
                return point;
        }
        return null;
    }

    @Override
    public int getNavPointCount() {
        if (book == null || book.getSpine() == null)
            return 0;
        return book.getSpine().size();
    }

    @Override
    public NavPoint resolvePoint(NavPoint context, Object... params) {
        return null;
    }

    @Override
    public NavPoint getParentPoint(NavPoint point) {
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    protected abstract boolean loadBook();

}
