/*
 * Holds the bookshelf provider's URI authority and the name of its book table.
 */
package com.netease.bookshelf.config;

import com.netease.pal.pris.provider.authority.AuthorityName;

public class BookShelfDatabaseConifg {
    public static final String authority = AuthorityName.bookShelfAuthority;
    public static String tableName = "shelf_book";
}
