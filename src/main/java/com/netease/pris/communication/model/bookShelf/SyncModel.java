package com.netease.pris.communication.model.bookShelf;

/**
 * A shelf book whose key changed (for example a local book that got its server id): the old key and
 * the new one.
 */
public class SyncModel {
    private String oldKey;
    private String newKey;

    public SyncModel(String oldKey, String newKey) {
        this.oldKey = oldKey;
        this.newKey = newKey;
    }

    public String getOldKey() {
        return oldKey;
    }

    public String getNewKey() {
        return newKey;
    }
}
