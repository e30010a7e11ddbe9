/*
 * Treats a book as available only when it is non-null and its overDue value is not 2.
 */
package com.netease.readbook.model;

public class BookUtil {

    public static boolean isAvailable(BookEntity book) {
        return book != null && book.getOverDue() != 2;
    }

}
