/*
 * Holds the shared state and navigation lookups for book parsers: open stores the source path,
 * key, parent path and flags, then hands off to the subclass's onOpen. Every lookup reads either
 * book's nav point list or its spine. Each returns null when book is still null, the list is
 * missing or the index is out of range, so callers check for null rather than catch exceptions.
 * loadNavPoint and loadContent return null here and are left for subclasses to override.
 */
package com.netease.pris.book.manager;

import com.netease.bookparser.book.model.Book;
import com.netease.bookparser.book.model.NavPoint;

import java.util.List;

public abstract class ParserBase implements IParser {

    protected String bookPath;
    protected String resultPath;
    protected String key;
    protected Book book;
    protected String title;
    protected boolean fullParse;
    protected boolean cacheEnabled;

    @Override
    public boolean open(final String bookPath, final String key, final String parentPath, final boolean fullParse, final boolean cacheEnabled) {
        this.bookPath = bookPath;
        this.key = key;
        this.fullParse = fullParse;
        this.cacheEnabled = cacheEnabled;
        // resultPath, the book id the catalog rows and keys are stored under, is set before onOpen
        // runs, so subclasses can already use it while opening.
        resultPath = parentPath;
        return onOpen();
    }

    /**
     * Runs only after every field taken from open has been set, and its result becomes open's
     * result.
     */
    protected abstract boolean onOpen();
    @Override
    public NavPoint getNavPoint(final int order) {
        NavPoint navPoint = null;
        if (book != null) {
            List<NavPoint> navPoints = book.getNavPoints();
            if (navPoints != null && order >= 0 && order < navPoints.size()) {
                navPoint = navPoints.get(order);
            }
        }
        return navPoint;
    }

    @Override
    public NavPoint findNavPoint(final String id) {
        NavPoint navPoint = null;
        if (book != null) {
            List<NavPoint> navPoints = book.getNavPoints();
            if (navPoints != null) {
                for (NavPoint point : navPoints) {
                    // Matching ignores case and stops at the first hit, so when ids differ only in
                    // case the earlier entry in the list is returned.
                    if (point.id.equalsIgnoreCase(id)) {
                        navPoint = point;
                        break;
                    }
                }
            }
        }
        return navPoint;
    }

    @Override
    public NavPoint getPrevNavPoint(final int currentOrder) {
        NavPoint navPoint = null;
        if (book != null) {
            List<NavPoint> navPoints = book.getNavPoints();
            // currentOrder must be at least 1 for there to be a previous entry: with 5 entries,
            // orders 1 to 4 return entries 0 to 3, and order 0 returns null.
            if (navPoints != null && currentOrder > 0 && currentOrder < navPoints.size()) {
                navPoint = navPoints.get(currentOrder - 1);
            }
        }
        return navPoint;
    }

    @Override
    public NavPoint getNextNavPoint(final int currentOrder) {
        NavPoint navPoint = null;
        if (book != null) {
            List<NavPoint> navPoints = book.getNavPoints();
            // The upper bound is size - 1 so the last entry has no next: with 5 entries, order 3
            // yields entry 4 and order 4 yields null. An empty list gives a bound of -1, so no
            // order passes.
            if (navPoints != null && currentOrder >= 0 && currentOrder < navPoints.size() - 1) {
                navPoint = navPoints.get(currentOrder + 1);
            }
        }
        return navPoint;
    }

    @Override
    public NavPoint getFlatNavPoint(int order) {
        NavPoint navPoint = null;
        if (book != null) {
            // Uses the spine (reading order), which is indexed independently of getNavPoints.
            List<NavPoint> navPoints = book.getSpine();
            if (navPoints != null && order >= 0 && order < navPoints.size()) {
                navPoint = navPoints.get(order);
            }
        }
        return navPoint;
    }

    @Override
    public int getNavPointCount() {
        // Counts only the nav point list, not the spine that getFlatNavPoint indexes.
        return book != null && book.getNavPoints() != null ? book.getNavPoints().size() : 0;
    }

    @Override
    public NavPoint loadNavPoint(NavPoint p, Object... params) {
        return null;
    }

    @Override
    public NavPoint loadContent(NavPoint p) {
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContentHrefAlt() {
        return bookPath;
    }
}
