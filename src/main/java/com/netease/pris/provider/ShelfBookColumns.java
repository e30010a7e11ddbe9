/*
 * Holds the shelf_book content URI under bookShelfAuthority, together with the full column-name
 * array for it, starting with BaseColumns._ID. The array order is the column order a query returns
 * when the array is passed as its projection. Any code that reads cursor columns by position
 * depends on that order staying fixed.
 */
package com.netease.pris.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.netease.pal.pris.provider.authority.AuthorityName;

public class ShelfBookColumns implements BaseColumns {
    public static final Uri shelfBookUri = Uri.parse("content://" + AuthorityName.bookShelfAuthority
            + "/shelf_book");
    public static final String[] columns = { BaseColumns._ID, "account",
            "uuid", "title",
            "cover", "author",
            "anchor", "orders",
            "groupName", "groupId",
            "sourceType", "publicType",
            "baoyueCount", "baoyueExpires",
            "updateTitle", "totalCount",
            "updateCount", "totalPercent",
            "readCount", "bookUpdateTime",
            "bookUpdateTimeLocal", "recordTime",
            "progressTime", "coner",
            "zoneType", "recommend",
            "freereadFromNewWelfare",
            "isVoiceReading", "isReading",
            "integrity", "booktype",
            "openBookType", "other" };
    
}
