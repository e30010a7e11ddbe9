package com.netease.pris.activity;

import com.netease.pris.atom.AtomItem;

/**
 * One row of a custom search result: the item found, and the stored copy of it when the user has
 * already added it (null otherwise), which the remove button deletes.
 */
public class ResultItem {
    private final AtomItem entry;
    private final AtomItem dbItem;

    public ResultItem(AtomItem entry, AtomItem dbItem) {
        this.entry = entry;
        this.dbItem = dbItem;
    }

    public AtomItem getEntry() {
        return entry;
    }

    public AtomItem getDbItem() {
        return dbItem;
    }
}
