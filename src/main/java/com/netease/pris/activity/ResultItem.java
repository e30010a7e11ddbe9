package com.netease.pris.activity;

import com.netease.pris.atom.ATOMEntry;

/**
 * One row of a custom search result: the item found, and the stored copy of it when the user has
 * already added it (null otherwise), which the remove button deletes.
 */
public class ResultItem {
    private final ATOMEntry entry;
    private final ATOMEntry dbItem;

    public ResultItem(ATOMEntry entry, ATOMEntry dbItem) {
        this.entry = entry;
        this.dbItem = dbItem;
    }

    public ATOMEntry getEntry() {
        return entry;
    }

    public ATOMEntry getDbItem() {
        return dbItem;
    }
}
