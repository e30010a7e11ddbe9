/*
 * Looks up table-of-contents entries of the Book given to setBook, either by position or by
 * chapter id, and counts them. The catalog list is fetched from the book on every call, so changes
 * in the book's list show up without setting the book again.
 */
package com.cydanex.commonreader.book.builder;

import com.cydanex.commonreader.book.model.Book;
import com.cydanex.commonreader.book.model.BookCatalog;

import java.util.Iterator;
import java.util.List;

public class BookTOCManager {
    private Book book;

    public void setBook(Book book) {
        this.book = book;
    }

    /**
     * Returns null for a negative or too-large index or a null list, e.g. index 5 on a 5-entry
     * list; setBook must have been called first, since book is read before any check.
     */
    public BookCatalog getCatalog(int index) {
        List<BookCatalog> catalogs = this.book.getCatalogs();
        if (catalogs == null || index < 0 || index >= catalogs.size()) {
            return null;
        }
        return catalogs.get(index);
    }

    /**
     * Matches chapterId ignoring case and returns the first hit in list order; a null label
     * matches nothing.
     */
    public BookCatalog findCatalog(String label) {
        List<BookCatalog> catalogs = this.book.getCatalogs();
        if (catalogs != null) {
            Iterator<BookCatalog> iterator = catalogs.iterator();
            while (iterator.hasNext()) {
                BookCatalog catalog = iterator.next();
                if (catalog.chapterId.equalsIgnoreCase(label)) {
                    return catalog;
                }
            }
        }
        return null;
    }

    /**
     * Unlike the lookups, this tolerates an unset book and reports 0.
     */
    public int getCount() {
        if (this.book == null || this.book.getCatalogs() == null) {
            return 0;
        }
        return this.book.getCatalogs().size();
    }
}
